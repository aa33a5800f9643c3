/*
 * Converts site objects to and from JSON using Jackson's streaming parser and generator. parse
 * reads an object's keys one by one and hands each value to parseField. parseField fills label,
 * site_id and timezone directly, and builds the devices list by passing each array element to the
 * shared device mapper. serialize writes the same four keys, skips any that are null, and reuses
 * the device mapper for each list entry.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GaltalorSite$$JsonObjectMapper extends JsonMapper<GaltalorSite> {
    /**
     * Looked up once when the class loads and shared by parsing and writing for every nested
     * device.
     */
    private static final JsonMapper<GaltalorDevice> COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(GaltalorDevice.class);

    @Override
    public GaltalorSite parse(JsonParser jsonParser) throws IOException {
        GaltalorSite instance = new GaltalorSite();
        // A fresh parser has no current token yet, so it is advanced once; a parser already on a
        // token keeps it.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object, such as a JSON null or an array, is skipped whole and
        // yields null rather than an empty site.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips any nested object or array that parseField left unread, such as the value of
            // an unknown key. After a fully read devices array the parser sits on its end token,
            // so nothing is skipped.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(GaltalorSite instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("devices".equals(fieldName)) {
            // A devices value that is not an array, JSON null included, leaves the list null, not
            // empty.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<GaltalorDevice> collection1 = new ArrayList<GaltalorDevice>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    GaltalorDevice instance1 = COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICE__JSONOBJECTMAPPER.parse(jsonParser);
                    collection1.add(instance1);
                }
                instance.devices = collection1;
            } else {
                instance.devices = null;
            }
        } else if ("label".equals(fieldName)) {
            instance.label = jsonParser.getValueAsString(null);
        } else if ("site_id".equals(fieldName)) {
            instance.site_id = jsonParser.getValueAsString(null);
        } else if ("timezone".equals(fieldName)) {
            instance.timezone = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(GaltalorSite object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<GaltalorDevice> lslocaldevices = object.devices;
        // A null list omits the key, while an empty list still writes an empty array. Null entries
        // are dropped, so the written array can be shorter than the list.
        if (lslocaldevices != null) {
            jsonGenerator.writeFieldName("devices");
            jsonGenerator.writeStartArray();
            for (GaltalorDevice element1 : lslocaldevices) {
                if (element1 != null) {
                    COM_GALTALOR_ANDROID_MSS_SDK_MYFOXDEVICE__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.label != null) {
            jsonGenerator.writeStringField("label", object.label);
        }
        if (object.site_id != null) {
            jsonGenerator.writeStringField("site_id", object.site_id);
        }
        if (object.timezone != null) {
            jsonGenerator.writeStringField("timezone", object.timezone);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
