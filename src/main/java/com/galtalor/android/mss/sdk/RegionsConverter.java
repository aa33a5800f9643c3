/*
 * LoganSquare type converter that reads a JSON array of arrays into a nested ArrayList of Boolean
 * lists. Parsing never throws: any failure yields an empty list. Serializing writes nothing at
 * all.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class RegionsConverter implements TypeConverter<ArrayList<ArrayList<Boolean>>> {
    @Override
    public ArrayList<ArrayList<Boolean>> parse(JsonParser jsonParser) throws IOException {
        ArrayList<ArrayList<Boolean>> ret;
        try {
            ret = new ArrayList<>();
            // Inner lists are parsed as raw ArrayList and added without checking that their
            // elements are Boolean.
            List<ArrayList> list = LoganSquare.mapperFor(ArrayList.class).parseList(jsonParser);
            for (int idx = 0; idx < list.size(); idx++) {
                ret.add(idx, list.get(idx));
            }
        } catch (Exception e) {
            // Unexpected.
            ret = new ArrayList<>();
        }
        // On failure a list filled partway is dropped and replaced by an empty one.
        return ret;
    }

    @Override
    public void serialize(ArrayList<ArrayList<Boolean>> object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jsonGenerator) throws IOException {
        // Should not serialize...
    }
}
