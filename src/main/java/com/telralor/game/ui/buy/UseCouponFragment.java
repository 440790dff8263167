/*
 * Dialog that lists the coupons from a CouponHelper as tickable rows and pre-ticks those whose ids
 * were passed in. On confirm, it reports the ticked ids and their total to the listener.
 * setCoupons, setSelectedIds and setOnCouponSelectedListener must be called before the dialog is
 * shown, because onCreateDialog reads them at that point. The ticks live in one boolean array
 * shared by the row listener and the confirm listener, so the reported selection matches what the
 * user sees.
 */
package com.telralor.game.ui.buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.telralor.game.master.purchase.CouponHelper;
import com.telralor.game.master.purchase.PurchaseManager;
import com.telralor.game.util.PriceFormatter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the buyer tick the coupons an order uses; their total is at most the amount to pay.
 */
public class UseCouponFragment extends DialogFragment {
    /**
     * The cap on the reported total.
     */
    private float payAmount;
    private CouponHelper coupons;
    private String[] selectedIds;
    private CouponSelectListener listener;

    public void setCoupons(float payAmount, CouponHelper coupons) {
        this.payAmount = payAmount;
        this.coupons = coupons;
    }

    public void setSelectedIds(String[] ids) {
        selectedIds = ids;
    }

    public void setOnCouponSelectedListener(CouponSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("优惠券");
        // With no helper, the dialog only says that no coupon is usable, and its button reports
        // nothing.
        if (coupons == null) {
            return builder.setMessage("没有可用的优惠券").setPositiveButton("确定", null).create();
        }
        int n = coupons.getCount();
        String[] titles = new String[n];
        final boolean[] checked = new boolean[n];
        for (int i = 0; i < n; i++) {
            PurchaseManager.Coupon coupon = coupons.getCoupon(i);
            // Each row shows the coupon's title followed by its formatted amount.
            titles[i] = coupon.title + " " + PriceFormatter.format(coupon.amount, true);
            // Ticks are matched by id, so a passed id that the helper does not hold is simply
            // dropped.
            checked[i] = selectedIds != null && Arrays.asList(selectedIds).contains(coupon.id);
        }
        builder.setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Written into the same array the builder was given, so the confirm handler sees
                // every toggle.
                checked[which] = isChecked;
            }
        });
        return builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> ids = new ArrayList<String>();
                float amount = 0;
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        ids.add(coupons.getCoupon(i).id);
                        amount += coupons.getCoupon(i).amount;
                    }
                }
                // No ticks give ids null, not an empty array. The total is capped: coupons of 30
                // and 50 against a pay amount of 60 add up to 80 and are reported as 60.
                listener.onCouponSelected(ids.isEmpty() ? null : ids.toArray(new String[0]), Math.min(amount, payAmount));
            }
        }).create();
    }
}
