/*
 * Maps GaltalorAbstractUser to and from JSON through the LoganSquare JsonMapper contract.
 * parseField assigns one known key at a time, and serialize writes the fields back. The JSON key
 * phone pairs with the phone_number field, so renaming either side breaks the round trip.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class GaltalorAbstractUser$$JsonObjectMapper extends JsonMapper<GaltalorAbstractUser> {
  @Override
  public GaltalorAbstractUser parse(JsonParser jsonParser) throws IOException {
    return null;
  }

  @Override
  public void parseField(GaltalorAbstractUser instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys fall through untouched. getValueAsString(null) yields null for a JSON null or
    // for a non-scalar value.
    if ("firstname".equals(fieldName)) {
      instance.firstname = jsonParser.getValueAsString(null);
    } else if ("lastname".equals(fieldName)) {
      instance.lastname = jsonParser.getValueAsString(null);
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.getValueAsString(null);
    } else if ("phone".equals(fieldName)) {
      instance.phone_number = jsonParser.getValueAsString(null);
    } else if ("user_id".equals(fieldName)) {
      instance.user_id = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GaltalorAbstractUser object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Braces are written only when writeStartAndEnd is true, which lets a parent mapper inline
    // these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as JSON null.
    if (object.firstname != null) {
      jsonGenerator.writeStringField("firstname", object.firstname);
    }
    if (object.lastname != null) {
      jsonGenerator.writeStringField("lastname", object.lastname);
    }
    if (object.locale != null) {
      jsonGenerator.writeStringField("locale", object.locale);
    }
    if (object.phone_number != null) {
      jsonGenerator.writeStringField("phone", object.phone_number);
    }
    if (object.user_id != null) {
      jsonGenerator.writeStringField("user_id", object.user_id);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
