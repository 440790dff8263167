/*
 * Robolectric tests that drive the buy screen against the test backend and check what it shows,
 * what it refuses and what order it records. Each test first registers a purchase with the
 * purchase manager through purchase(), and only then builds the screen with start(), so the screen
 * starts on that purchase. Placing an order is asynchronous: payOrder() polls until the pay screen
 * has been started and takes its order, and storedOrder() finds the same order among the
 * buy_orders the backend keeps in state(). The tests cover the login detour, field checks, the
 * coupon dialog, the order URL per sale type, the role fit check and buying one's own item.
 */
package com.telralor.game.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.BackendTest;
import com.telralor.game.GameApp;
import com.telralor.game.master.extras.ExtraFeeCalculator;
import com.telralor.game.master.order.OrderConstants;
import com.telralor.game.master.pay.PayOrderInfo;
import com.telralor.game.master.product.info.ProductInfo.SaleType;
import com.telralor.game.master.purchase.PurchaseManager;
import com.telralor.game.master.trade.detail.PurchaseDetails;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.util.AppInfo;
import com.telralor.game.worker.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.BackendStub;

public class BuyGoodsTest extends BackendTest
{
	/**
	 * Runs before every test, so each test's buy screen starts from freshly loaded game configs.
	 */
	@Before
	public void loadConfigs() throws Exception {
		loadGameConfigs();
	}

	/** The current purchase, set as the goods page does before it starts the buy screen. */
	private static PurchaseManager.Purchase purchase(SaleType type, String productId, String code, float basePrice) {
		// A new purchase each call, so no field is carried over from an earlier test or an earlier
		// call in the same test.
		PurchaseManager.Purchase purchase = new PurchaseManager.Purchase();
		purchase.order.gameId = "wow";
		purchase.order.productId = productId;
		purchase.order.productCode = code;
		purchase.order.saleType = type;
		// The default seller is worker02; tests logged in as worker02 must change it, or the
		// screen refuses the item as the buyer's own.
		purchase.order.sellerName = "worker02";
		purchase.title = "代练 " + code;
		purchase.basePrice = basePrice;
		// One sale item of quantity 1, which the CDKey test expects back as total_qty "1".
		purchase.saleItems = new PurchaseManager.SaleItem[] {new PurchaseManager.SaleItem()};
		purchase.saleItems[0].quantity = 1;
		// This must happen before start(); the tests then change the returned object (discount,
		// coupon, extras, seller) and expect the screens to see those changes.
		GameApp.getPurchaseManager(null).setCurrentPurchase(purchase);
		return purchase;
	}

