/*
 * Turns JSON into GaltalorDevice objects and back by reading the parser token by token and writing
 * the fields directly, which works because the device fields are package-private. parse walks one
 * object, hands each key and value to parseField, and skips whatever parseField did not consume.
 * Nested definition, settings and status objects are delegated to their own mappers in both
 * directions. serialize leaves out null references but always writes the three boolean flags.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Streaming JSON mapper for GaltalorDevice. The nested objects use the mappers registered for their
 * classes.
 */
public final class GaltalorDevice$$JsonObjectMapper extends JsonMapper<GaltalorDevice> {
  /**
   * Looked up once when the class loads and reused for every device.
   */
  private static final JsonMapper<GaltalorDeviceStatus> COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICESTATUS__JSONOBJECTMAPPER = LoganSquare.mapperFor(GaltalorDeviceStatus.class);
  private static final JsonMapper<GaltalorDeviceSettings> COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICESETTINGS__JSONOBJECTMAPPER = LoganSquare.mapperFor(GaltalorDeviceSettings.class);
  private static final JsonMapper<GaltalorDeviceDefinition> COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICEDEFINITION__JSONOBJECTMAPPER = LoganSquare.mapperFor(GaltalorDeviceDefinition.class);

  @Override
  public GaltalorDevice parse(JsonParser jsonParser) throws IOException {
    GaltalorDevice instance = new GaltalorDevice();
    // On a fresh parser no token has been read yet, so it advances to the first one. A parser
    // already sitting on a value, as when a parent mapper delegates a field, is used as is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, JSON null included, yields null. skipChildren consumes an
    // array or object value so the caller stays in step, and it does nothing for a scalar.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key onto its value before parseField reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the rest of an unknown object or array value. After a nested mapper has consumed its
      // object, the parser sits on END_OBJECT, where this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GaltalorDevice instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cvr_span".equals(fieldName)) {
      // A JSON null sets cvr_span to null, while an absent key keeps the -1 default. A value that
      // cannot be read as a number gives 0.
      instance.cvr_span = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("device_definition".equals(fieldName)) {
      instance.device_definition = COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICEDEFINITION__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("device_id".equals(fieldName)) {
      instance.device_id = jsonParser.getValueAsString(null);
    } else if ("into_subscription".equals(fieldName)) {
      // getValueAsBoolean gives false for null or for anything it cannot read as a boolean, so a
      // bad value clears the flag.
      instance.into_subscription = jsonParser.getValueAsBoolean();
    } else if ("label".equals(fieldName)) {
      instance.label = jsonParser.getValueAsString(null);
    } else if ("mac".equals(fieldName)) {
      instance.mac = jsonParser.getValueAsString(null);
    } else if ("provider_id".equals(fieldName)) {
      instance.provider_id = jsonParser.getValueAsString(null);
    } else if ("push_to_talk_available".equals(fieldName)) {
      instance.push_to_talk_available = jsonParser.getValueAsBoolean();
    } else if ("settings".equals(fieldName)) {
      instance.settings = COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICESETTINGS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("site_id".equals(fieldName)) {
      instance.site_id = jsonParser.getValueAsString(null);
    } else if ("status".equals(fieldName)) {
      instance.status = COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICESTATUS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("update_available".equals(fieldName)) {
      instance.update_available = jsonParser.getValueAsBoolean();
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GaltalorDevice object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.cvr_span != null) {
      // Written whenever it is non-null, so a device that never had the key still writes its -1
      // default.
      jsonGenerator.writeNumberField("cvr_span", object.cvr_span);
    }
    if (object.device_definition != null) {
      // The field name is written here, and the nested mapper, called with true, writes its own
      // braces.
      jsonGenerator.writeFieldName("device_definition");
      COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICEDEFINITION__JSONOBJECTMAPPER.serialize(object.device_definition, jsonGenerator, true);
    }
    if (object.device_id != null) {
      jsonGenerator.writeStringField("device_id", object.device_id);
    }
    // Primitive flags have no null state and are always written, false included.
    jsonGenerator.writeBooleanField("into_subscription", object.into_subscription);
    // label and version are read through getters here, unlike the other fields.
    if (object.getLabel() != null) {
      jsonGenerator.writeStringField("label", object.getLabel());
    }
    if (object.mac != null) {
      jsonGenerator.writeStringField("mac", object.mac);
    }
    if (object.provider_id != null) {
      jsonGenerator.writeStringField("provider_id", object.provider_id);
    }
    jsonGenerator.writeBooleanField("push_to_talk_available", object.push_to_talk_available);
    if (object.settings != null) {
      jsonGenerator.writeFieldName("settings");
      COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICESETTINGS__JSONOBJECTMAPPER.serialize(object.settings, jsonGenerator, true);
    }
    if (object.site_id != null) {
      jsonGenerator.writeStringField("site_id", object.site_id);
    }
    if (object.status != null) {
      jsonGenerator.writeFieldName("status");
      COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICESTATUS__JSONOBJECTMAPPER.serialize(object.status, jsonGenerator, true);
    }
    jsonGenerator.writeBooleanField("update_available", object.update_available);
    if (object.getVersion() != null) {
      jsonGenerator.writeStringField("version", object.getVersion());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
