/*
 * Places one drawable resource at a TextView's right at its own size; passing 0 removes it.
 */
package com.telralor.game.ui.main;

import android.widget.TextView;

/**
 * Icons beside texts.
 */
public class DrawableHelper {

    /** Puts the drawable at the text's right. */
    public static void setIcon(TextView view, int drawableRes) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }
}
