package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * Mapper for the abstract device type. Every field is handled by the GaltalorDevice mapper, so this
 * adds nothing of its own.
 */
public final class GaltalorVideoDevice$$JsonObjectMapper extends JsonMapper<GaltalorVideoDevice> {
  private static final JsonMapper<GaltalorDevice> parentObjectMapper = LoganSquare.mapperFor(GaltalorDevice.class);

  @Override
  public GaltalorVideoDevice parse(JsonParser jsonParser) throws IOException {
    // GaltalorVideoDevice is abstract and cannot be instantiated here, so parse always returns null.
    return null;
  }

  @Override
  public void parseField(GaltalorVideoDevice result, String fieldName, JsonParser jsonParser) throws IOException {
    parentObjectMapper.parseField(result, fieldName, jsonParser);
  }

  @Override
  public void serialize(GaltalorVideoDevice object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Passes false so the parent writes its fields into the one object opened above rather than
    // nesting a second one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
