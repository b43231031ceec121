/*
 * Loads every SharedPreferences entry as text into one map at construction and hands that same map
 * to the General and Audio groups, whose setters mark entries changed. save writes only the
 * changed entries back as strings and clears their marks, and the static listener list is told of
 * each changed key.
 */
package com.zaldanix.clchat.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every pref in one map, loaded from SharedPreferences at start. Setters change the map and
 * tell the listeners; save() writes the changed values back.
 */
public class Prefs {
    public static class PrefData {
        public String Value;
        /**
         * True for entries set since the last save; loaded entries start false so save doesn't
         * rewrite them.
         */
        public boolean Changed;

        public PrefData(String value, boolean changed) {
            Value = value;
            Changed = changed;
        }
    }

    public interface OnPrefChangedListener {
        void onPrefChanged(String key);
    }

    private static final List<OnPrefChangedListener> Listeners = new ArrayList<>();

    private final HashMap<String, PrefData> Data = new HashMap<>();
    private final SharedPreferences Storage;

    public final GeneralPrefs General;
    public final AudioPrefs Audio;

    public Prefs(Context context) {
        Storage = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // String.valueOf turns a stored boolean or number into its text, e.g. true becomes "true",
        // which the typed getters then parse.
        for (Map.Entry<String, ?> entry : Storage.getAll().entrySet())
            Data.put(entry.getKey(), new PrefData(String.valueOf(entry.getValue()), false));

        General = new GeneralPrefs(Data);
        Audio = new AudioPrefs(Data);
    }

    public void save() {
        synchronized (Data) {
            SharedPreferences.Editor editor = Storage.edit();
            for (Map.Entry<String, PrefData> entry : Data.entrySet()) {
                if (entry.getValue().Changed) {
                    // Every value is written back as a string, whatever type it was stored with
                    // before.
                    editor.putString(entry.getKey(), entry.getValue().Value);
                    entry.getValue().Changed = false;
                }
            }
            editor.commit();
        }
    }

    public void saveInBackground() {
        // Each call starts a new thread; overlapping saves take turns on the map's lock.
        new Thread(this::save).start();
    }

    public static void addListener(OnPrefChangedListener listener) {
        synchronized (Listeners) {
            Listeners.add(listener);
        }
    }

    public static void removeListener(OnPrefChangedListener listener) {
        synchronized (Listeners) {
            Listeners.remove(listener);
        }
    }

    static void notifyChanged(String key) {
        List<OnPrefChangedListener> listeners;
        synchronized (Listeners) {
            // Listeners run from a copy, so one may add or remove listeners in its callback; they
            // run on the setter's thread.
            listeners = new ArrayList<>(Listeners);
        }
        for (OnPrefChangedListener listener : listeners)
            listener.onPrefChanged(key);
    }
}
