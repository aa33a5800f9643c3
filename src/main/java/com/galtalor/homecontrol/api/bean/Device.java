package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;

import java.util.Locale;

/**
 * A gate, socket or shutter from one of the device lists.
 */
public class Device {

    @Expose
    private Integer deviceId;
    @Expose
    private String label;
    @Expose
    private String modelLabel;

    /**
     * Not read from the payload. DeviceFragment sets it from the list the device came from: 0 gate,
     * 1 socket, 2 shutter.
     */
    private int deviceType;

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getLabel() {
        return label;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * True when the model label names Somfy, in any case, for example "Somfy RTS". Such shutters
     * also have the "My" position.
     */
    public boolean isSomfyShutter() {
        return modelLabel != null && modelLabel.toLowerCase(Locale.ENGLISH).contains("somfy");
    }
}
