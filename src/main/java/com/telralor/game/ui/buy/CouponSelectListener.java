/*
 * Called from UseCouponFragment's confirm button with the ticked coupon ids and their summed
 * amount, capped at the pay amount.
 */
package com.telralor.game.ui.buy;

/**
 * Hears the coupons chosen in UseCouponFragment (ids null: none) and their total amount.
 */
public interface CouponSelectListener {
    void onCouponSelected(String[] ids, float amount);
}
