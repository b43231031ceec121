package com.zaldanix.clchat.helpers;

import android.util.TypedValue;
import android.widget.TextView;

public class FontScaleHelper {
    /**
     * Scales the view's current text size by percent, 100 = normal. Call it once per view.
     */
    public static void scaleFont(TextView textView, int percent) {
        if (percent > 0 && percent != 100)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * percent / 100f);
    }
}
