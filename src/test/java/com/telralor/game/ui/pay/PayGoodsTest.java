/*
 * Drives the goods pay screen through the app's real launch path against the test backend. It
 * checks what the screen shows, what it charges and how it ends. open builds an order and lets
 * AppInfo.startPay start the screen from a plain activity. It then builds PayGoodsActivity from
 * the captured intent and waits until the balance and the default pay type are loaded. Each test
 * clicks through a payment and checks both the views and the backend state, whose users and
 * payments arrays the helpers read.
 */
package com.telralor.game.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.BackendTest;
import com.telralor.game.master.pay.PayOrderInfo;
import com.telralor.game.util.AppInfo;
import com.telralor.game.worker.R;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayGoodsTest extends BackendTest
{
	/** Opens the pay screen as the app does (AppInfo.startPay) and waits for the balance and the pay types. */
	private static PayGoodsActivity open(int orderType, float amount, int payFlags) throws Exception {
		// Only these fields are set. payFlags chooses what may pay: 2 lets the balance pay, 1 the
		// deposit, 3 both, and 0 leaves everything to an outside service, as the tests below bear
		// out.
		PayOrderInfo order = new PayOrderInfo();
		order.orderNo = "G1";
		order.title = "金币100万";
		order.amount = amount;
		order.orderType = orderType;
		order.payFlags = payFlags;
		Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
		AppInfo.startPay(opener, null, order, true);
		// Robolectric records the started intent instead of opening the screen, so the test builds
		// PayGoodsActivity from it below, after checking the request code it was started with.
		ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
		assertEquals(260, started.requestCode);
		PayGoodsActivity activity = Robolectric.buildActivity(PayGoodsActivity.class, started.intent).setup().get();
		// The balance arrives from the backend after setup. The wait ends only once the deposit
		// text is filled and the Alipay row, the default pay type, is checked, so no test clicks
		// before that.
		waitFor(() -> text(activity, R.id.user_available_deposit).length() > 0 && checked(activity, R.id.pay_type_alipay_ll));
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity activity, int row) {
		return ((CheckBox) activity.findViewById(row).findViewById(R.id.pay_type_cb)).isChecked();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Types the password into the dialog and presses 确定. */
	private static Dialog password(String password) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	private static boolean paidPageShown(PayGoodsActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PaySuccessFragment;
	}

	private static JSONObject user() throws Exception {
		return state().getJSONArray("users").getJSONObject(0);
	}

	@Test
	public void balancePayAsksPasswordPaysAndShowsSuccessPage() throws Exception {
		login("worker01", "123456");
		PayGoodsActivity activity = open(PayOrderInfo.TYPE_GOODS, 100, 2);
		assertEquals("金币100万", text(activity, R.id.pay_goods_name));
		assertEquals("100元", text(activity, R.id.total_pay_amount));
		// In the starting state the account holds 500 of balance and 100 of deposit, and the
		// numbers in the other tests follow from these.
		assertEquals("可用余额：500元", text(activity, R.id.subpay_user_balance));
		assertEquals("可用商品保证金：100元", text(activity, R.id.user_available_deposit));
		for (int row : new int[]{R.id.pay_type_alipay_ll, R.id.pay_type_wxpay_ll, R.id.pay_type_unionpay_ll}) {
			assertEquals(View.VISIBLE, visibility(activity, row));
		}
		assertFalse(checked(activity, R.id.pay_type_wxpay_ll) || checked(activity, R.id.pay_type_unionpay_ll));
		// the balance covers the order: nothing left for another payment
		assertEquals("0元", text(activity, R.id.pay_amount));
		assertEquals(View.GONE, visibility(activity, R.id.payment_ll));

		activity.findViewById(R.id.pay_btn).performClick();
		// A wrong password leaves the dialog open and shows a toast, and no payment is recorded,
		// so the retry below can use the same dialog.
		assertTrue(password("654321").isShowing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, state().getJSONArray("payments").length());
		password("123456");
		// On success the content fragment becomes PaySuccessFragment, the balance drops from 500
		// to 400, and the screen returns RESULT_OK to its opener.
		waitFor(() -> paidPageShown(activity));
		assertEquals("400.00", user().getString("balance"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void balanceAndDepositFlagsSetWhatRemainsToPay() throws Exception {
		login("worker01", "123456");
		PayGoodsActivity activity = open(PayOrderInfo.TYPE_GOODS, 700, 3);
		// With flags 3 both sources count: 700 - 500 balance - 100 deposit leaves 100 for another
		// payment, so the deposit row and the payment section are shown.
		assertEquals("100元", text(activity, R.id.pay_amount));
		assertEquals(View.VISIBLE, visibility(activity, R.id.pay_subtype_deposit_ll));
		assertEquals(View.VISIBLE, visibility(activity, R.id.payment_ll));
		// Tapping the balance sub-row takes the balance out, so only the 100 deposit counts: 700 -
		// 100 = 600.
		activity.findViewById(R.id.pay_subtype_balance_ll).performClick();
		assertEquals("600元", text(activity, R.id.pay_amount));
		// Balance as the outside pay type is refused with a not-enough-balance toast, since 500
		// can't cover 700, and the row stays unchecked.
		activity.findViewById(R.id.pay_type_balance_ll).performClick();
		assertEquals("余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		assertFalse(checked(activity, R.id.pay_type_balance_ll));

		// the deposit covers the order: it pays alone
		PayGoodsActivity deposit = open(PayOrderInfo.TYPE_GOODS, 50, 1);
		deposit.findViewById(R.id.pay_btn).performClick();
		password("123456");
		waitFor(() -> paidPageShown(deposit));
		// Flags 1 with amount 50: the deposit falls from 100 to 50 and the balance stays at 500.
		assertEquals("50.00", user().getString("available_deposit"));
		assertEquals("500.00", user().getString("balance"));

		// both allowed and the balance covers the order: the balance pays
		PayGoodsActivity both = open(PayOrderInfo.TYPE_GOODS, 100, 3);
		both.findViewById(R.id.pay_btn).performClick();
		password("123456");
		waitFor(() -> paidPageShown(both));
		// The 100 comes from the balance alone: 500 becomes 400.
		assertEquals("400.00", user().getString("balance"));
	}

	@Test
	public void paymentServicesEndUnpaid() throws Exception {
		login("worker01", "123456");
		// Alipay, first of the pay types, for an order-taking order: that order is canceled
		PayGoodsActivity activity = open(PayOrderInfo.TYPE_JIEDAN, 100, 0);
		// With flags 0 the whole 100 goes to the default outside service, Alipay.
		activity.findViewById(R.id.pay_btn).performClick();
		// The failed Alipay payment toasts and also cancels the order-taking order at the backend,
		// recorded under its number G1, and the screen ends with RESULT_CANCELED.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()) && state().getJSONArray("jiedan_cancels").length() > 0);
		assertEquals("G1", state().getJSONArray("jiedan_cancels").getString(0));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		// UnionPay: its pay screen answers the pay screen (request 10)
		ShadowToast.reset();
		PayGoodsActivity union = open(PayOrderInfo.TYPE_GOODS, 100, 0);
		union.findViewById(R.id.pay_type_unionpay_ll).performClick();
		union.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> shadowOf(union).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(union).getNextStartedActivityForResult().intent;
		// The UnionPay screen is run from the captured request, and its result is handed back to
		// the pay screen by hand, since Robolectric does not deliver it.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, request).setup().get();
		shadowOf(union).receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		// WeChat: first the pay assistant must be there, then WeChat itself
		PayGoodsActivity wx = open(PayOrderInfo.TYPE_GOODS, 100, 0);
		wx.findViewById(R.id.pay_type_wxpay_ll).performClick();
		wx.findViewById(R.id.pay_btn).performClick();
		// Without the pay assistant installed, a dialog appears instead of a payment. Installing
		// its package in the shadow package manager lets the second tap go on to WeChat, which
		// then fails.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		PackageInfo assistant = new PackageInfo();
		assistant.packageName = WxPayAssistant.PACKAGE;
		shadowOf(wx.getPackageManager()).installPackage(assistant);
		wx.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> "支付失败, 请确保已安装微信并能成功登录!".equals(ShadowToast.getTextOfLatestToast()));

		// Each service attempt above leaves one unpaid payment record at the backend, in the order
		// tried.
		String names = "";
		for (int i = 0; i < state().getJSONArray("payments").length(); i++) {
			JSONObject payment = state().getJSONArray("payments").getJSONObject(i);
			assertFalse(payment.getBoolean("paid"));
			names += payment.getString("payment") + " ";
		}
		assertEquals("alipay unionpay wxpay ", names);
	}
}
