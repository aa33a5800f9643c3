package com.galtalor.android.mss.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error type returned by GaltalorSDK
 * Some static error are specified here, but some error can be original server errors
 * So errorType String is open ended, any error string can be possible at runtime even one that is not specified here
 */
public class GaltalorError implements Parcelable {

    /**
     * These four are assigned only in GaltalorImpl.register and stay null until it runs.
     */
    public static GaltalorError ERROR_NETWORK;
    public static GaltalorError ERROR_UNAUTHORIZED;
    public static GaltalorError ERROR_SERVER_UNAVAILABLE;
    public static GaltalorError ERROR_COMMAND_TIMEOUT;


    @NonNull
    public final String errorType;

    @NonNull
    public final String errorMessage;


    /**
     * Builds an error from a server body. Its "message" becomes errorType, and the display text is
     * looked up in the dictionary under that key. A missing or empty "message" throws
     * JSONException, the same as malformed JSON.
     */
    GaltalorError(@NonNull String json) throws JSONException {
        errorType = new JSONObject(json).optString("message", "");
        if (errorType.isEmpty()) {
            throw new JSONException("");
        }
        errorMessage = Galtalor.getDictionary().getString(errorType, null);
    }

    GaltalorError(@NonNull String errorType, @NonNull String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    /**
     * Read order must match the write order in writeToParcel.
     */
    protected GaltalorError(Parcel in) {
        errorType = in.readString();
        errorMessage = in.readString();
    }

    /**
     * Compares errorType only, so a server error equals a static constant of the same type
     * whatever its message.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof GaltalorError && errorType.equals(((GaltalorError) obj).errorType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorType);
        dest.writeString(errorMessage);
    }


    public static final Creator<GaltalorError> CREATOR = new Creator<GaltalorError>() {
        @Override
        public GaltalorError createFromParcel(Parcel in) {
            return new GaltalorError(in);
        }

        @Override
        public GaltalorError[] newArray(int size) {
            return new GaltalorError[size];
        }
    };


    @Override
    public String toString() {
        return "[" + errorType + "] " + errorMessage;
    }

}
