/*
 * Holds one device entry that Gson fills by JSON field name, with helpers that classify the device
 * and map its state to resources. A device can arrive in several payloads with the same DeviceId.
 * equals matches on that id alone, so a list lookup finds the earlier entry and merge copies over
 * the readings it lacks. Type stays null until setTypeDevice runs.
 */
package com.galtalor.homecontrol.api.bean;

import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galtalor.homecontrol.R;

public class DeviceData  {

    public enum DeviceType {
        Tag,
        Detector,
        Sensor
    }

    @SerializedName("deviceId")
    public int DeviceId;

    @SerializedName("label")
    public String Label;

    @SerializedName("state")
    public int StateId;

    @SerializedName("stateLabel")
    public String StateLabel;

    @SerializedName("modelId")
    public int ModelId;

    @SerializedName("modelLabel")
    public String ModelLabel;

    @SerializedName("light")
    public String LightLevel;

    @SerializedName("lastTemperature")
    public Double LastTemperature;

    @SerializedName("lastTemperatureAt")
    public String LastTemperatureDate;

    /**
     * Not one of the named JSON fields; setTypeDevice derives it from ModelId.
     */
    @Expose(serialize = false, deserialize = false)
    public DeviceType Type;


    /**
     * Entries are equal when DeviceId matches, whatever the other fields hold, which lets indexOf
     * find another entry of the same device.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o == null || !(o instanceof DeviceData))
            result = false;
        else {
            DeviceData other = (DeviceData) o;
            if(other.DeviceId == this.DeviceId) {
                result = true;
            }
        }
        return result;
    }

    // first: whether the state is known, second: whether the tag is open
    public Pair<Boolean, Boolean> isTagOpen() {

        // A null label and the literal "unknow" both give (false, false); any other label is
        // known, and counts as open only when it is exactly "opened".
        if(StateLabel == null || StateLabel.equals("unknow")) {
            return new Pair<>(false, false);
        } else {
            return new Pair<>(true, StateLabel.equals("opened"));
        }
    }

    public boolean isDetectorAlert() {

        // Any nonzero StateId counts as an alert; 0 is the only quiet state.
        return StateId != 0;
    }

    public int getDetectorIconResId() {
        // Stays 0 for models outside the four detector ids, so those callers get no drawable.
        int iconResId = 0;

        switch(ModelId) {
            case 12:
                iconResId = R.drawable.ic_fumee;
                break;
            case 11:
                iconResId = R.drawable.ic_monoxyde;
                break;
            case 27:
                iconResId = R.drawable.ic_inondation;
                break;
            case 28:
                iconResId = R.drawable.ic_decongelation;
                break;
        }

        return iconResId;
    }

    public void setTypeDevice() {
        // The detector ids match getDetectorIconResId; e.g. ModelId 27 gives Detector, 54 gives
        // Tag, and any other id, such as 5, gives Sensor.
        switch(ModelId) {
            case 12:
            case 11:
            case 27:
            case 28:
                Type = DeviceType.Detector;
                break;
            case 54: //Tag
                Type = DeviceType.Tag;
                break;
            default:
                Type = DeviceType.Sensor;
                break;
        }

    }

    public int getLightLevelLabelIconResId()
    {
        int iconResId = 0;
        // LightLevel must not be null, since a switch on a null String throws
        // NullPointerException; "1" to "6" give a string resource id and anything else gives 0.
        switch (LightLevel)
        {
            case "1":
                iconResId = R.string.light_level_1;
                break;

            case "2":
                iconResId = R.string.light_level_2;
                break;

            case "3":
                iconResId = R.string.light_level_3;
                break;

            case "4":
                iconResId = R.string.light_level_4;
                break;

            case "5":
                iconResId = R.string.light_level_5;
                break;

            case "6":
                iconResId = R.string.light_level_6;
                break;
        }
        return iconResId;
    }

    // fills in values this device is missing from another entry of the same device
    public void merge(DeviceData deviceToMerge) {
        // Temperature and its date move together so the reading keeps its own timestamp; e.g. a
        // null LastTemperature that takes 19.5 from the other entry also takes that entry's date.
        if(LastTemperature == null && deviceToMerge.LastTemperature != null) {
            LastTemperature = deviceToMerge.LastTemperature;
            LastTemperatureDate = deviceToMerge.LastTemperatureDate;
        }

        if(StateLabel == null && deviceToMerge.StateLabel != null) {
            StateLabel = deviceToMerge.StateLabel;
        }

        if(LightLevel == null && deviceToMerge.LightLevel != null) {
            LightLevel = deviceToMerge.LightLevel;
        }

    }
}
