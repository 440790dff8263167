/*
 * Tests for the fast order-taking screens, the point and penalty lists, the order-taking limit and
 * the 1v1 service, each fragment hosted by CommonFragmentActivity through open(). Most tests log
 * in first and wait for the fragment's asynchronous load before clicking. They then check the
 * toast, the screen that was started, or the backend data in state(): users (index 0 is worker01,
 * index 1 is worker02), pay_orders and seller_orders. Payment itself is never run: the started pay
 * screen is inspected and, where needed, answered with a result.
 */
package com.telralor.game.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.BackendTest;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.master.pay.OrderParams;
import com.telralor.game.master.pay.PayOrderInfo;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.ui.main.PaoJieDan.*;
import com.telralor.game.ui.main.help.OneToOneServiceFragment;
import com.telralor.game.ui.main.help.PointPenaltyRecordFragment;
import com.telralor.game.ui.user.seller.SellerOrderActivity;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.worker.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** Jobs 7-11: fast order-taking, points, the order-taking limit, penalties, the 1v1 service. */
public class OrderTakingAndHelpTest extends BackendTest
{
	/**
	 * The fragment is named by class name in the intent; setup() runs the host through to resume,
	 * so its views exist on return.
	 */
	private static FragmentActivity open(Class<?> fragment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class).putExtra(CommonFragmentActivity.EXTRA_FRAGMENT, fragment.getName());
		return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls because most toasts come after a backend reply.
	 */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Takes the start off the queue, so a second call waits for a fresh one.
	 */
	private static Intent startedForResult(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static JSONObject user(int i) throws Exception {
		return state().getJSONArray("users").getJSONObject(i);
	}

	/** The row's text views after binding item i. */
	private static View row(Activity a, int i) {
		// A holder of view type 0 is created and bound by hand, so a row can be read without the
		// list laying out.
		RecyclerView list = a.findViewById(R.id.mRVPoints);
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(holder, i);
		return holder.itemView;
	}

	@Test
	public void openSecondListOpensItsFourScreens() {
		Activity a = open(OpenSecondListFragment.class);
		// Rows and screens are paired by index.
		int[] rows = {R.id.ll_open, R.id.ll_addNum, R.id.ll_reback, R.id.ll_rebackDetail};
		Class<?>[] screens = {OpenSecondOrderOneFragment.class, AddSecondOrderFragment.class, RebackSecondOrderFragment.class, RebackListDetailFragment.class};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// Taking each started intent off the queue lets every click be checked against its own
			// screen.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
		}
	}

	@Test
	public void openSecondOrderPaysDepositOrOpensFromBalance() throws Exception {
		login("worker01", "123456");
		Activity a = open(OpenSecondOrderOneFragment.class);
		// worker01 has 500.0 available.
		waitFor(() -> text(a, R.id.tv_availableDeposit).equals("500.0"));
		// Paying the deposit starts the pay screen with a 200 order of the order-taking type.
		a.findViewById(R.id.tv_openSecondPay).performClick();
		Intent pay = startedForResult(a);
		assertEquals("com.telralor.game.ui.pay.PayGoodsActivity", pay.getComponent().getClassName());
		PayOrderInfo order = (PayOrderInfo) pay.getSerializableExtra(AppInfo.EXTRA_PAY_ORDER);
		assertEquals(200f, order.amount, 0);
		assertEquals(PayOrderInfo.TYPE_JIEDAN, order.orderType);
		// The order number matches the first pay order the backend recorded.
		assertEquals(state().getJSONArray("pay_orders").getJSONObject(0).getString("orderno"), order.orderNo);

		// Opening from the balance takes 200 of the 500: 300 remains and the deposit becomes 200.
		a.findViewById(R.id.tv_openSecondOrder).performClick();
		waitFor(a::isFinishing);
		assertEquals("300.00", user(0).getString("balance"));
		assertEquals("200.00", user(0).getString("fast_jiedan_deposit"));
	}

	@Test
	public void openingFromBalanceNeedsTwoHundred() throws Exception {
		login("worker02", "123456");
		Activity a = open(OpenSecondOrderOneFragment.class);
		waitFor(() -> text(a, R.id.tv_availableDeposit).equals("50.0"));
		// worker02 has only 50, below the 200 needed; the toast is read right after the click and
		// the balance is unchanged.
		a.findViewById(R.id.tv_openSecondOrder).performClick();
		assertEquals("账号余额不足！", ShadowToast.getTextOfLatestToast());
		assertEquals("50.00", user(1).getString("balance"));
	}

