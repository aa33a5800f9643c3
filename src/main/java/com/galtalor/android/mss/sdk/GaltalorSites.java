package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The sites of the signed-in user, as returned by GET /v3/site.
 */
@JsonObject
public class GaltalorSites {

    @JsonField(name = "items")
    public List<GaltalorSite> sites;

    public boolean hasSites() {
        return sites != null && !sites.isEmpty();
    }
}
