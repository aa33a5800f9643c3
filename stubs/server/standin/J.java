/*
 * Part of the stand-in server (see StandInServer): builds org.json values without the checked
 * JSONException of Android's org.json.
 */
package standin;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class J {

    private J() {
    }

    /** An object from key, value pairs; a null value leaves its key out. */
    public static JSONObject obj(Object... keyValues) {
        return put(new JSONObject(), keyValues);
    }

    public static JSONObject put(JSONObject object, Object... keyValues) {
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                object.putOpt((String) keyValues[i], keyValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONArray arr(Collection<?> values) {
        return new JSONArray(values);
    }

    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A deep copy, so the caller may change it without touching the state. */
    public static JSONObject copy(JSONObject object) {
        return parse(object.toString());
    }
}
