/*
 * Describes a hashtag by its name, its length, a list of index positions and a views count. It is
 * Serializable and has getters only; getViewCount reads the viewsCount field.
 */
package com.elrovex.fling.data.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Hashtag implements Serializable {

    private ArrayList<Integer> indexes;
    private Integer length;
    private String name;
    private Integer viewsCount;

    public ArrayList<Integer> getIndexes() {
        return indexes;
    }

    public Integer getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public Integer getViewCount() {
        return viewsCount;
    }
}
