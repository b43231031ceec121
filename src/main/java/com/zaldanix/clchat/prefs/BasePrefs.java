/*
 * Turns each typed pref read and write into text kept in a map shared by every pref group, and can
 * also store a string AES-encrypted as Base64. Reads and writes lock the map itself, which
 * Prefs.save also locks, so a save never sees a half-done write. A write that changes the value
 * replaces the entry with one marked changed, then calls Prefs.notifyChanged after the lock is
 * released, so listeners run without holding the map.
 */
package com.zaldanix.clchat.prefs;

import com.zaldanix.clchat.helpers.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Typed reads and writes over the shared pref map. Values are kept as text, and a missing or null
 * value reads back as the default.
 */
public class BasePrefs {
    private static final String TAG = "BasePrefs";

    private final HashMap<String, Prefs.PrefData> Data;

    public BasePrefs(HashMap<String, Prefs.PrefData> prefs) {
        Data = prefs;
    }

    private String get(String name) {
        synchronized (Data) {
            Prefs.PrefData data = Data.get(name);
            return data != null ? data.Value : null;
        }
    }

    /**
     * Skips both the write and the notification when the new text equals the stored one, or when
     * clearing a key that has no entry. Any other call, including setting null over an existing
     * entry, stores a fresh entry marked changed.
     */
    private void set(String name, String value) {
        synchronized (Data) {
            Prefs.PrefData data = Data.get(name);
            if (data != null && value != null && value.equals(data.Value))
                return;
            if (data == null && value == null)
                return;
            Data.put(name, new Prefs.PrefData(value, true));
        }
        Prefs.notifyChanged(name);
    }

    protected boolean getPrefBool(String name, boolean defaultValue) {
        String value = get(name);
        // Any text other than "true" in any case reads as false, not as the default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    protected long getPrefLong(String name, long defaultValue) {
        try {
            String value = get(name);
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected double getPrefDouble(String name, double defaultValue) {
        try {
            String value = get(name);
            return value != null ? Double.parseDouble(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected String getPrefStr(String name, String defaultValue) {
        String value = get(name);
        return value != null ? value : defaultValue;
    }

    protected String getPrefStrEncrypted(String name, String defaultValue) {
        String value = get(name);
        if (value == null)
            return defaultValue;

        try {
            byte[] data = Base64.getDecoder().decode(value);
            // The stored bytes are the 16-byte IV followed by the ciphertext; any decoding or
            // decryption failure is logged and the default returned.
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "getPrefStrEncrypted(" + name + ")", e);
        }
        return defaultValue;
    }

    protected void setPref(String name, boolean value) {
        set(name, Boolean.toString(value));
    }

    protected void setPref(String name, long value) {
        set(name, Long.toString(value));
    }

    protected void setPref(String name, double value) {
        set(name, Double.toString(value));
    }

    protected void setPref(String name, String value) {
        set(name, value);
    }

    protected void setPrefEncrypted(String name, String value) {
        if (value == null) {
            set(name, null);
            return;
        }

        try {
            byte[] iv = new byte[16];
            // A new random IV each time makes the stored text differ even for the same value, so
            // set never skips it and every call marks the key changed and notifies.
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOf(iv, 16 + encrypted.length);
            System.arraycopy(encrypted, 0, data, 16, encrypted.length);
            set(name, Base64.getEncoder().encodeToString(data));
        } catch (Exception e) {
            // On failure the old stored value is left as it was.
            Log.e(TAG, "setPrefEncrypted(" + name + ")", e);
        }
    }

    private static Cipher getCipher(int mode, byte[] iv) throws Exception {
        // The AES-128 key is the first 16 bytes of the SHA-256 of this class's full name, so
        // moving or renaming the class makes earlier encrypted values read back as their defaults.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(BasePrefs.class.getName().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