	/**
	 * An empty Intent is enough; setup() runs the screen through create, start and resume.
	 */
	private static BuyGoodsActivity start() {
		return Robolectric.buildActivity(BuyGoodsActivity.class, new Intent()).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, which is all the screens read at pay time.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * If the click shows no new toast, the toast returned is the one shown before it, so callers
	 * compare against the toast they expect next.
	 */
	private static String clickPay(Activity activity) {
		activity.findViewById(R.id.pay_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the pay screen the buy screen opens, and answers its order. */
	private static PayOrderInfo payOrder(Activity activity) throws Exception {
		// Order placing runs in the background, so this polls until the pay screen's start is
		// queued.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		// get rather than peek removes the start from the queue, so a later call waits for the
		// next one.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AppInfo.REQUEST_CODE_PAY, started.requestCode);
		assertEquals("com.telralor.game.ui.pay.PayGoodsActivity", started.intent.getComponent().getClassName());
		return (PayOrderInfo) started.intent.getSerializableExtra(AppInfo.EXTRA_PAY_ORDER);
	}

	/**
	 * The order number links the pay screen's order to the request the backend stored; an order
	 * missing from state fails the test with its number.
	 */
	private static JSONObject storedOrder(String orderNo) throws Exception {
		JSONArray orders = state().getJSONArray("buy_orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("order_no").equals(orderNo)) {
				return orders.getJSONObject(i);
			}
		}
		throw new AssertionError("no order " + orderNo);
	}

	@Test
	public void ddPurchaseAfterLoginReachesPayScreen() throws Exception {
		// A DD purchase with a base price of 50.
		purchase(SaleType.SaleType_DD, "wow_dd", "G1001", 50);
		BuyGoodsActivity activity = start();
		// logged out: the login screen first, then the buy screen
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		type(loginScreen, R.id.login_account, "worker01");
		type(loginScreen, R.id.login_password, "123456");
		loginScreen.findViewById(R.id.login_btn).performClick();
		waitFor(loginScreen::isFinishing);
		// The login screen's result code is passed back as the buy screen would receive it; the
		// product fields and coupons load only after that.
		shadowOf(activity).receiveResult(login, shadowOf(loginScreen).getResultCode(), null);
		// product fields and coupons loaded, then the fit check done (the loading indicator gone)
		waitFor(() -> activity.findViewById(R.id.coupon_available_info) != null && text(activity, R.id.coupon_available_info).equals("优惠券(1张可用)")
				&& ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.content).getView()).getChildAt(1).getVisibility() == View.GONE);
		// The checks run in order: game account first, then phone format, then the required
		// external field.
		assertEquals("输入代练账号...", clickPay(activity));
		type(activity, R.id.buy_user_game_acc, "acc01");
		type(activity, R.id.buy_user_game_password, "pw01");
		type(activity, R.id.buy_user_phone, "123");
		// "123" is not a valid phone number, so the second check fails even though account and
		// password are filled.
		assertEquals("请输入正确的手机号!", clickPay(activity));
		type(activity, R.id.buy_user_phone, "13800138000");
		assertEquals("请填写战网邮箱", clickPay(activity));
		// The first external-info row is the battle.net mail, which later comes back as bn_mail.
		LinearLayout rows = activity.findViewById(R.id.buy_external_info);
		((TextView) rows.getChildAt(0).findViewById(R.id.value)).setText("me@example.com");
		// the coupon of 8 takes 50 down to 42
		activity.findViewById(R.id.use_coupon_ll).performClick();
		// Runs the queued main-thread work so the coupon dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Picking item 0 and confirming applies the one usable coupon.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 50 - 8 = 42.
		assertEquals("42", text(activity, R.id.pay_prices_tv));
		// A plain click this time: every check passes, so no toast is expected.
		activity.findViewById(R.id.pay_btn).performClick();
		PayOrderInfo payOrder = payOrder(activity);
		JSONObject order = storedOrder(payOrder.orderNo);
		assertEquals(42f, payOrder.amount, 0);
		assertEquals("42", order.getString("amount"));
		assertEquals("/PlacingOrder/purchase_dd", order.getString("url"));
		// The game account is stored encoded, so it is decoded to compare with what was typed.
		assertEquals("acc01", BackendStub.decodeAccount(order.getString("game_account")));
		// The hash is taken of the encoded account as sent, not of the plain "acc01".
		assertEquals(AppInfo.md5(order.getString("game_account")), order.getString("buyer_acc_md5"));
		JSONObject external = new JSONObject(order.getString("external_info"));
		assertEquals("me@example.com", external.getString("bn_mail"));
		// The test never sets a difficulty, so "普通" is the value the screen sends by default.
		assertEquals("普通", external.getString("difficulty"));
		// Paying marks the used coupon with the new order's number.
		assertEquals(payOrder.orderNo, state().getJSONArray("coupons").getJSONObject(0).getString("order_no"));
	}

	@Test
	public void cdkeyPurchaseReachesPayScreen() throws Exception {
		// Logged in beforehand, so no login screen comes first.
		login("worker01", "123456");
		purchase(SaleType.SaleType_CDKey, "wow_cdkey", "G1002", 30);
		BuyGoodsActivity activity = start();
		// A CDKey sale type places Buy_WP_CDKey_Fragment in the content area.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Buy_WP_CDKey_Fragment);
		// Pay is clicked with nothing typed; a CDKey order passes the checks without any field
		// filled in.
		activity.findViewById(R.id.pay_btn).performClick();
		PayOrderInfo payOrder = payOrder(activity);
		JSONObject order = storedOrder(payOrder.orderNo);
		assertEquals("/order/create_cdkey_order", order.getString("url"));
		assertEquals(30f, payOrder.amount, 0);
		assertEquals("30", order.getString("amount"));
		assertEquals("1", order.getString("total_qty"));
		// The phone comes from the logged-in account, stored encoded like the game account.
		assertEquals("13800138000", BackendStub.decodeAccount(order.getString("phone")));
	}

