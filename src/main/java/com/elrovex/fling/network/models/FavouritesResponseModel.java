package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourites; an empty list when the response has none.
 */
public class FavouritesResponseModel {

    @Expose
    private List<Favourites> favourites = new ArrayList<Favourites>();

    public List<Favourites> getFavourites() {
        return favourites;
    }
}
