/*
 * Keeps one Typeface per asset path in a static map for the life of the process. get returns the
 * cached entry, or loads the font from the app's assets and stores it when the result is not null,
 * so later lookups of the same font skip the reload.
 */
package com.galtalor.homecontrol.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {

    public static final String FONT_GOTHAM_MEDIUM   = "fonts/Gotham-Medium-clean.ttf";
    
    private static HashMap<String, Typeface> mCache = new HashMap<>();

    private TypefaceCache() { }

    public static Typeface get(Context context, String fontName) {
        Typeface tf = mCache.get(fontName);
        if (tf == null) {
            tf = load(context, fontName);
            if (tf != null) {
                mCache.put(fontName, tf);
            }
        }
        return tf;
    }
    
    private static Typeface load(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), fontName);
    }

}
