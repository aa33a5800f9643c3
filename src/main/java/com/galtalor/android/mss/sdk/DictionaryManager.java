/*
 * Provides translated strings for one server locale, chosen from the device language when the
 * object is built. The dictionary is fetched with Api.getDictionary, flattened into a string map,
 * stamped with the fetch time and serialized to a private file. Later constructions read that file
 * and fetch again only when it is missing, unreadable, or stamped more than a day earlier.
 * getString looks keys up in the in-memory map and fills %name% placeholders. The fetch is
 * asynchronous, so until it answers the map may be null and getString returns keys unchanged.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic Dictionary manager.
 */
class DictionaryManager {

    /**
     * Kept when the device language matches none of the available locales.
     */
    private static final String DEFAULT_LOCALE = "en_US";
    /**
     * Stored as an ordinary entry in the same map as the translations.
     */
    private static final String DICT_UPDATE = "dic_update_date";
    private static final String DICT_ID = "app";
    /**
     * Order matters: the constructor loop lets a later match overwrite an earlier one.
     */
    private static final String[] AVAILABLE_LOCALES = {"fr_FR", "en_US", "de_DE", "it_IT",
            "nl_NL", "es_ES", "en", "fr", "de", "it", "nl", "es"};
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, which fits in an int.
     */
    private static final int DELAY_CACHE_1_DAY = 1000 * 60 * 60 * 24; // ms

    /**
     * The same formatter writes the stamp in loadFromServer and parses it in load, so both sides
     * use one pattern.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    private String mServerLocale = DEFAULT_LOCALE;

    private HashMap<String, String> mData;

    DictionaryManager() {
        final String user_language = Locale.getDefault().getLanguage();

        for (String loc : AVAILABLE_LOCALES) {
            // Compares only the first two letters, ignoring case. For language "de", "de_DE"
            // matches and then "de" matches later and wins; a language not in the list leaves
            // "en_US".
            if (user_language.equalsIgnoreCase(loc.substring(0, 2))) {
                mServerLocale = loc;
            }
        }

        // Uses the cached file when it is present and fresh, otherwise starts a fetch.
        load(false);
    }

    // Key caches

    private void load(boolean forceReload) {
        if (forceReload || !isDictionaryCacheExists()) {
            loadFromServer();
        } else {
            boolean shouldLoadAgain = true;

            // If the file cannot be read, mData is null and shouldLoadAgain stays true, so a fetch
            // follows.
            mData = getContentFile(getCacheFileName());

            if (mData != null) {
                String dateDic = mData.get(DICT_UPDATE);
                try {
                    Date dictDate = mDateFormat.parse(dateDic);
                    // Remove 1 days.
                    Date obsoleteDate = new Date();
                    // Example: a stamp 25 hours old lies before now minus 24 hours and counts as
                    // obsolete; one 23 hours old is still valid.
                    obsoleteDate.setTime(obsoleteDate.getTime() - DELAY_CACHE_1_DAY);

                    if (dictDate.before(obsoleteDate)) {
                        GaltalorLog.d("Galtalor", "Dictionary cache obsolete.");
                        shouldLoadAgain = true;
                    } else {
                        GaltalorLog.d("Galtalor", "Dictionary cache valid.");
                        shouldLoadAgain = false;
                    }
                } catch (ParseException e) {
                    GaltalorLog.e("Galtalor", "Unable to parse dictionary cache datetime.", e);
                    shouldLoadAgain = true;
                }
            }

            if (shouldLoadAgain) {
                loadFromServer();
            }
        }
    }

    private void loadFromServer() {
        // The callback arrives later; mData is replaced only when a result comes with no error,
        // otherwise the current map, possibly a stale cache, stays in use.
        Api.getDictionary(DICT_ID, mServerLocale, new ApiCallback<JSONObject>() {
            @Override
            void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                super.onResult(ret, error);
                if (ret != null && error == null) {
                    mData = convertJSONToMap(ret);
                    // Added after conversion, so a server key with this name would be overwritten
                    // by the stamp.
                    mData.put(DICT_UPDATE, mDateFormat.format(new Date()));
                    saveContentFile(getCacheFileName(), mData);
                }
            }
        });
    }


    private HashMap<String, String> convertJSONToMap(JSONObject json) {
        HashMap<String, String> dic = new HashMap<>();

        Iterator<String> keysItr = json.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();

            try {
                // JSONObject.getString coerces numbers and booleans to text; a key that fails is
                // logged and left out.
                String value = json.getString(key);
                dic.put(key, value);
            } catch (JSONException e) {
                GaltalorLog.w("Galtalor", "can't find key " + key + " in json");
            }
        }

        return dic;
    }

    private void saveContentFile(String filename, Map<String, String> json) {
        // MODE_PRIVATE replaces any previous file; a write failure is only logged, and the
        // in-memory map is still used.
        try (FileOutputStream fos = Galtalor.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);
             ObjectOutput out = new ObjectOutputStream(fos)) {
            out.writeObject(json);
        } catch (IOException e) {
            GaltalorLog.e("Galtalor", "Error during dictionary save in file for cache " + filename, e);
        }
    }

    @Nullable
    private HashMap<String, String> getContentFile(String filename) {
        HashMap<String, String> map = null;
        try (ObjectInputStream in = new ObjectInputStream(Galtalor.getAppContext().openFileInput(filename))) {
            // Any read or class failure leaves map null, which load treats as needing a fetch.
            map = (HashMap<String, String>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            GaltalorLog.e("Galtalor", "Unable to parse dictionary cache file " + filename, e);
        }
        return map;
    }

    private String getCacheFileName() {
        // Example: with locale "fr_FR" the file is dic_app_fr_FR.map, so each locale has its own
        // cache.
        return "dic_" + DICT_ID + "_" + mServerLocale + ".map";
    }

    private boolean isDictionaryCacheExists() {
        return new File(Galtalor.getAppContext().getFilesDir(), getCacheFileName()).exists();
    }

    // Public methods

    /**
     * Returns a dictionary value by its key.
     *
     * @param key key of the dictionary
     * @param args Arguments in the form of key-values String objects. In the text you put %key with the % first and the last.
     * @return Value of dictionary or key itself if not found.
     */
    @NonNull
    String getString(String key, @Nullable Map<String, String> args) {
        String value;
        if (mData != null && mData.containsKey(key)) {
            value = mData.get(key);
            // Example: a stored "You have %count% alerts" with args {count: "3"} becomes "You have
            // 3 alerts"; every occurrence of each placeholder is replaced literally.
            if (args != null && args.size() > 0) {
                for (Map.Entry<String, String> entry : args.entrySet()) {
                    String placeHolder = "%" + entry.getKey() + "%";
                    value = value.replace(placeHolder, entry.getValue());
                }
            }
        } else {
            // A missing key, or a map not yet loaded, returns the key itself, so the result is
            // never null for a non-null key.
            value = key;
        }
        return value;
    }
}
