/*
 * Static logging entry points d, e and i that accept any objects, plus a shared tag and a level
 * constant.
 */
package com.galtalor.homecontrol.utils;

public class Logger {

    public static final String TAG = "GaltaLor";

    public static final int level = 7;

    public static void d(Object... s) {
    }

    public static void e(Object... s) {
    }

    public static void i(Object... s) {
    }
}
