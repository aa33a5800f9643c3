/*
 * Converts GaltalorUser objects to and from JSON. Its own four fields are handled here and every
 * other key goes to the GaltalorAbstractUser mapper, so inherited fields share the same object.
 * Each profile entry is read and written by the GaltalorProfile mapper. The JSON key "username"
 * fills, and is written from, the email field.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class GaltalorUser$$JsonObjectMapper extends JsonMapper<GaltalorUser> {

  /**
   * Both delegate mappers are looked up once from LoganSquare when the class loads and then reused
   * for every call.
   */
  private static final JsonMapper<GaltalorAbstractUser> parentObjectMapper = LoganSquare.mapperFor(GaltalorAbstractUser.class);
  private static final JsonMapper<GaltalorProfile> profileMapper = LoganSquare.mapperFor(GaltalorProfile.class);


  @Override
  public GaltalorUser parse(JsonParser jsonParser) throws IOException {
    GaltalorUser instance = new GaltalorUser();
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
  public void parseField(GaltalorUser instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("display_name".equals(fieldName)) {
      instance.display_name = jsonParser.getValueAsString(null);
    } else if ("username".equals(fieldName)) {
      instance.email = jsonParser.getValueAsString(null);
    } else if ("is_present".equals(fieldName)) {
      instance.is_present = jsonParser.getValueAsString(null);
    } else if ("profiles".equals(fieldName)) {
      // If the value is anything but an array, such as JSON null, the list is set to null rather
      // than left empty.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GaltalorProfile> profilesList = new ArrayList<GaltalorProfile>();
        // Each element is read from the token it starts on, and the loop stops when the closing
        // bracket is reached.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          GaltalorProfile item = profileMapper.parse(jsonParser);
          profilesList.add(item);
        }
        instance.profiles = profilesList;
      } else {
        instance.profiles = null;
      }
    } else {
      // Keys this mapper does not know fall through to the parent mapper, which fills the
      // inherited fields.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(GaltalorUser object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.display_name != null) {
      jsonGenerator.writeStringField("display_name", object.display_name);
    }

    if (object.email != null) {
      jsonGenerator.writeStringField("username", object.email);
    }

    if (object.is_present != null) {
      jsonGenerator.writeStringField("is_present", object.is_present);
    }

    if (object.profiles != null) {
      jsonGenerator.writeFieldName("profiles");
      jsonGenerator.writeStartArray();

      for (GaltalorProfile element : object.profiles) {
        // Null entries are dropped, so the written array can be shorter than the list.
        if (element != null) {
          profileMapper.serialize(element, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    // Parent fields are written with writeStartAndEnd false, so they go into the same object after
    // this class's fields.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
