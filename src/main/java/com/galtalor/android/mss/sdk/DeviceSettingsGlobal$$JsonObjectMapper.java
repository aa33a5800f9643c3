/*
 * Converts DeviceSettingsGlobal to and from JSON with Jackson's streaming parser and generator, as
 * a LoganSquare JsonMapper. parse walks one JSON object field by field and hands each value to
 * parseField, which fills the matching field and ignores names it does not know. detection_regions
 * is delegated to RegionsConverter in both directions. serialize always writes the primitive
 * booleans and writes the nullable fields only when they are set.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceSettingsGlobal$$JsonObjectMapper extends JsonMapper<DeviceSettingsGlobal> {
  /**
   * One converter instance is shared by every parse and serialize call of this mapper.
   */
  protected static final RegionsConverter COM_GALTALOR_ANDROID_MSS_SDK_REGIONSCONVERTER = new RegionsConverter();

  @Override
  public DeviceSettingsGlobal parse(JsonParser jsonParser) throws IOException {
    // Created before the input is checked, so fields absent from the JSON keep the initial values
    // declared in DeviceSettingsGlobal.
    DeviceSettingsGlobal instance = new DeviceSettingsGlobal();
    // A fresh parser has no current token yet, so it is advanced once to reach the opening token;
    // when called mid-stream it is already positioned.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array or a null, is skipped whole and yields null
    // rather than an empty settings object.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each turn starts on a FIELD_NAME token; the name is read before moving onto its value.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past any object or array value that parseField left unread, such as one under an
      // unknown name, so the next nextToken lands on the following field name; for scalars it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DeviceSettingsGlobal instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("auto_protect_enabled".equals(fieldName)) {
      // Jackson's getValueAsBoolean maps true and false directly, treats a non-zero integer or the
      // string "true" as true, and gives false for null or anything else.
      instance.auto_protect_enabled = jsonParser.getValueAsBoolean();
    } else if ("detection_enabled".equals(fieldName)) {
      instance.detection_enabled = jsonParser.getValueAsBoolean();
    } else if ("detection_regions".equals(fieldName)) {
      instance.detection_regions = COM_GALTALOR_ANDROID_MSS_SDK_REGIONSCONVERTER.parse(jsonParser);
    } else if ("hdvideo_enabled".equals(fieldName)) {
      instance.hdvideo_enabled = jsonParser.getValueAsBoolean();
    } else if ("led_enabled".equals(fieldName)) {
      instance.led_enabled = jsonParser.getValueAsBoolean();
    } else if ("light_enabled".equals(fieldName)) {
      instance.light_enabled = jsonParser.getValueAsBoolean();
    } else if ("night_mode_enabled".equals(fieldName)) {
      instance.night_mode_enabled = jsonParser.getValueAsBoolean();
    } else if ("night_vision".equals(fieldName)) {
      // JSON null yields null; numbers and booleans arrive as their text.
      instance.night_vision = jsonParser.getValueAsString(null);
    } else if ("prealarm_enabled".equals(fieldName)) {
      instance.prealarm_enabled = jsonParser.getValueAsBoolean();
    } else if ("sensitivity".equals(fieldName)) {
      // The VALUE_NULL check keeps a JSON null as null instead of 0: "sensitivity": null gives
      // null, "sensitivity": 3 gives 3.
      instance.sensitivity = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("sensitivity_level".equals(fieldName)) {
      instance.sensitivity_level = jsonParser.getValueAsString(null);
    } else if ("smoke_alarm_listening_enabled".equals(fieldName)) {
      // Same null check as sensitivity, so the boxed Boolean can stay null instead of becoming
      // false.
      instance.smoke_alarm_listening_enabled = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("sound_enabled".equals(fieldName)) {
      instance.sound_enabled = jsonParser.getValueAsBoolean();
    } else if ("sound_recording_enabled".equals(fieldName)) {
      instance.sound_recording_enabled = jsonParser.getValueAsBoolean();
    } else if ("support_type".equals(fieldName)) {
      instance.support_type = jsonParser.getValueAsString(null);
    } else if ("user_id".equals(fieldName)) {
      instance.user_id = jsonParser.getValueAsString(null);
    } else if ("video_mode".equals(fieldName)) {
      instance.video_mode = jsonParser.getValueAsString(null);
    } else if ("wifi_ssid".equals(fieldName)) {
      instance.wifi_ssid = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(DeviceSettingsGlobal object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false the caller has already opened the enclosing object, and only the
    // fields are written.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Primitive booleans are always written, so one missing from parsed input comes back out as
    // false.
    jsonGenerator.writeBooleanField("auto_protect_enabled", object.auto_protect_enabled);
    jsonGenerator.writeBooleanField("detection_enabled", object.detection_enabled);
    // The converter is given the field name and true, and writes this field itself.
    COM_GALTALOR_ANDROID_MSS_SDK_REGIONSCONVERTER.serialize(object.detection_regions, "detection_regions", true, jsonGenerator);
    jsonGenerator.writeBooleanField("hdvideo_enabled", object.hdvideo_enabled);
    jsonGenerator.writeBooleanField("led_enabled", object.led_enabled);
    jsonGenerator.writeBooleanField("light_enabled", object.light_enabled);
    jsonGenerator.writeBooleanField("night_mode_enabled", object.night_mode_enabled);
    // Nullable fields are omitted when null rather than written as JSON null, so parsing the
    // output back leaves them at their defaults.
    if (object.night_vision != null) {
      jsonGenerator.writeStringField("night_vision", object.night_vision);
    }
    jsonGenerator.writeBooleanField("prealarm_enabled", object.prealarm_enabled);
    if (object.sensitivity != null) {
      jsonGenerator.writeNumberField("sensitivity", object.sensitivity);
    }
    if (object.sensitivity_level != null) {
      jsonGenerator.writeStringField("sensitivity_level", object.sensitivity_level);
    }
    if (object.smoke_alarm_listening_enabled != null) {
      jsonGenerator.writeBooleanField("smoke_alarm_listening_enabled", object.smoke_alarm_listening_enabled);
    }
    jsonGenerator.writeBooleanField("sound_enabled", object.sound_enabled);
    jsonGenerator.writeBooleanField("sound_recording_enabled", object.sound_recording_enabled);
    if (object.support_type != null) {
      jsonGenerator.writeStringField("support_type", object.support_type);
    }
    if (object.user_id != null) {
      jsonGenerator.writeStringField("user_id", object.user_id);
    }
    if (object.video_mode != null) {
      jsonGenerator.writeStringField("video_mode", object.video_mode);
    }
    if (object.wifi_ssid != null) {
      jsonGenerator.writeStringField("wifi_ssid", object.wifi_ssid);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
