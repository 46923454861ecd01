/*
 * Gson model for a favourites create response. It holds one exposed Favourites object, which is
 * read and written through its getter and setter.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

public class FavouritesCreateResponseModel {

    @Expose
    private Favourites favourites;

    /**
     *
     * @return
     * The favourites
     */
    public Favourites getFavourites() {
        return favourites;
    }

    /**
     *
     * @param favourites
     * The favourites
     */
    public void setFavourites(Favourites favourites) {
        this.favourites = favourites;
    }

}
