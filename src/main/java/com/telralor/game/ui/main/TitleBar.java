package com.telralor.game.ui.main;

import android.app.Activity;

/**
 * The host activity's title bar, as the pay screens name it (see LoadingDialog).
 */
public class TitleBar extends LoadingDialog {
    public TitleBar(Activity activity) {
        super(activity);
    }
}
