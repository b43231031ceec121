/*
 * Compound setting row with a label and a spinner inflated from the settingspinner layout, filled
 * with BaseOption items that ArrayAdapter renders through toString. Selection events are forwarded
 * to a listener the caller registers. The first event after construction is dropped if no ID was
 * set through setOptionByID or if it selects that ID, so the programmatic initial selection does
 * not reach the listener.
 */
package com.zaldanix.clchat.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.BaseOption;

import java.util.ArrayList;
import java.util.List;

public class SettingSpinner extends LinearLayout {
    private static final String TAG = "SettingSpinner";

    /**
     * Caller's listener, which receives events only after the one-shot suppression below.
     */
    private AdapterView.OnItemSelectedListener OnItemSelectedListener = null;

    public SettingSpinner(Context context) {
        super(context);
        initialize(context, null, 0,0);
    }

    public SettingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0, 0);
    }

    public SettingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr, 0);
    }

    public SettingSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be created from XML with attributes: without attrs nothing is inflated, so getSpinner()
     * and getLabelView() find no views.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if(attrs == null)
            return;

        String label = null;
        if(attrs != null) {
            // The label comes from android:text, and the TypedArray is recycled before inflating.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SettingSpinner, defStyleAttr, defStyleRes);
            label = a.getString(R.styleable.SettingSpinner_android_text);
            a.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.settingspinner, this, true);

        setLabel(label);

        getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // One-shot filter: e.g. after setOptionByID(7), the spinner's own event for ID 7
                // is dropped, but a first pick of ID 3 is delivered. The flag is cleared either
                // way, so at most one event is suppressed.
                boolean bIgnore = IgnoreFirstChange && (IgnoreFirstChangeID == 0 || IgnoreFirstChangeID == getSelectedLong());
                IgnoreFirstChange = false;
                if(bIgnore)
                    return;

                if(OnItemSelectedListener != null)
                    OnItemSelectedListener.onItemSelected(parent,view,position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                boolean bIgnore = IgnoreFirstChange && (IgnoreFirstChangeID == 0 || IgnoreFirstChangeID == getSelectedLong());
                IgnoreFirstChange = false;
                if(bIgnore)
                    return;

                if(OnItemSelectedListener != null)
                    OnItemSelectedListener.onNothingSelected(parent);
            }
        });
    }

    private boolean IgnoreFirstChange = true;
    private long IgnoreFirstChangeID = 0;

    private AppCompatSpinner getSpinner() {
        return findViewById(R.id.spinnerSettingValue);
    }

    private TextView getLabelView() {
        return findViewById(R.id.textViewSettingName);
    }

    public void setLabel(String label) {
        getLabelView().setText(label);
    }

    public String getLabel() {
        return getLabelView().getText().toString();
    }

    /**
     * Copies the list, so later changes to the caller's list do not affect the spinner. It
     * replaces any earlier adapter, and null leaves the spinner unchanged.
     */
    public void setOptions(List<BaseOption> options) {
        if(options != null) {
            ArrayAdapter<BaseOption> adapter = new ArrayAdapter<BaseOption>(getContext(), android.R.layout.simple_spinner_item, new ArrayList<BaseOption>(options));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            getSpinner().setAdapter(adapter);
        }
    }

    /**
     * Lazily creates an empty adapter. An adapter already present must be an ArrayAdapter of
     * BaseOption, as setOptions installs.
     */
    public void addOption(BaseOption option) {
        ArrayAdapter<BaseOption> adapter = (ArrayAdapter<BaseOption>)getSpinner().getAdapter();
        if(adapter == null) {
            adapter = new ArrayAdapter<BaseOption>(getContext(),android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            getSpinner().setAdapter(adapter);
        }

        adapter.add(option);

    }

    /**
     * The ID is stored before selecting, so the first selection event can be matched and dropped.
     * The first item with that ID wins, and with no match the selection stays unchanged.
     */
    public void setOptionByID(long value) {
        IgnoreFirstChangeID = value;

        Spinner v = getSpinner();
        int spinnerCount = v.getCount();
        for (int i = 0; i < spinnerCount; i++) {
            BaseOption option = (BaseOption)v.getItemAtPosition(i);
            if(option.ID == value) {
                v.setSelection(i);
                break;
            }
        }
    }

    /**
     * Returns false when the tag is null or no option's Tag equals it, and the selection stays
     * unchanged.
     */
    public boolean setOptionByTag(Object tag) {
        boolean result = false;
        Spinner v = getSpinner();
        int spinnerCount = v.getCount();
        for (int i = 0; i < spinnerCount; i++) {
            BaseOption option = (BaseOption)v.getItemAtPosition(i);
            if(option.Tag != null && tag != null && tag.equals(option.Tag)) {
                v.setSelection(i);
                result = true;
                break;
            }
        }

        return result;
    }

    public BaseOption getSelected() {
        return (BaseOption)getSpinner().getSelectedItem();
    }

    /**
     * Returns 0 when nothing is selected, the same value the suppression filter treats as no ID
     * set.
     */
    public long getSelectedLong() {
        BaseOption option = getSelected();
        if(option != null)
            return option.ID;
        return 0;
    }

    public Object getSelectedTag() {
        BaseOption option = getSelected();
        // With nothing selected, this returns the boxed Integer 0, not null.
        return option != null ? option.Tag : 0;
    }

    public int getCount() {
        return getSpinner().getCount();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.OnItemSelectedListener = listener;
    }
}
