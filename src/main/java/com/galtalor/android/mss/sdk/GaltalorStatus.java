/*
 * Holds one status reading of a device: a key from the fixed enum below, a display label, and the
 * value as a string. The constructor is package-private and the fields have no setters, so the
 * values are fixed once built.
 */
package com.galtalor.android.mss.sdk;

/**
 * model object for device status.
 */
public class GaltalorStatus {

  private GaltalorDeviceStatusKey key;
  private String label;
  private String stringValue;

  /**
   * Throws NullPointerException if the object was built with a null key.
   */
  public String getPropertyName() {
    return key.property;
  }

  public GaltalorDeviceStatusKey getKey() {
    return key;
  }

  public String getLabel() {
    return label;
  }

  public String getStringValue() {
    return stringValue;
  }

  GaltalorStatus(GaltalorDeviceStatusKey key, String label, String stringValue) {
    this.key = key;
    this.label = label;
    this.stringValue = stringValue;
  }

  /**
   * All status keys available for a device
   */
  public enum GaltalorDeviceStatusKey {
    VERSION("version"),
    BATTERY_LEVEL("batteryLevelPercent"),
    TEMPERATURE("temperature"),
    MAC_ADDRESS("macAddress"),
    RADIO_LEVEL("radioLevelPercent"),
    POWER_STATE("powerState"),
    CURRENT_STATE("currentState"),
    SHUTTER_STATE("shutterState"),
    SUPPORT("support"),
    WIFI_SSID("wifiSSID"),
    WIFI_LEVEL("wifiLevelPercent"),
    LAST_ONLINE("lastOnlineAt"),
    LAST_OFFLINE("lastOfflineAt"),
    CVR_SPAN("CVRSpan");


    /**
     * The property name this key stands for, returned by getPropertyName.
     */
    String property;

    GaltalorDeviceStatusKey(String prop) {
      this.property = prop;
    }
  }
}
