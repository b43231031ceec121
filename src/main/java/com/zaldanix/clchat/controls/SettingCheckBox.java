/*
 * Settings row that reads android:text from its XML attributes, inflates settingcheckbox into
 * itself and shows that text as the label. The check state and the listener pass straight to the
 * inner CheckBox, which is looked up by id on each call.
 */
package com.zaldanix.clchat.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanix.clchat.R;

/**
 * Labelled check box. Tapping the row toggles the box.
 */
public class SettingCheckBox extends LinearLayout {
    public SettingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingCheckBox, 0, 0);
        String label = a.getString(R.styleable.SettingCheckBox_android_text);
        // The label is read before recycle, since the TypedArray must not be used after it is
        // recycled.
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.settingcheckbox, this, true);
        getLabelView().setText(label);
        // The toggle goes through the CheckBox, so a listener set with setOnCheckedChangeListener
        // also fires for taps on the row.
        setOnClickListener(v -> getCheckBox().toggle());
    }

    private CheckBox getCheckBox() {
        return findViewById(R.id.checkBoxSettingValue);
    }

    private TextView getLabelView() {
        return findViewById(R.id.textViewSettingName);
    }

    public boolean isChecked() {
        return getCheckBox().isChecked();
    }

    public void setChecked(boolean checked) {
        getCheckBox().setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        getCheckBox().setOnCheckedChangeListener(listener);
    }
}
