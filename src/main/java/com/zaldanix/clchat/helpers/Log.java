package com.zaldanix.clchat.helpers;

import com.zaldanix.clchat.App;

/**
 * Wraps android.util.Log so that GeneralPrefs.getLogging() can turn logging off. Before the
 * prefs are loaded, logging is on.
 */
public class Log {
    private static boolean isEnabled() {
        return App.Prefs == null || App.Prefs.General.getLogging();
    }

    public static void d(String tag, String msg) {
        if (isEnabled())
            android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isEnabled())
            android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isEnabled())
            android.util.Log.e(tag, msg, tr);
    }
}
