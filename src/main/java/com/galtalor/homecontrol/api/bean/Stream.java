package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;

public class Stream {

    /**
     * The URL the player opens.
     */
    @Expose
    private String location;

    public String getLocation() {
        return location;
    }
}
