package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;

/**
 * One entry of the site's history.
 */
public class SiteEvent {

    /**
     * UTC, in Constants.Values.DATE_FORMAT.
     */
    @Expose
    private String createdAt;
    /**
     * "alarm" and "security" have their own history tabs. Any other type shows only under all.
     */
    @Expose
    private String type;
    @Expose
    private String label;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
