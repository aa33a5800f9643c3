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
	public static String getSharedPref(Context ct, String string){
		// A stored empty string cannot be told apart from a missing key. Use hasSharedPref when
		// that matters.
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getString(string, "");
	}

	/**
	 * @return String ou defaultValue si la variable n'existe pas
	 */
	public static String getSharedPref(Context ct, String string, String defaultValue){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getString(string, defaultValue);
	}
	
	/**
	 * @return boolean ou false si la variable n'existe pas
	 */
	public static boolean getBoolSharedPref(Context ct, String string){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getBoolean(string, false);
	}

	/**
	 * @return boolean ou defaultValue si la variable n'existe pas
	 */
	public static boolean getBoolSharedPref(Context ct, String string, boolean defaultValue){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getBoolean(string, defaultValue);
	}
	
	/**
	 * @return int ou 0 si la variable n'existe pas
	 */
	public static int getIntSharedPref(Context ct, String string){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getInt(string, 0);
	}

	/**
	 * @param string
	 *            - name of the pref
	 * @param defaultValue
	 *            - default value
	 * @return int ou defaultValue si la variable n'existe pas
	 */
	public static int getIntSharedPref(Context ct, String string, int defaultValue){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.getInt(string, defaultValue);
	}

	/**
	 * @param string
	 *            - name of the pref
	 * @return true if the preference exists, false otherwise
	 */
	public static boolean hasSharedPref(Context ct, String string){
		SharedPreferences pref = getSharedPreferences(ct);
		return pref.contains(string);
	}

	public static void setSharedPref(Context ct, String string,String value){
		SharedPreferences pref = getSharedPreferences(ct);
		SharedPreferences.Editor editor = pref.edit();
		// commit() writes synchronously on the calling thread, and its success result is ignored.
		editor.putString(string, value).commit();
	}
	
	public static void setIntSharedPref(Context ct, String string, int value) {
		SharedPreferences pref = getSharedPreferences(ct);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(string, value).commit();
	}
	
	public static void setBoolSharedPref(Context ct, String string, boolean value) {
		SharedPreferences pref = getSharedPreferences(ct);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(string, value).commit();
	}
	
	/**
	 * Removing a key that is absent is a no-op, and the commit still runs.
	 */
	public static void rmSharedPref(Context ct, String string){
		SharedPreferences pref = getSharedPreferences(ct);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(string).commit();
	}


	private static SharedPreferences getSharedPreferences(android.content.Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
}
