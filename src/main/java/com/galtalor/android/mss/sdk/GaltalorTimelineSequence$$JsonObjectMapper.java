/*
 * Converts GaltalorTimelineSequence objects to and from JSON through the Jackson streaming parser
 * and generator that LoganSquare uses. parse walks the keys of one JSON object, hands each value
 * to parseField, then skips whatever nested content is left. serialize writes the four fields back
 * under the same key names and leaves out any that are null.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GaltalorTimelineSequence$$JsonObjectMapper extends JsonMapper<GaltalorTimelineSequence> {

  @Override
  public GaltalorTimelineSequence parse(JsonParser jsonParser) throws IOException {
    GaltalorTimelineSequence instance = new GaltalorTimelineSequence();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object start, such as a JSON null or an array, is skipped whole and
    // yields null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField, skipChildren moves past an object or array value that parseField did not
      // read, for example under an unknown key, so the next nextToken lands on a field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GaltalorTimelineSequence instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("delay".equals(fieldName)) {
      // JSON null gives a null Integer; other tokens go through getValueAsInt, which turns a
      // numeric string such as "5" into 5 and falls back to 0 when no conversion is possible.
      instance.delay = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.getValueAsInt()) : null;
    } else if ("duration".equals(fieldName)) {
      instance.duration = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.getValueAsInt()) : null;
    } else if ("sequence_id".equals(fieldName)) {
      instance.sequence_id = jsonParser.getValueAsString(null);
    } else if ("start_time".equals(fieldName)) {
      instance.start_time = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.getValueAsInt()) : null;
    }
  }

  @Override
  public void serialize(GaltalorTimelineSequence object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets an enclosing mapper write these fields into an object it has already
    // opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Null fields are omitted instead of written as JSON null, and parsing a missing key also
    // leaves the field null.
    if (object.delay != null) {
      jsonGenerator.writeNumberField("delay", object.delay.intValue());
    }

    if (object.duration != null) {
      jsonGenerator.writeNumberField("duration", object.duration.intValue());
    }

    if (object.sequence_id != null) {
      jsonGenerator.writeStringField("sequence_id", object.sequence_id);
    }

    if (object.start_time != null) {
      jsonGenerator.writeNumberField("start_time", object.start_time.intValue());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
