/*
 * Holds one heater's fields, marked for Gson, and moves them between Android components as a
 * Parcel. writeToParcel and the private Parcel constructor must keep the same field order, and
 * CREATOR is how the platform rebuilds instances.
 */
package com.galtalor.homecontrol.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Heater implements Parcelable{

    @Expose
    private Integer deviceId;
    @Expose
    private String label;
    @Expose
    private String stateLabel;
    @Expose
    private String modeLabel;
    @Expose
    private Integer modelId;
    @Expose
    private String modelLabel;
    @Expose
    private Double lastTemperature;

    /**
     * Reads in the order writeToParcel writes: id, label, state, model id, model label, then a 1/0
     * flag that says whether a temperature double follows.
     */
    private Heater(Parcel in) {
        deviceId = in.readInt();
        label = in.readString();
        stateLabel = in.readString();
        modelId = in.readInt();
        modelLabel = in.readString();
        boolean hasTemperature = in.readInt() == 1;
        if(hasTemperature) {
            lastTemperature = in.readDouble();
        }
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setLastTemperature(Double temp) {
        lastTemperature = temp;
    }

    public Double getLastTemperature() {
        return lastTemperature;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStateLabel() {
        return stateLabel;
    }

    public void setStateLabel(String stateLabel) {
        this.stateLabel = stateLabel;
    }

    public Integer getModelId() {
        return modelId;
    }

    public void setModelId(Integer modelId) {
        this.modelId = modelId;
    }

    public String getModelLabel() {
        return modelLabel;
    }

    public void setModelLabel(String modelLabel) {
        this.modelLabel = modelLabel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // deviceId and modelId are unboxed by writeInt, so both must be set before parcelling.
        dest.writeInt(deviceId);
        dest.writeString(label);
        dest.writeString(stateLabel);
        dest.writeInt(modelId);
        dest.writeString(modelLabel);
        // The flag comes first because a primitive double cannot carry null; e.g. a null
        // temperature writes only 0, while 21.0 writes 1 and then 21.0.
        dest.writeInt((lastTemperature != null) ? 1 : 0);
        if(lastTemperature != null) {
            dest.writeDouble(lastTemperature);
        }
    }

    /**
     * Required by Parcelable: the platform calls createFromParcel to rebuild a Heater and newArray
     * for typed arrays.
     */
    public static final Parcelable.Creator<Heater> CREATOR = new Parcelable.Creator<Heater>(){
        @Override
        public Heater createFromParcel(Parcel in) {
            return new Heater(in);
        }
        @Override
        public Heater[] newArray(int size) {
            return new Heater[size];
        }
    };

    public String getModeLabel() {
        return modeLabel;
    }

    public void setModeLabel(String modeLabel) {
        this.modeLabel = modeLabel;
    }

}
