/*
 * Turns a layout row into a checkable pay-type choice. init stores the row's check mark and makes
 * a tap anywhere on the row flip it. setChecked then reports the new state to the listener, with
 * this selector as the sender, and the tag lets one listener tell several rows apart. init must
 * run before setChecked or isChecked, because both read the check mark that init stores.
 */
package com.telralor.game.ui.user.seller.sellgoods;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.telralor.game.worker.R;

/**
 * A pay-type row that can be checked: a tap toggles it and tells the listener.
 */
public class PayTypeSelector {
    public interface SelectorListener {
        void onCheckedChanged(Object sender, boolean isSelected);
    }

    private CompoundButton check;
    private Object tag;
    private SelectorListener listener;

    /** check: the row's check mark, null for the one in the row (R.id.pay_type_cb). */
    public void init(View root, LinearLayout layout, CompoundButton check) {
        this.check = check != null ? check : (CompoundButton) layout.findViewById(R.id.pay_type_cb);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap always notifies, and it passes the state after the flip.
                setChecked(!isChecked(), true);
            }
        });
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setChecked(boolean checked, boolean notify) {
        check.setChecked(checked);
        if (notify && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return check.isChecked();
    }

    public void setListener(SelectorListener listener) {
        this.listener = listener;
    }
}
