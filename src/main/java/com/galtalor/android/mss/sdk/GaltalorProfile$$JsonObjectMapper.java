/*
 * Maps a user's profile object, reading "enabled" as a boolean and "type" as a string; the parse
 * loop skips any other key.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GaltalorProfile$$JsonObjectMapper extends JsonMapper<GaltalorProfile> {
  @Override
  public GaltalorProfile parse(JsonParser jsonParser) throws IOException {
    GaltalorProfile instance = new GaltalorProfile();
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
  public void parseField(GaltalorProfile instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("enabled".equals(fieldName)) {
      // getValueAsBoolean turns true, a non-zero integer or the string "true" into true, and gives
      // false for null or other text. A missing key also leaves the primitive at false.
      instance.enabled = jsonParser.getValueAsBoolean();
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GaltalorProfile object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // enabled is written every time, even when false, because a primitive has no null to leave
    // out; type is left out when null.
    jsonGenerator.writeBooleanField("enabled", object.enabled);
    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
