/*
 * Checks the order-detail parts one at a time, on a plain activity and an inflated
 * order_detail_fgt page: the action popup, the buyer and seller action lists, the three-slot
 * button bar, and the notice and trade binders. order builds an OrderDetail from just a state and
 * a sale type. Each test sets the few fields a rule reads, calls the static builder or binder, and
 * reads back visibility and text. Action lists are compared as ordered lists, so order matters as
 * much as content.
 */
package com.telralor.game.ui.user.order;

import static com.telralor.game.ui.user.order.OrderActionPopup.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.BackendTest;
import com.telralor.game.GameApp;
import com.telralor.game.master.notice.NoticeInfo;
import com.telralor.game.master.product.info.ProductInfo.SaleType;
import com.telralor.game.ui.user.order.OrderDetail.OrderIdentity;
import com.telralor.game.ui.user.order.OrderDetail.OrderRole;
import com.telralor.game.worker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class OrderPartsTest extends BackendTest
{
	/**
	 * JUnit creates a new instance for each test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** The order-detail page, as a detail screen inflates it. */
	private View page() {
		// Inflated without a parent. Only the popup test puts it on screen; the others read views
		// straight from it.
		return LayoutInflater.from(activity).inflate(R.layout.order_detail_fgt, null);
	}

	private static OrderDetail order(int state, SaleType saleType) {
		OrderDetail order = new OrderDetail();
		order.orderState = state;
		order.saleType = saleType;
		return order;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static boolean shown(View page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void popupListsActionsAndHandsTapToListener() {
		View page = page();
		activity.setContentView(page);
		final List<Object> picked = new ArrayList<Object>();
		// The listener receives the tapped title and position, and both are recorded to check what
		// reaches it.
		OrderActionPopup.show(activity, page, buildSellerActions(order(1, SaleType.SaleType_DD)),
				(title, position) -> { picked.add(title); picked.add(position); });

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.right_menu_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 of the two seller actions for a state-1 DD order is MSG_TO_SELLER, and the
		// tap also dismisses the popup.
		list.performItemClick(null, 1, 0);
		assertEquals(asList(MSG_TO_SELLER, 1), picked);
		assertFalse(popup.isShowing());
	}

	@Test
	public void buyerActionsFollowStateIdentityAndSubcontracting() {
		// Subcontracting is switched on in the shared user info for the first cases.
		GameApp.getUserManager(null).getUserInfo().subcontractEnabled = true;
		OrderDetail order = order(1, SaleType.SaleType_DD);
		// When the user isn't the owner, deliver-to-other is offered between the message and the
		// refund.
		assertEquals(asList(MSG_TO_BUYER, DELIVER_TO_OTHER, REFUND), buildBuyerActions("me", order));
		order.ownerAccount = "me";
		order.apiOrder = true;
		// As owner of an API order, deliver-to-other is dropped.
		assertEquals(asList(MSG_TO_BUYER, REFUND), buildBuyerActions("me", order));
		order.identity = OrderIdentity.EnIdentity_Owner_Subcontract;
		order.subcontractor = "helper";
		// With a subcontractor set, the owner gets CANCEL_DELIVER in that slot; partTime 1 removes
		// it again.
		assertEquals(asList(MSG_TO_BUYER, CANCEL_DELIVER, REFUND), buildBuyerActions("me", order));
		order.partTime = 1;
		assertEquals(asList(MSG_TO_BUYER, REFUND), buildBuyerActions("me", order));
		// Set back to false, so the cases below run with subcontracting off.
		GameApp.getUserManager(null).getUserInfo().subcontractEnabled = false;

		assertEquals(asList(MSG_TO_BUYER, REFUND), buildBuyerActions("me", order(0, SaleType.SaleType_DD)));
		// State 0 offers message and refund, 99 only the message, 3 nothing at all.
		assertEquals(asList(MSG_TO_BUYER), buildBuyerActions("me", order(99, SaleType.SaleType_DD)));
		assertEquals(asList(), buildBuyerActions("me", order(3, SaleType.SaleType_DD)));

		order = order(1, SaleType.SaleType_DD);
		order.identity = OrderIdentity.EnIdentity_Subcontract_Personal_Deal;
		assertEquals(asList(MSG_TO_BUYER), buildBuyerActions("me", order));
		// deliverStatus 2 with deliverIdentity 1 removes even the message.
		order.deliverStatus = 2;
		order.deliverIdentity = 1;
		assertEquals(asList(), buildBuyerActions("me", order));
	}

	@Test
	public void sellerActionsFollowState() {
		assertEquals(asList(DELETE_ORDER), buildSellerActions(order(0, SaleType.SaleType_Normal)));
		assertEquals(asList(REWARD), buildSellerActions(order(3, SaleType.SaleType_Normal)));
	}

	/** Visibility of button, gap, button, gap, button. */
	private static String bar(View page) {
		String s = "";
		for (int id : new int[] {R.id.order_btn0, R.id.btn_gap0, R.id.order_btn1, R.id.btn_gap1, R.id.order_btn2}) {
			s += shown(page, id) ? "x" : ".";
		}
		return s;
	}

	@Test
	public void buttonBarShowsGapsOnlyBetweenShownButtons() {
		LinearLayout page = (LinearLayout) page();
		OrderButtonBar buttons = new OrderButtonBar();
		buttons.showButton(page, "A", null);
		// The first button shows with no gap; each later button also shows the gap before it.
		assertEquals("x....", bar(page));
		buttons.showButton(page, "B", null);
		assertEquals("xxx..", bar(page));
		buttons.showButton(page, "C", null);
		buttons.showButton(page, "D", null);
		// There are only three slots, so D is dropped and C keeps the last one.
		assertEquals("xxxxx", bar(page));
		assertEquals("C", text(page, R.id.order_btn2));
		buttons.hideButton(page, R.id.order_btn2);
		// Hiding the last button also hides the gap before it, and reset hides all five views.
		assertEquals("xxx..", bar(page));
		buttons.reset(page);
		assertEquals(".....", bar(page));
	}

	@Test
	public void noticeSectionsShowOnlyWhenNotEmpty() {
		View page = page();
		OrderDetail order = order(1, SaleType.SaleType_DD);
		order.promise = "包上分";
		// Only the promise is set, so the requirement section stays hidden.
		OrderNoticeBinder.bindOrderNotice(page, order);
		assertTrue(shown(page, R.id.order_promise_ll));
		assertEquals("包上分", text(page, R.id.order_promise_tv));
		assertFalse(shown(page, R.id.order_require_ll));

		page = page();
		NoticeInfo notice = new NoticeInfo();
		notice.requirement = "提供账号";
		// The product notice fills the same views; here only the requirement is set, so the
		// promise section stays hidden.
		OrderNoticeBinder.bindProductNotice(page, notice);
		assertFalse(shown(page, R.id.order_promise_ll));
		assertEquals("提供账号", text(page, R.id.order_require_tv));
	}

	/** A normal sale in state 1 on a wow server, with the game configs loaded as the app loads them. */
	private static OrderDetail tradeOrder(String server) throws Exception {
		// The trade place is looked up in the game configs by game and server, so the configs must
		// be loaded first.
		loadGameConfigs();
		OrderDetail order = order(1, SaleType.SaleType_Normal);
		order.product.gameId = "wow";
		order.product.serverKey = server;
		order.tradeTime = "20:00";
		return order;
	}

	@Test
	public void tradePlaceAndTimeOfNormalSale() throws Exception {
		View page = page();
		OrderTradeBinder.bindTradePlace(OrderRole.EnOrderRole_Seller, page, tradeOrder("主宰之剑"));
		assertTrue(shown(page, R.id.order_trade_place_ll));
		// 主宰之剑 on wow maps to a city, a region and a detailed place, and the time section shows
		// the trade time under its label.
		assertEquals("暴风城 一区 暴风城拍卖行", text(page, R.id.trade_place_zhucheng) + " "
				+ text(page, R.id.trade_place_region) + " " + text(page, R.id.trade_place_detailed));
		assertTrue(shown(page, R.id.orderdetail_time_ll));
		assertEquals("交易时间 20:00", text(page, R.id.orderdetail_time_tip_tv) + " " + text(page, R.id.orderdetail_time_tv));
	}

	@Test
	public void tradePlaceHiddenForPartTimeSellerUnknownPlaceOrOtherSale() throws Exception {
		OrderDetail order = tradeOrder("燃烧之刃");
		order.partTime = 1;
		View page = page();
		// A part-time order hides the place from its seller but not from its buyer, who sees it
		// for 燃烧之刃 without the region row.
		OrderTradeBinder.bindTradePlace(OrderRole.EnOrderRole_Seller, page, order);
		assertFalse(shown(page, R.id.order_trade_place_ll));
		OrderTradeBinder.bindTradePlace(OrderRole.EnOrderRole_Buyer, page, order);
		assertTrue(shown(page, R.id.order_trade_place_ll));
		assertFalse(shown(page, R.id.trade_place_region_ll));

		order.product.serverKey = "冰风岗";
		OrderTradeBinder.bindTradePlace(OrderRole.EnOrderRole_Buyer, page, order);
		// A server with no known place, an unknown game or a DD sale each hide the whole section.
		assertFalse(shown(page, R.id.order_trade_place_ll));
		order.product.gameId = "unknown";
		order.product.serverKey = "燃烧之刃";
		OrderTradeBinder.bindTradePlace(OrderRole.EnOrderRole_Buyer, page, order);
		assertFalse(shown(page, R.id.order_trade_place_ll));
		order.product.gameId = "wow";
		order.saleType = SaleType.SaleType_DD;
		OrderTradeBinder.bindTradePlace(OrderRole.EnOrderRole_Buyer, page, order);
		assertFalse(shown(page, R.id.order_trade_place_ll));
	}

	@Test
	public void unpaidOrderShowsPayTimeLeftOrExpired() {
		View page = page();
		OrderDetail order = order(0, SaleType.SaleType_Normal);
		// 899 s = 14 min 59 s, shown as 00:14:59 under the remaining-time label; an unpaid order
		// shows no trade place.
		order.payRemainTime = 899;
		OrderTradeBinder.bindTradePlace(OrderRole.EnOrderRole_Buyer, page, order);
		assertFalse(shown(page, R.id.order_trade_place_ll));
		assertEquals("剩余支付时间 00:14:59", text(page, R.id.orderdetail_time_tip_tv) + " " + text(page, R.id.orderdetail_time_tv));
		order.payRemainTime = 0;
		OrderTradeBinder.bindTradePlace(OrderRole.EnOrderRole_Buyer, page, order);
		// Zero time left shows the expired text in place of a countdown.
		assertEquals("超过支付时间", text(page, R.id.orderdetail_time_tv));
	}
}
