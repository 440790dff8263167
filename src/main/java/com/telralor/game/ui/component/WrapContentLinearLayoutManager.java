/*
 * A LinearLayoutManager that adds nothing; its constructor passes the orientation and the reverse
 * flag straight through.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The list layout of the record pages.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
