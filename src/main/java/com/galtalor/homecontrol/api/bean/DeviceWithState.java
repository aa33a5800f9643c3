package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;

public class DeviceWithState {

    /**
     * "opened", "closed" or "unknow", see Constants.Values.
     */
    @Expose
    private String stateLabel;

    public String getStateLabel() {
        return stateLabel;
    }
}
