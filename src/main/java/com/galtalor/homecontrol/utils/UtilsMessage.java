/*
 * Shows short Crouton banners on an activity in three styles: confirm, info, and alert for errors.
 * The resource-id overloads resolve the text, with optional format arguments, and pass it to the
 * String overload, which hands it to show.
 */
package com.galtalor.homecontrol.utils;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class UtilsMessage {

	public static void showConfirm(Activity activity, int strd){
		// A null activity is skipped before getString, which needs a live activity; callbacks from
		// detached fragments can pass null here.
		if (activity != null) {
	        showConfirm(activity, activity.getString(strd));
		}
	}

	public static void showConfirm(Activity activity, int strd, Object... args){
		if(activity != null){
			showConfirm(activity, activity.getString(strd, args));
		}
	}

	public static void showConfirm(Activity activity, String str) {
        show(activity, str, Style.CONFIRM);
	}

	public static void showInfo(Activity activity, int strd){
		if(activity != null){
			showInfo(activity, activity.getString(strd));
		}
	}

	public static void showInfo(Activity activity, int strd, Object... args){
		if(activity != null){
			showInfo(activity, activity.getString(strd, args));
		}
	}

	public static void showInfo(Activity activity, String str) {
        show(activity, str, Style.INFO);
	}

	public static void showError(Activity activity, int strd){
        if (activity != null) {
		    showError(activity, activity.getString(strd));
        }
	}

	public static void showError(Activity activity, int strd, Object... args) {
		if (activity != null) {
			showError(activity, activity.getString(strd, args));
		}
	}

    /**
     * Also drops a null string, while the other String overloads rely on the same check inside
     * show.
     */
    public static void showError(Activity activity, String str) {
        if (activity != null && str != null) {
            show(activity, str, Style.ALERT);
        }
    }
	private static void show(Activity activity, String str, Style style) {
        if (activity != null && str != null) {
            // Clearing first leaves only the newest banner on this activity, so quick successive
            // messages replace each other instead of queuing.
            Crouton.clearCroutonsForActivity(activity);
            Crouton.makeText(activity, str, style).show();
        }
    }
}