	/**
	 * No screen is started; building a fragment works out payAmount for the current purchase.
	 */
	@Test
	public void payAmountIsBaseLessDiscountWithExtraFees() {
		PurchaseManager.Purchase purchase = purchase(SaleType.SaleType_Normal, "wow_gold", "G1002", 100);
		// 100 - 12.5 + 10 = 97.5.
		purchase.discount = 12.5f;
		ExtraFeeCalculator.ExtraFeeItem fee = new ExtraFeeCalculator.ExtraFeeItem();
		fee.fee = "10";
		purchase.extraItems = Arrays.asList(fee);
		new Buy_WP_CDKey_Fragment();
		assertEquals(97.5f, purchase.payAmount, 0.001f);
		// a price worked out before stays; none is below zero
		new Buy_WP_CDKey_Fragment();
		assertEquals(97.5f, purchase.payAmount, 0.001f);
		// a coupon of the order comes off the price
		purchase = purchase(SaleType.SaleType_Normal, "wow_gold", "G1002", 50);
		purchase.coupon = new PurchaseManager.Coupon();
		purchase.coupon.amount = 8;
		new Buy_WP_CDKey_Fragment();
		assertEquals(42f, purchase.payAmount, 0.001f);
		// 10 - 15 would be -5, which is raised to 0; the purchase is read back from the manager
		// because the object is not kept.
		purchase(SaleType.SaleType_DD, "wow_dd", "G1001", 10).discount = 15;
		new BuyDDFragment();
		assertEquals(0, GameApp.getPurchaseManager(null).getCurrentPurchase().payAmount, 0);
	}

	@Test
	public void roleThatDoesNotFitIsRefused() throws Exception {
		login("worker01", "123456");
		// the order knows the seller's server, another than the role's
		OrderConstants.SellerInfo seller = new OrderConstants.SellerInfo();
		seller.server = "燃烧之刃";
		purchase(SaleType.SaleType_DD, "wow_dd", "G1001", 50).order.extras.add(seller);
		// The fit check runs after loading, so the toast is awaited rather than read at once.
		start();
		waitFor(() -> "角色不匹配，请切换或者重新创建!".equals(ShadowToast.getTextOfLatestToast()));
		// the backend finds the faction wrong
		ShadowToast.reset();
		purchase(SaleType.SaleType_DD, "wow_dd", "G1003", 50);
		start();
		waitFor(() -> "角色不匹配，请切换或者重新创建!".equals(ShadowToast.getTextOfLatestToast()));
		// no role in the game
		login("worker02", "123456");
		// Seller set to worker01 so that the own-item refusal for worker02 does not come before
		// the role check.
		purchase(SaleType.SaleType_DD, "wow_dd", "G1001", 50).order.sellerName = "worker01";
		start();
		waitFor(() -> "请先创建角色信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ownItemIsNotBought() throws Exception {
		login("worker01", "123456");
		purchase(SaleType.SaleType_Normal, "wow_gold", "G1002", 30).order.sellerName = "worker01";
		BuyGoodsActivity activity = start();
		// Read straight after start(): the refusal comes during setup, and the screen finishes
		// itself.
		assertEquals("不能购买自售商品", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchOrderSendsItsDetails() throws Exception {
		login("worker01", "123456");
		PurchaseManager.Purchase purchase = purchase(SaleType.SaleType_DD, "wow_dd", "G1001", 50);
		// In this mode the DD fragment creates orders through the search URL.
		purchase.order.mode = OrderConstants.OrderMode.CustomEquip_Time;
		PurchaseDetails.PurchaseDetail detail = new PurchaseDetails.PurchaseDetail();
		detail.pid = "p7";
		detail.buyQty = 2;
		detail.amount = 20;
		// A true probability flag is sent as isprobability "1".
		detail.probability = true;
		purchase.purchaseDetails = new PurchaseDetails.PurchaseDetail[] {detail};
		BuyGoodsActivity activity = start();
		BuyDDFragment fragment = (BuyDDFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals(HttpRequest.SERVER_URL + "/PlacingOrder/purchase_dd_search", fragment.getCreateOrderUrl());
		// a quote and a backslash typed into an external field stay in its value
		LinearLayout rows = activity.findViewById(R.id.buy_external_info);
		// The external rows are built after loading, so their creation is awaited before typing.
		waitFor(() -> rows.getChildCount() > 0);
		((TextView) rows.getChildAt(0).findViewById(R.id.value)).setText("a\"b\\c");
		// The order parameters are built directly, without clicking pay; external_info is a JSON
		// string inside the jsondata JSON, so the quote and backslash pass through two levels of
		// escaping.
		JSONObject json = new JSONObject(fragment.buildOrderParams().get("jsondata"));
		assertEquals("a\"b\\c", new JSONObject(json.getString("external_info")).getString("bn_mail"));
		// Numbers are sent as strings, and yufu_amount, never set here, is sent as "0".
		assertEquals("[{\"pid\":\"p7\",\"buy_qty\":\"2\",\"amount\":\"20\",\"yufu_amount\":\"0\"}]", json.getString("pids"));
		assertEquals("1", json.getString("isprobability"));
		// The buyer role comes from the backend's data for worker01, not from the purchase.
		assertEquals("晨风", json.getString("buyer_role"));
	}
}