	@Test
	public void addRebackAndRebackListWorkOnOpenedFastOrderTaking() throws Exception {
		login("worker01", "123456");
		Activity add = open(AddSecondOrderFragment.class);
		((EditText) add.findViewById(R.id.et_num)).setText("2");
		// Adding before fast order taking is opened is refused.
		add.findViewById(R.id.tv_addNum).performClick();
		toast("您还未开通秒接单");

		Activity one = open(OpenSecondOrderOneFragment.class);
		waitFor(() -> text(one, R.id.tv_availableDeposit).equals("500.0"));
		// Fast order taking opened from the balance, after which the same add screen succeeds.
		one.findViewById(R.id.tv_openSecondOrder).performClick();
		waitFor(one::isFinishing);
		add.findViewById(R.id.tv_addNum).performClick();
		waitFor(add::isFinishing);
		// The number typed, 2, is stored.
		assertEquals(2, user(0).getInt("fast_jiedan_num"));

		Activity reback = open(RebackSecondOrderFragment.class);
		// Taking the deposit back returns 200 to the balance: 300 + 200 = 500.
		reback.findViewById(R.id.tv_reback).performClick();
		waitFor(reback::isFinishing);
		assertEquals("500.00", user(0).getString("balance"));

		Activity detail = open(RebackListDetailFragment.class);
		ListView list = detail.findViewById(R.id.lv_reback);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The single refund shows first as its amount, 200.00元.
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("200.00元"));
	}

	@Test
	public void ponitListShowsPointRecords() throws Exception {
		login("worker01", "123456");
		Activity a = open(PonitListFragment.class);
		RecyclerView list = a.findViewById(R.id.mRVPoints);
		// Two point records load; row 1 is the second.
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals("投诉罚单", ((TextView) row(a, 1).findViewById(R.id.tv_title)).getText());
		assertEquals("DD20240002", ((TextView) row(a, 1).findViewById(R.id.tv_order)).getText());
	}

	@Test
	public void promoteLimitPaysChosenLevelAndClosesWhenPaid() throws Exception {
		login("worker01", "123456");
		Activity a = open(PromoteJiedanLimitFragment.class);
		ListView list = a.findViewById(R.id.jd_deposit_lv);
		// Three deposit levels load; the current deposit is 100 and the current limit 1000.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("100", text(a, R.id.cur_jd_deposit));
		assertEquals("1000", text(a, R.id.cur_jd_max_amount));
		// Row 1 is chosen through a view from the adapter, as the list would show it.
		list.getAdapter().getView(1, null, list).performClick();
		a.findViewById(R.id.promote_worker_btn).performClick();

		Intent pay = startedForResult(a);
		PayOrderInfo order = (PayOrderInfo) pay.getSerializableExtra(AppInfo.EXTRA_PAY_ORDER);
		assertEquals(OrderParams.TYPE_JIEDAN_LIMIT, order.orderType);
		// The second level costs 200, and the pay order records target level 2.
		assertEquals(200f, order.amount, 0);
		assertEquals("2", state().getJSONArray("pay_orders").getJSONObject(0).getString("target_jd_level"));

		// A cancelled payment leaves the screen open; a paid one closes it.
		shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.promote_worker_btn).performClick();
		pay = startedForResult(a);
		shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());

		// the stand-in records the level once the order is paid
		assertEquals("1", user(0).getString("jd_level"));
		// Calling the backend's paid endpoint with this order number marks it paid.
		new URL(HttpRequest.SERVER_URL + "/stub/paid?orderno=" + order.orderNo).openStream().close();
		assertEquals("2", user(0).getString("jd_level"));
	}

	@Test
	public void onlyLevelsAboveTheDepositCanBeChosenAndOnlyWithOrderTakingOpened() throws Exception {
		login("worker01", "123456");
		Activity a = open(PromoteJiedanLimitFragment.class);
		ListView list = a.findViewById(R.id.jd_deposit_lv);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Row 0 is the current level: clicking it does not check it and it stays disabled.
		View current = list.getAdapter().getView(0, null, list);
		current.performClick();
		assertFalse(current.isEnabled() || ((CheckBox) current.findViewById(R.id.dd_item_cb)).isChecked());
		View unlimited = list.getAdapter().getView(2, current, list);   // the disabled row recycled
		unlimited.performClick();
		// The recycled row is enabled and checkable again, so disabling does not stick to a view.
		assertTrue(unlimited.isEnabled() && ((CheckBox) unlimited.findViewById(R.id.dd_item_cb)).isChecked());
		assertEquals("500元押金, 可接单总金额不限", ((TextView) unlimited.findViewById(R.id.item_title)).getText());

		// For worker02 the first level can be chosen, but paying is refused because order taking
		// is not opened, and no pay screen starts.
		login("worker02", "123456");
		Activity b = open(PromoteJiedanLimitFragment.class);
		ListView list2 = b.findViewById(R.id.jd_deposit_lv);
		waitFor(() -> list2.getAdapter().getCount() == 3);
		View first = list2.getAdapter().getView(0, null, list2);
		first.performClick();
		assertTrue(((CheckBox) first.findViewById(R.id.dd_item_cb)).isChecked());
		b.findViewById(R.id.promote_worker_btn).performClick();
		assertEquals("您还未开通接单功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(b).getNextStartedActivityForResult());
	}

	@Test
	public void pointPenaltyRecordShowsPenalties() throws Exception {
		login("worker01", "123456");
		Activity a = open(PointPenaltyRecordFragment.class);
		RecyclerView list = a.findViewById(R.id.mRVPoints);
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		View row = row(a, 1);
		assertEquals("违规处罚", ((TextView) row.findViewById(R.id.tv_title)).getText());
		// The penalty shows its points as "-10".
		assertEquals("-10", ((TextView) row.findViewById(R.id.tv_points)).getText());
		assertEquals("私下交易", ((TextView) row.findViewById(R.id.tv_reason)).getText());
	}

	/** The 1v1 screen over another, with its order and service type set as a caller sets them. */
	private static Activity oneToOne(String orderNo, String serviceType) {
		// The point penalty screen serves as the host, and the 1v1 screen is opened over its
		// fragment.
		FragmentActivity a = open(PointPenaltyRecordFragment.class);
		OneToOneServiceFragment f = new OneToOneServiceFragment();
		// The order number and service type are set before the fragment is opened.
		f.setOrderNo(orderNo);
		f.setServiceType(serviceType);
		FragmentNavigator.open(a.getSupportFragmentManager().getFragments().get(0), f, 0, false);
		// Runs the opening at once, so the 1v1 views exist when the method returns.
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	@Test
	public void oneToOneStoresQqAndOpensSellerOrders() throws Exception {
		login("worker01", "123456");
		Activity a = oneToOne("DD20240001", "QQ");
		SuperAutoComplete kefu = a.findViewById(R.id.sac_weiXinQQ);
		// Two contacts load into the drop-down.
		waitFor(() -> kefu.getAdapter() != null && kefu.getAdapter().getCount() == 2);
		// A long click on the order number copies it and says so.
		a.findViewById(R.id.tv_orderNo).performLongClick();
		assertEquals("DD20240001", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
		// Choosing the second contact makes a long click copy that contact.
		kefu.getOnItemClickListener().onItemClick(null, null, 1, 1);   // the drop-down's second contact tapped
		kefu.performLongClick();
		assertEquals("kefu_wx01", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		a.findViewById(R.id.tv_next).performClick();
		// With service type QQ, next needs the user's QQ number.
		assertEquals("请输入您的QQ号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.tv_qq)).setText("12345678");
		a.findViewById(R.id.tv_next).performClick();
		// The screen finishes once the backend has stored the seller order with both contacts.
		waitFor(a::isFinishing);
		assertEquals("12345678", state().getJSONArray("seller_orders").getJSONObject(0).getString("seller_im"));
		assertEquals("kefu_wx01", state().getJSONArray("seller_orders").getJSONObject(0).getString("kefu_im"));
		Intent started = shadowOf(a).getNextStartedActivity();
		// It then starts the seller order list with page type 1.
		assertEquals(1, started.getIntExtra("pagetype", 0));

		Activity sellerOrders = Robolectric.buildActivity(SellerOrderActivity.class, started).setup().get();
		// The seller order list is the first child of the content view.
		ListView orders = (ListView) ((ViewGroup) sellerOrders.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> orders.getAdapter() != null);
		assertEquals(1, orders.getAdapter().getCount());
		// The one order listed starts with the order number.
		assertTrue(orders.getAdapter().getItem(0).toString().startsWith("DD20240001"));
	}

	@Test
	public void oneToOneWeixinNeedsANumberAndAKnownOrder() throws Exception {
		login("worker01", "123456");
		Activity a = oneToOne("DD99999999", "微信");
		// With the weixin service type the QQ row is hidden, and next asks for a weixin number.
		assertEquals(View.GONE, a.findViewById(R.id.ll_QQ).getVisibility());
		a.findViewById(R.id.tv_next).performClick();
		assertEquals("请输入您的微信号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.tv_weixin)).setText("wx_worker01");
		a.findViewById(R.id.tv_next).performClick();
		// An order number the backend does not know is refused, and the screen stays open.
		toast("订单不存在");
		assertFalse(a.isFinishing());
	}
}
