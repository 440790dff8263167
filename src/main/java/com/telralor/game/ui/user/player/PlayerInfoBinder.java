/*
 * Sets the player_role text from the given order card, or a hint asking the user to create a role
 * first.
 */
package com.telralor.game.ui.user.player;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.master.product.info.ProductInfo;
import com.telralor.game.ui.user.order.OrderCardInfo;
import com.telralor.game.worker.R;

/**
 * Shows the buyer's role on a buy screen.
 */
public class PlayerInfoBinder {

    /** The role's name and region in the screen's player_role view; no role, a hint. */
    public static void bind(Fragment fragment, View root, ProductInfo product, OrderCardInfo card) {
        TextView roleView = (TextView) root.findViewById(R.id.player_role);
        // Name and region are joined by one space; for example, name "剑客" and region "一区" give "剑客
        // 一区".
        roleView.setText(card == null ? "请先创建角色信息" : card.name + " " + card.region);
    }
}
