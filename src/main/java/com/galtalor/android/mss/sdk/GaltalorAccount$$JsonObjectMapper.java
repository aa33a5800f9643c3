/*
 * Reads account JSON by running the object loop here and handing each field, and all of
 * serialization, to the GaltalorUser mapper. Because parse creates the GaltalorAccount itself, the
 * result has the subclass type even though the parent mapper fills its fields.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Every field is inherited, so parsing and serializing are handed to the GaltalorUser mapper.
 */
public final class GaltalorAccount$$JsonObjectMapper extends JsonMapper<GaltalorAccount> {
  /**
   * Looked up once when the class loads and shared by every parse and serialize call.
   */
  private static final JsonMapper<GaltalorUser> parentObjectMapper = LoganSquare.mapperFor(GaltalorUser.class);

  @Override
  public GaltalorAccount parse(JsonParser jsonParser) throws IOException {
    GaltalorAccount instance = new GaltalorAccount();
    // A fresh parser has no current token yet, so it is advanced once onto the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as JSON null or an array, is skipped whole and yields
    // null rather than an empty account.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // For each key the loop reads the name and steps onto the value, then lets parseField read it.
    // skipChildren then skips any object or array value left unread, so the next token is the
    // following key.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GaltalorAccount instance, String fieldName, JsonParser jsonParser) throws IOException {
    parentObjectMapper.parseField(instance, fieldName, jsonParser);
  }

  @Override
  public void serialize(GaltalorAccount object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    parentObjectMapper.serialize(object, jsonGenerator, writeStartAndEnd);
  }
}
