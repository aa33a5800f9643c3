/*
 * Maps a device settings object whose only handled key, "global", is parsed and written by the
 * DeviceSettingsGlobal mapper. The loop here steps through the outer keys while that nested mapper
 * consumes the whole inner object.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GaltalorDeviceSettings$$JsonObjectMapper extends JsonMapper<GaltalorDeviceSettings> {
  /**
   * Looked up once and reused for every nested "global" object.
   */
  private static final JsonMapper<DeviceSettingsGlobal> COM_GALTALOR_ANDROID_MSS_SDK_DEVICESETTINGSGLOBAL__JSONOBJECTMAPPER = LoganSquare.mapperFor(DeviceSettingsGlobal.class);

  @Override
  public GaltalorDeviceSettings parse(JsonParser jsonParser) throws IOException {
    GaltalorDeviceSettings instance = new GaltalorDeviceSettings();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GaltalorDeviceSettings instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("global".equals(fieldName)) {
      // The nested parse begins on the value's START_OBJECT and stops on its END_OBJECT, so the
      // loop's skipChildren then does nothing. A JSON null makes the nested parse return null,
      // leaving global null.
      instance.global = COM_GALTALOR_ANDROID_MSS_SDK_DEVICESETTINGSGLOBAL__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(GaltalorDeviceSettings object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null global is left out rather than written as JSON null; parsing the output back gives
    // null again.
    if (object.global != null) {
      jsonGenerator.writeFieldName("global");
      // true makes the nested mapper open and close its own object after the field name.
      COM_GALTALOR_ANDROID_MSS_SDK_DEVICESETTINGSGLOBAL__JSONOBJECTMAPPER.serialize(object.global, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
