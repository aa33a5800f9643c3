/*
 * Reads the devices list JSON into GaltalorDevicesList by parsing the "items" array element by
 * element with the GaltalorDevice mapper. Entries whose definition type is camera are replaced by
 * GaltalorCamera instances. Writing sends every non-null item back through the same GaltalorDevice
 * mapper.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Each item is read as a GaltalorDevice; one whose definition says it is a camera is then copied
 * into a GaltalorCamera.
 */
public final class GaltalorDevicesList$$JsonObjectMapper extends JsonMapper<GaltalorDevicesList> {
  private static final JsonMapper<GaltalorDevice> COM_GALTALOR_ANDROID_MSS_SDK_GALTALORDEVICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(GaltalorDevice.class);

  @Override
  public GaltalorDevicesList parse(JsonParser jsonParser) throws IOException {
    GaltalorDevicesList instance = new GaltalorDevicesList();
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
  public void parseField(GaltalorDevicesList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      // A non-array value, including JSON null, leaves items null; an empty array gives an empty
      // list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GaltalorDevice> collection = new ArrayList<GaltalorDevice>();
        // nextToken lands on each element's first token. The device mapper consumes that element
        // up to its END_OBJECT, so the next call reaches the following element or END_ARRAY.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A JSON null element parses as null and is added as null; the check below is guarded
          // against it.
          GaltalorDevice device = COM_GALTALOR_ANDROID_MSS_SDK_GALTALORDEVICE__JSONOBJECTMAPPER.parse(jsonParser);
          // A device with no device_definition, or whose type is not "camera", stays a plain
          // GaltalorDevice.
          if (device != null && device.device_definition != null && device.device_definition.isCamera()) {
            GaltalorCamera camera = new GaltalorCamera();
            camera.copy(device);
            device = camera;
          }
          collection.add(device);
        }
        instance.items = collection;
      } else {
        instance.items = null;
      }
    }
  }

  @Override
  public void serialize(GaltalorDevicesList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.items != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      // Null elements are dropped on output, so a list of a, null, b is written as a two-element
      // array.
      for (GaltalorDevice element : object.items) {
        if (element != null) {
          // Cameras go through the same device mapper as other entries, since the element type
          // here is GaltalorDevice.
          COM_GALTALOR_ANDROID_MSS_SDK_GALTALORDEVICE__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
