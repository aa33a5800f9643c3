package com.galtalor.homecontrol.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * All helpers use the context's default SharedPreferences, so every key here shares that one file.
 */
public class SharedPrefUtils {
	
	// Constante
	public static final String ACCOUNT_JSON = "ACCOUNT_JSON";
	public static final String STATE_SITE_POSITION = "selected_site_position";
	public static final String SITE_ARCSOFT_TOKEN = "selected_site_arcsoft_token";
	public static final String SITE_BUZZSITE = "selected_site_buzzsite";
	public static final String PREF_LOCK_CODE = "galtalor_code";

	/**
	 * @return String ou "" si la variable n'existe pas
	 */
	public static String getSharedPref(Context ct, String key){
		// A stored empty string cannot be told apart from a missing key. Use hasSharedPref when
		// that matters.
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getString(key, "");
	}

	/**
	 * @return String ou defaultValue si la variable n'existe pas
	 */
	public static String getSharedPref(Context ct, String key, String defaultValue){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getString(key, defaultValue);
	}
	
	/**
	 * @return boolean ou false si la variable n'existe pas
	 */
	public static boolean getBoolSharedPref(Context ct, String key){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getBoolean(key, false);
	}

	/**
	 * @return boolean ou defaultValue si la variable n'existe pas
	 */
	public static boolean getBoolSharedPref(Context ct, String key, boolean defaultValue){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getBoolean(key, defaultValue);
	}
	
	/**
	 * @return int ou 0 si la variable n'existe pas
	 */
	public static int getIntSharedPref(Context ct, String key){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getInt(key, 0);
	}

	/**
	 * @param key
	 *            - name of the pref
	 * @param defaultValue
	 *            - default value
	 * @return int ou defaultValue si la variable n'existe pas
	 */
	public static int getIntSharedPref(Context ct, String key, int defaultValue){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getInt(key, defaultValue);
	}

	/**
	 * @param key
	 *            - name of the pref
	 * @return true if the preference exists, false otherwise
	 */
	public static boolean hasSharedPref(Context ct, String key){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.contains(key);
	}

	public static void setSharedPref(Context ct, String key,String value){
		SharedPreferences pref = getSharedPreferences(ct);
		SharedPreferences.Editor editor = pref.edit();
		// commit() writes synchronously on the calling thread, and its success result is ignored.
		editor.putString(key, value).commit();
	}
	
	public static void setIntSharedPref(Context ct, String key, int value) {
		SharedPreferences pref = getSharedPreferences(ct);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value).commit();
	}
	
	public static void setBoolSharedPref(Context ct, String key, boolean value) {
		SharedPreferences pref = getSharedPreferences(ct);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value).commit();
	}
	
	/**
	 * Removing a key that is absent is a no-op, and the commit still runs.
	 */
	public static void rmSharedPref(Context ct, String key){
		SharedPreferences pref = getSharedPreferences(ct);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key).commit();
	}


	private static SharedPreferences getSharedPreferences(android.content.Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
}
