/*
 * Settings row that inflates settingclickable into itself, shows the android:text attribute as its
 * name and shows a value set later through setValue.
 */
package com.zaldanix.clchat.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanix.clchat.R;

/**
 * Labelled row with a value text; the caller sets the click listener on the row.
 */
public class SettingClickable extends LinearLayout {
    public SettingClickable(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingClickable, 0, 0);
        String label = a.getString(R.styleable.SettingClickable_android_text);
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.settingclickable, this, true);
        ((TextView) findViewById(R.id.textViewSettingName)).setText(label);
        // The whole row takes taps; the caller's click listener is set on this view, not on the
        // inner texts.
        setClickable(true);
    }

    public void setValue(String value) {
        ((TextView) findViewById(R.id.textViewSettingValue)).setText(value);
    }
}
