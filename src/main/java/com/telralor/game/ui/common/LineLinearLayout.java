/*
 * A LinearLayout with no behavior of its own; its two constructors cover creation from code and
 * inflation from XML.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of a menu page.
 */
public class LineLinearLayout extends LinearLayout {

    public LineLinearLayout(Context context) {
        super(context);
    }

    /**
     * Used by layout inflation, which passes the XML attributes.
     */
    public LineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
