/*
 * Converts timeline events to and from JSON using Jackson streaming calls. parse checks that the
 * input is an object, then reads each key and hands its value to parseField. parseField copies the
 * ten known keys into the event's boxed fields and ignores the rest. serialize writes those same
 * keys back, each only when its field is non-null, so a null value and a missing value both come
 * out as an absent key.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GaltalorTimelineEvent$$JsonObjectMapper extends JsonMapper<GaltalorTimelineEvent> {

    @Override
    public GaltalorTimelineEvent parse(JsonParser jsonParser) throws IOException {
        GaltalorTimelineEvent instance = new GaltalorTimelineEvent();
        // Advances a parser that has not read anything yet; a parser already on a token is used as
        // is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object is skipped and gives null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Any object or array value that parseField did not consume, as under an unknown key,
            // is skipped so the loop resumes at the next key.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(GaltalorTimelineEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("camera_event_u_u_i_d".equals(fieldName)) {
            // getValueAsString with a null default gives null for a JSON null and for object or
            // array values.
            instance.camera_event_u_u_i_d = jsonParser.getValueAsString(null);
        } else if ("camera_id".equals(fieldName)) {
            instance.camera_id = jsonParser.getValueAsString(null);
        } else if ("device_id".equals(fieldName)) {
            instance.device_id = jsonParser.getValueAsString(null);
        } else if ("end_at".equals(fieldName)) {
            // A JSON null is kept as null. Any other value goes through getValueAsInt, which
            // converts numbers and numeric strings and gives 0 for values it cannot convert, so a
            // missing end time and an unreadable one come out different.
            instance.end_at = (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL)? null : jsonParser.getValueAsInt();
        } else if ("event".equals(fieldName)) {
            instance.event = jsonParser.getValueAsString(null);
        } else if ("has_media".equals(fieldName)) {
            // Same pattern as the numbers: a JSON null stays null, otherwise getValueAsBoolean
            // decides, giving false for values it cannot read as a boolean.
            instance.has_media = (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL)? null : jsonParser.getValueAsBoolean();
        } else if ("message_type".equals(fieldName)) {
            instance.message_type = jsonParser.getValueAsString(null);
        } else if ("occurred_at".equals(fieldName)) {
            instance.occurred_at = (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL)? null : jsonParser.getValueAsInt();
        } else if ("security_level".equals(fieldName)) {
            instance.security_level = (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL)? null : jsonParser.getValueAsInt();
        } else if ("site_id".equals(fieldName)) {
            instance.site_id = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(GaltalorTimelineEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With false, the keys are written into an object the caller has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.camera_event_u_u_i_d != null) {
            jsonGenerator.writeStringField("camera_event_u_u_i_d", object.camera_event_u_u_i_d);
        }
        if (object.camera_id != null) {
            jsonGenerator.writeStringField("camera_id", object.camera_id);
        }
        if (object.device_id != null) {
            jsonGenerator.writeStringField("device_id", object.device_id);
        }
        if (object.end_at != null) {
            jsonGenerator.writeNumberField("end_at", object.end_at);
        }
        if (object.event != null) {
            jsonGenerator.writeStringField("event", object.event);
        }
        if (object.has_media != null) {
            jsonGenerator.writeBooleanField("has_media", object.has_media);
        }
        if (object.message_type != null) {
            jsonGenerator.writeStringField("message_type", object.message_type);
        }
        if (object.occurred_at != null) {
            jsonGenerator.writeNumberField("occurred_at", object.occurred_at);
        }
        if (object.security_level != null) {
            jsonGenerator.writeNumberField("security_level", object.security_level);
        }
        if (object.site_id != null) {
            jsonGenerator.writeStringField("site_id", object.site_id);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
