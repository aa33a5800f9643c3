package com.galtalor.homecontrol.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One camera of the site. modelLabel tells the kinds apart: "MSC" cameras run on the Arcsoft
 * service, "GaltaLor" cameras on the camera SDK, and any other model streams through the API.
 */
public class Camera implements Parcelable {

    private static final String MODEL_MSC = "MSC";
    private static final String MODEL_GALTALOR = "GaltaLor";

    @Expose
    private Integer deviceId;
    @Expose
    private String label;
    @Expose
    private String modelLabel;

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Model labels compare case-insensitively, so "msc" counts too.
     */
    public boolean isCameraMSC() {
        return MODEL_MSC.equalsIgnoreCase(modelLabel);
    }

    /**
     * MSC cameras are the Arcsoft ones.
     */
    public boolean isArcsoftCamera() {
        return isCameraMSC();
    }

    public boolean isGaltaLorCamera() {
        return MODEL_GALTALOR.equalsIgnoreCase(modelLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null deviceId. The constructor reads back in the same order.
        dest.writeValue(deviceId);
        dest.writeString(label);
        dest.writeString(modelLabel);
    }

    public static final Parcelable.Creator<Camera> CREATOR = new Parcelable.Creator<Camera>() {
        @Override
        public Camera createFromParcel(Parcel in) {
            return new Camera(in);
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };

    private Camera(Parcel in) {
        deviceId = (Integer) in.readValue(Integer.class.getClassLoader());
        label = in.readString();
        modelLabel = in.readString();
    }
}
