/*
 * User record that adds a display name, an email read from "username", a presence string and a
 * list of profiles to the inherited user fields. Helpers build a label to show and check the
 * profile flags.
 */
package com.galtalor.android.mss.sdk;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class GaltalorUser extends GaltalorAbstractUser {

    @JsonField String display_name;
    @JsonField(name = "username") public String email;
    @JsonField String is_present;
    @JsonField List<GaltalorProfile> profiles;

    /**
     * Falls back in order: display_name, then firstname with lastname, then email, then "". With
     * display_name empty, firstname "Ann" and lastname "Lee" the result is "Ann Lee".
     */
    @NonNull
    public String getDisplayName() {
        if (!TextUtils.isEmpty(display_name)) {
            return display_name;
        }

        if (!TextUtils.isEmpty(firstname)) {
            if (TextUtils.isEmpty(lastname)) {
                return firstname;
            } else {
                return firstname + " "  + lastname;
            }
        }

        return email != null ? email : "";
    }

    /**
     * True once any profile is enabled; a null or empty list gives false.
     */
    public boolean isEnabled() {
        if (profiles == null) {
            return false;
        }

        for (GaltalorProfile profile : profiles) {
            if (profile.enabled) {
                return true;
            }
        }

        return false;
    }

    public boolean isOwner() {
        if (profiles == null) {
            return false;
        }

            for (GaltalorProfile profile : profiles) {
                // Each profile's type must be non-null, since equals is called on it.
                if (profile.type.equals("owner")) {
                    return true;
                }
            }

        return false;
    }

}
