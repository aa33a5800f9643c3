/*
 * Maps the sites response: the JSON key "items" fills the Java field sites, read element by
 * element with the GaltalorSite mapper. Serializing writes sites back under the same "items" key,
 * so output and input use one shape.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class GaltalorSites$$JsonObjectMapper extends JsonMapper<GaltalorSites> {
  /**
   * Looked up once and reused for every site element.
   */
  private static final JsonMapper<GaltalorSite> COM_GALTALOR_ANDROID_MSS_SDK_GALTALORSITE__JSONOBJECTMAPPER = LoganSquare.mapperFor(GaltalorSite.class);

  @Override
  public GaltalorSites parse(JsonParser jsonParser) throws IOException {
    GaltalorSites instance = new GaltalorSites();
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
      // For keys parseField ignores, this skips an object or array value whole. After an "items"
      // array has been read up to END_ARRAY, it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GaltalorSites instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      // A non-array value, including JSON null, leaves sites null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GaltalorSite> collection = new ArrayList<GaltalorSite>();
        // Each nextToken puts the parser on an element's first token and the site mapper consumes
        // the element; a JSON null element is added as null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(COM_GALTALOR_ANDROID_MSS_SDK_GALTALORSITE__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.sites = collection;
      } else {
        instance.sites = null;
      }
    }
  }

  @Override
  public void serialize(GaltalorSites object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.sites != null) {
      // The key is "items", not the field name "sites", matching what parseField reads.
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (GaltalorSite element : object.sites) {
        // Null entries are skipped, so the written array can be shorter than the list.
        if (element != null) {
          COM_GALTALOR_ANDROID_MSS_SDK_GALTALORSITE__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
