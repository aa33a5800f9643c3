package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;

/**
 * A shutter or electric group.
 */
public class Group {

    @Expose
    private Integer groupId;
    @Expose
    private String label;
    /**
     * "Shutters" or "Volets" for a shutter group, in any case. Anything else is electric.
     */
    @Expose
    private String type;

    public Integer getGroupId() {
        return groupId;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }
}
