/*
 * Builds the role name and formatted region text that an order card shows from a CharacterInfo.
 */
package com.telralor.game.ui.user.order;

import com.telralor.game.master.region.GameRegionFormatter;
import com.telralor.game.master.user.RoleManager.CharacterInfo;

/**
 * A role as an order card shows it: its name and where it plays.
 */
public class OrderCardInfo {
    /**
     * Both fields start as "", so a card not built through from still has non-null text.
     */
    public String name = "";
    public String region = "";

    public static OrderCardInfo from(CharacterInfo role) {
        OrderCardInfo card = new OrderCardInfo();
        card.name = role.roleName;
        // GameRegionFormatter turns gameId, server and region into the display text, in that
        // argument order.
        card.region = GameRegionFormatter.formatRegion(role.gameId, role.server, role.region);
        return card;
    }
}
