/*
 * Colors the first match of a substring inside a TextView's text and leaves the rest plain.
 */
package com.telralor.game.ui.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextViewUtil {
    /** Shows text with the first occurrence of highlight in color. */
    public static void setHighlightText(TextView view, String text, String highlight, int color) {
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(highlight);
        // An empty highlight would match at 0 with zero length, so it is skipped, and no match
        // leaves the text uncolored. Example: text "共3单" with highlight "3" colors index 1 up to
        // 2.
        if (start >= 0 && highlight.length() > 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
    }
}
