package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a new public fling: the created fling(s) as the index lists them, and where its
 * receivers are, for the markers on the map.
 */
public class FlingsCreateResponseModel {

    @Expose
    private List<FlingsIndexResponseModel.Fling> flings = new ArrayList<FlingsIndexResponseModel.Fling>();
    @Expose
    private List<Receiver> receivers = new ArrayList<Receiver>();

    public List<FlingsIndexResponseModel.Fling> getFlings() {
        return flings;
    }

    public List<Receiver> getReceivers() {
        return receivers;
    }

    public static class Receiver {

        @Expose
        private Float lat;
        @Expose
        private Float lng;

        public Float getLat() {
            return lat;
        }

        public Float getLng() {
            return lng;
        }
    }
}
