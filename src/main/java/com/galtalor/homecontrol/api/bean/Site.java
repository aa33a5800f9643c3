package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;

public class Site {

    @Expose
    private String siteId;
    @Expose
    private String label;
    /**
     * A TimeZone id such as "Europe/Paris".
     */
    @Expose
    private String timezone;
    /**
     * The site id in the camera SDK.
     */
    @Expose
    private String buzzSiteId;
    @Expose
    private String arcsoftToken;
    /**
     * The assistance text shown by AxaAssistanceActivity. Empty or null when the site has none.
     */
    @Expose
    private String AXA;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getLabel() {
        return label;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getBuzzSiteId() {
        return buzzSiteId;
    }

    public String getArcsoftToken() {
        return arcsoftToken;
    }

    public String getAXA() {
        return AXA;
    }

    /**
     * Identity is siteId alone, so indexOf finds a site from a probe that has only the id set.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Site)) {
            return false;
        }
        String otherId = ((Site) o).siteId;
        return siteId == null ? otherId == null : siteId.equals(otherId);
    }
}
