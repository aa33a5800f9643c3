package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Fields shared by every kind of user. The mapper reads the JSON key "phone" into phone_number.
 */
@JsonObject
public abstract class GaltalorAbstractUser {

    @JsonField public String firstname;
    @JsonField public String lastname;
    @JsonField public String locale;
    @JsonField(name = "phone") public String phone_number;
    @JsonField public String user_id;
}
