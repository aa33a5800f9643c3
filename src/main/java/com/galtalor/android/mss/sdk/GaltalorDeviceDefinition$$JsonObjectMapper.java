/*
 * Maps a device definition object to GaltalorDeviceDefinition. Only the "type" key is read or
 * written; the parse loop skips every other key's value.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GaltalorDeviceDefinition$$JsonObjectMapper extends JsonMapper<GaltalorDeviceDefinition> {
  @Override
  public GaltalorDeviceDefinition parse(JsonParser jsonParser) throws IOException {
    GaltalorDeviceDefinition instance = new GaltalorDeviceDefinition();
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
  public void parseField(GaltalorDeviceDefinition instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("type".equals(fieldName)) {
      // getValueAsString(null) yields null for JSON null or for an object or array value, and the
      // text of other scalars, so a number 5 becomes "5".
      instance.type = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GaltalorDeviceDefinition object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the field goes into an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null type writes no key at all, so writing then parsing keeps it null.
    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
