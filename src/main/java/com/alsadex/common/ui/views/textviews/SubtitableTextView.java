/*
 * Builds a two-part styled text: the title in its own colour, then on a new line the date range,
 * smaller and in the subtitle colour.
 */
package com.alsadex.common.ui.views.textviews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alsadex.utils.ColorUtils;

/**
 * A title in its own colour with a smaller second line (the date range) in the subtitle colour.
 * Colours that are empty or do not parse keep the view's text colour.
 */
public class SubtitableTextView extends TextView {

    public SubtitableTextView(Context context) {
        super(context);
    }

    public SubtitableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(CharSequence title, String titleColor, String subtitleColor, String dateRange) {
        int defaultColor = getCurrentTextColor();
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
            text.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(titleColor, defaultColor)), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(dateRange)) {
            // The line break is only added after a title, so a date range on its own starts at
            // index 0 and there is no empty first line.
            if (text.length() > 0) {
                text.append('\n');
            }
            int start = text.length();
            text.append(dateRange);
            text.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(subtitleColor, defaultColor)), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Example: title "Expo" and range "3-5 May" give "Expo\n3-5 May". The title colour
            // covers 0 to 4, and the subtitle colour and 0.85 size cover 5 to 12.
            text.setSpan(new RelativeSizeSpan(0.85f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // When both parts are empty, this clears the view's text.
        setText(text);
    }
}
