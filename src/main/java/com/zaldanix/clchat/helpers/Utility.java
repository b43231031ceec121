package com.zaldanix.clchat.helpers;

import java.util.Locale;

public class Utility {
    /**
     * Fills the positional arguments %1$s, %2$s ... of a string resource.
     */
    public static String getString(String format, String... args) {
        return String.format(Locale.getDefault(), format, (Object[]) args);
    }

    public static boolean isNullOrWhiteSpace(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * True when the heard text is a part of the spoken text (or the other way round), in whole
     * words, ignoring case, punctuation and spacing. An empty text never matches.
     */
    public static boolean isTextPartialSame(String spoken, String heard) {
        String a = normalize(spoken);
        String b = normalize(heard);
        if (a.length() == 0 || b.length() == 0)
            return false;

        a = " " + a + " ";
        b = " " + b + " ";
        return a.contains(b) || b.contains(a);
    }

    private static String normalize(String text) {
        if (text == null)
            return "";

        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
