/*
 * Application class that builds the shared Prefs and DB once per process, before any activity
 * starts, and keeps them in static fields that the rest of the app reads as App.Prefs and App.DB.
 * onCreate also counts launches, records the first and last launch times and saves the prefs at
 * once. The static helpers copy text to the clipboard, build the store page intent and format
 * dates.
 */
package com.zaldanix.clchat;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaldanix.clchat.chatgpt.Gemini;
import com.zaldanix.clchat.database.DB;
import com.zaldanix.clchat.prefs.Prefs;

import java.text.DateFormat;

public class App extends Application {
    public static Prefs Prefs = null;
    public static DB DB = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Prefs = new Prefs(this);
        DB = new DB(this);
        Gemini.initialize(this);

        long lNow = System.currentTimeMillis();
        Prefs.General.setLaunchCount(Prefs.General.getLaunchCount() + 1);
        // The first launch time is set only while it is still 0, so it keeps the first start's
        // time; the count and the last launch time change on every start.
        if (Prefs.General.getInitialLaunchTime() == 0)
            Prefs.General.setInitialLaunchTime(lNow);
        Prefs.General.setLastLaunchTime(lNow);
        Prefs.save();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
    }

    public static Intent getAppStoreIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /**
     * Short date and time in the locale of the context's configuration.
     */
    public static DateFormat getDateTimeFormatCL(Context context) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, context.getResources().getConfiguration().getLocales().get(0));
    }

    public static String getSupportEmail() {
        return "support@zaldanix.com";
    }
}
