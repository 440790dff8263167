/*
 * Fills the trade-place and trade-time rows of an order page. bindTradePlace decides whether to
 * show the place from the sale type, state and role. It then looks the place up through the game
 * config, the goods spec and the product's server key. It always ends by calling bindTradeTime,
 * which shows either the remaining payment time or the trade time depending on state, and leaves
 * the time row untouched in other states.
 */
package com.telralor.game.ui.user.order;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.util.AppInfo;
import com.telralor.game.master.KeyValueStore;
import com.telralor.game.master.games.config.GameCategoryUtils;
import com.telralor.game.master.product.info.ProductInfo;
import com.telralor.game.worker.R;

public class OrderTradeBinder {

	// 普通销售且订单状态为1时显示交易地点，兼职卖家不显示
	public static void bindTradePlace(OrderDetail.OrderRole role, View pageView, OrderDetail orderDetail) {
		// Stays false for any other sale type or state, or for any failed lookup, so the layout is
		// hidden in those cases.
		boolean placeShown = false;
		LinearLayout layout = (LinearLayout) pageView.findViewById(R.id.order_trade_place_ll);

		if (orderDetail.saleType == ProductInfo.SaleType.SaleType_Normal
				&& orderDetail.orderState == 1) {

			// do/while(false) lets each failed lookup break straight to hiding the layout.
			// placeShown becomes true only after every lookup succeeds.
			do {
				// A part-time seller never sees the place; any role other than seller still does.
				if (role == OrderDetail.OrderRole.EnOrderRole_Seller && orderDetail.partTime == 1) {
					// 兼职
					break;
				}

				GameCategoryUtils game = GameApp.getGameConfigs(null).get(orderDetail.product.gameId);
				if (game == null) {
					break;
				}

				GameCategoryUtils.GoodsSpec goodsInfo = game.getGoodsSpec();
				if (goodsInfo == null)
					break;

				KeyValueStore placeInfo = goodsInfo.findEntry(orderDetail.product.serverKey);
				if (placeInfo == null) {
					break;
				}

				{
					TextView cityView = (TextView) layout.findViewById(R.id.trade_place_zhucheng);
					cityView.setText(placeInfo.getString("city", ""));

					String region = placeInfo.getString("region", ""); // 大区
					View viewRegion = (TextView) layout.findViewById(R.id.trade_place_region);
					// With an empty region the whole region row is hidden; that row is found from
					// pageView rather than from layout.
					if (!region.equals("")) {
						((TextView) viewRegion).setText(placeInfo.getString("region", ""));
					} else {
						viewRegion = (LinearLayout) pageView.findViewById(R.id.trade_place_region_ll);
						viewRegion.setVisibility(View.GONE);
					}

					TextView viewDetailed = (TextView) layout.findViewById(R.id.trade_place_detailed);
					viewDetailed.setText(placeInfo.getString("address", ""));
				}
				placeShown = true;
			} while (false);

		}

		layout.setVisibility(placeShown ? View.VISIBLE : View.GONE);

		// Called on every path, so one call to bindTradePlace fills both rows.
		bindTradeTime(role, pageView, orderDetail);
	}

	static void bindTradeTime(OrderDetail.OrderRole role, View pageView, OrderDetail orderDetail) {
		// 未支付订单和进行中的普通订单显示不同的时间信息
		if (orderDetail.orderState == 0) {
			LinearLayout layout = (LinearLayout) pageView.findViewById(R.id.orderdetail_time_ll);
			layout.setVisibility(View.VISIBLE);

			TextView textTip = (TextView) pageView.findViewById(R.id.orderdetail_time_tip_tv);
			textTip.setText("剩余支付时间");

			// 未支付的需要显示剩余支付时间
			TextView viewTime = (TextView) pageView.findViewById(R.id.orderdetail_time_tv);
			// A zero or negative remaining time shows the overdue text instead of a formatted
			// value.
			if (orderDetail.payRemainTime > 0) {
				viewTime.setText(AppInfo.formatTime(orderDetail.payRemainTime));
			} else {
				viewTime.setText("超过支付时间");
			}
		} else if (orderDetail.orderState == 1
				&& orderDetail.saleType == ProductInfo.SaleType.SaleType_Normal) {
			LinearLayout layout = (LinearLayout) pageView.findViewById(R.id.orderdetail_time_ll);
			layout.setVisibility(View.VISIBLE);

			TextView textTip = (TextView) pageView.findViewById(R.id.orderdetail_time_tip_tv);
			textTip.setText("交易时间");

			// 显示交易时间
			TextView viewTime = (TextView) pageView.findViewById(R.id.orderdetail_time_tv);
			// Trade-time strings under 20 characters get 20 px of right padding and end gravity;
			// longer ones keep the layout's settings.
			if (orderDetail.tradeTime.length() < 20) {
				viewTime.setPadding(0, 0, 20, 0);
				viewTime.setGravity(Gravity.END);
			}
			viewTime.setText(orderDetail.tradeTime);
		}
	}

}
