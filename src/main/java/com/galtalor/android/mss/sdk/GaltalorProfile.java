package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One profile of a user, e.g. type "owner".
 */
@JsonObject
public class GaltalorProfile {

    @JsonField boolean enabled;
    @JsonField String type;
}
