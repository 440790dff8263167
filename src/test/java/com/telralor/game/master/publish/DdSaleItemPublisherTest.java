/*
 * Publishes sale items through DdSaleItemPublisher against the stub backend, and checks both the
 * callback order and what the stub stored. Every listener and request callback appends to events,
 * so a test can assert the exact sequence. First comes the publish result; then, when items were
 * selected and a server callback is set, the selection request's start, result and end; and
 * finally finished. publisher builds a filled-in publisher for a sale type, and publish runs it to
 * the end and reads the newest stored item from the stub state.
 */
package com.telralor.game.master.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.BackendTest;
import com.telralor.game.GameApp;
import com.telralor.game.master.ServerRequest;
import com.telralor.game.master.extras.DiscountItems;
import com.telralor.game.master.extras.ExtraDepositItems;
import com.telralor.game.master.extras.ExtraFeeCalculator;
import com.telralor.game.master.product.info.ProductInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DdSaleItemPublisherTest extends BackendTest
{
	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh list. A test that
	 * publishes twice must clear it itself.
	 */
	private final List<String> events = new ArrayList<>();

	private final PublishListener listener = new PublishListener() {
		public boolean isActive() { return true; }
		public void onPublishResult(BaseSaleItemPublisher p, boolean success, String msg) { events.add("result " + success + " " + msg); }
		public void onPublishFinished(BaseSaleItemPublisher p) { events.add("finished"); }
	};

	/**
	 * Only tests that expect the selection request set this as the server callback. Its events sit
	 * between the publish result and finished.
	 */
	private final ServerRequest.ServerRequestCallback selectionCallback = new ServerRequest.ServerRequestCallback() {
		public boolean isValid() { return true; }
		public void onStart() { events.add("start"); }
		public boolean onResult(int code, String method, int status, boolean achieved, String msg) { events.add("selection " + achieved); return true; }
		public void onFinish() { events.add("end"); }
	};

	@Before
	public void loadConfigs() throws Exception {
		// JUnit runs superclass @Before methods first, so this runs after BackendTest's reset. The
		// product catalogs come from these configs.
		loadGameConfigs();
	}

	private DdSaleItemPublisher publisher(int saleType) throws Exception {
		// saleType only chooses the product: 1 gives wow_dd and any other value gives wow_gold.
		// The text fields below are the same for every test.
		DdSaleItemPublisher publisher = new DdSaleItemPublisher(listener);
		// the game's own product, from its config: wow_dd a boosting item, wow_gold a normal sale
		publisher.setSaleProduct(GameApp.getGameConfigs(null).getProductCatalog("wow").getProduct(saleType == 1 ? "wow_dd" : "wow_gold"));
		publisher.setTitle("代刷 副本&团本");
		publisher.setRegion("一区");
		publisher.setServerName("主宰之剑");
		publisher.setUnitPrice("30");
		publisher.setStock("5");
		return publisher;
	}

	/** Publishes, waits for the end and answers the stored item (null if none). */
	private JSONObject publish(BaseSaleItemPublisher publisher) throws Exception {
		// publish answers whether the request started. Waiting on finished covers both the success
		// path and the failure path.
		assertTrue(publisher.publish());
		waitFor(() -> events.contains("finished"));
		JSONArray items = state().getJSONArray("sale_items");
		// The stub appends items, so the last one is the one just stored. An empty array means
		// nothing was stored.
		return items.length() == 0 ? null : items.getJSONObject(items.length() - 1);
	}

	@Test
	public void publishStoresItemThenSelection() throws Exception {
		login("worker01", "123456");
		DdSaleItemPublisher publisher = publisher(1);
		ProductInfo.ComboPackage combo = new ProductInfo.ComboPackage();
		combo.id = "c1";
		combo.title = "套餐一";
		publisher.setComboPackage(combo);
		publisher.setSellerZhenying("联盟");
		publisher.setContent("十人团本");
		publisher.setItems(new String[] {"铠甲", "坐骑"});
		ExtraItem extra = new ExtraItem();
		extra.id = "e1";
		publisher.addItem(extra);
		publisher.setServerCallback(selectionCallback);

		JSONObject item = publish(publisher);
		// The result message is empty on success. The selection request runs only after the item
		// is stored and before finished.
		assertEquals(Arrays.asList("result true ", "start", "selection true", "end", "finished"), events);
		assertEquals("代刷 副本&团本", item.getString("title"));
		assertEquals("十人团本", item.getString("content"));
		assertEquals("一区", item.getString("seller_region"));
		assertEquals("主宰之剑", item.getString("seller_server"));
		assertEquals("30", item.getString("unit_price"));
		assertEquals("5", item.getString("stock"));
		assertEquals("1", item.getString("minqty"));
		assertEquals("c1", item.getString("taocan_id"));
		assertEquals("套餐一", item.getString("taocan_title"));
		assertEquals("联盟", item.getString("seller_zhenying"));
		assertEquals("1", item.getString("game_category"));
		assertEquals("1", item.getString("sale_type"));
		assertEquals("dd", item.getString("category"));
		assertEquals("dd", item.getString("root_category"));
		// setItems lands under selection.items as the array keyed 0, and the added ExtraItem lands
		// under selection.extras.
		assertEquals("[\"铠甲\",\"坐骑\"]", item.getJSONObject("selection").getJSONObject("items").getJSONArray("0").toString());
		assertEquals("e1", item.getJSONObject("selection").getJSONArray("extras").getJSONObject(0).getString("id"));
		// the seller is the account the buy screen compares with getAccountName
		assertEquals(BaseSaleItemPublisher.getAccountName(null), item.getString("seller"));
		// The account logged in here has enough commodity deposit, unlike worker02 below.
		assertTrue(publisher.isEnoughCommodityDeposit());
	}

	@Test
	public void serverFailureGivesItsMessageAndNoSelection() throws Exception {
		DdSaleItemPublisher publisher = publisher(1);
		// An empty unit price makes the backend refuse the item with its own message, which
		// reaches onPublishResult unchanged.
		publisher.setUnitPrice("");
		publisher.setItems(new String[] {"铠甲"});
		publisher.setServerCallback(selectionCallback);

		assertEquals(null, publish(publisher));
		// There are no selection events despite the callback and the items, because a failed
		// publish skips the second request.
		assertEquals(Arrays.asList("result false 单价无效", "finished"), events);
	}

	@Test
	public void nothingSelectedFinishesWithoutSecondRequest() throws Exception {
		DdSaleItemPublisher publisher = publisher(1);
		// With nothing selected, no second request is made, so no server callback is needed.
		publisher.setItems(new String[0]);

		JSONObject item = publish(publisher);
		assertEquals(Arrays.asList("result true ", "finished"), events);
		assertFalse(item.has("selection"));
	}

	@Test
	public void depositFlagsBySaleType() throws Exception {
		login("worker02", "123456");
		DdSaleItemPublisher dd = publisher(1);
		// Sale type 1 sends the complete and safe deposit flags and never the no-stock one; sale
		// type 0 below sends only the no-stock flag.
		dd.setHasDeposit(true);
		dd.setHasDdSafeDeposit(true);
		JSONObject item = publish(dd);
		assertEquals("1", item.getString("has_deposit_complete"));
		assertEquals("1", item.getString("has_deposit_ddsafe"));
		assertFalse(item.has("has_deposit_nostock"));
		assertFalse(dd.isEnoughCommodityDeposit());
		assertEquals("300.00", dd.getNeedDeposit());

		// Cleared so that waitFor in publish does not see the first run's finished and return
		// early.
		events.clear();
		DdSaleItemPublisher normal = publisher(0);
		normal.setHasDeposit(true);
		item = publish(normal);
		assertEquals("1", item.getString("has_deposit_nostock"));
		assertFalse(item.has("has_deposit_complete"));
		assertEquals("50.00", normal.getNeedDeposit());
	}

	@Test
	public void tradeTypeOneSendsAccountAndNoSaleTimes() throws Exception {
		DdSaleItemPublisher publisher = publisher(1);
		// Trade type 1 stores the game account, sub-account, password and role as given, and
		// leaves out sale_starttime.
		publisher.setTradeType(1);
		GameAccountInfo account = new GameAccountInfo();
		account.account = "wow_acc";
		account.subAccount = "sub1";
		account.password = "pw";
		account.role = "晨风";
		publisher.setGameAccount(account);

		JSONObject item = publish(publisher);
		assertEquals("1", item.getString("trade_type"));
		assertEquals("wow_acc", item.getString("game_account"));
		assertEquals("sub1", item.getString("game_sub_account"));
		assertEquals("pw", item.getString("game_password"));
		assertEquals("晨风", item.getString("seller_role"));
		assertFalse(item.has("sale_starttime"));
	}

	@Test
	public void discountAndExtraItemsSendTheSelectedOnes() throws Exception {
		DdSaleItemPublisher publisher = publisher(1);
		DiscountItems discounts = new DiscountItems();
		for (String qty : new String[] {"2", "5"}) {
			DiscountItems.DiscountItem d = new DiscountItems.DiscountItem();
			d.minQty = qty;
			d.discount = "0.9";
			// Only the item with minimum quantity 5 is selected, so the one for 2 is not sent.
			d.selected = qty.equals("5");
			discounts.items.add(d);
		}
		ExtraDepositItems deposits = new ExtraDepositItems();
		ExtraDepositItems.DepositItem deposit = new ExtraDepositItems.DepositItem();
		deposit.name = "安全保证金";
		deposit.amount = "20";
		deposits.items.add(deposit);
		ExtraFeeCalculator upgrades = new ExtraFeeCalculator();
		ExtraFeeCalculator.ExtraFeeItem fee = new ExtraFeeCalculator.ExtraFeeItem();
		fee.type = "upspeed";
		fee.fee = "10";
		upgrades.items.add(fee);
		publisher.setDiscountItems(discounts);
		publisher.setExtraDepositItems(deposits);
		publisher.setUpgradeItems(upgrades);
		publisher.setDiscountType(1);
		publisher.setDiscountOriginalPrice("40");

		JSONObject item = publish(publisher);
		assertEquals("[{\"minQty\":\"5\",\"discount\":\"0.9\"}]", item.getString("buy_sale_discount_items"));
		// The deposit item is not sent, which leaves an empty array. The upgrade fee goes with an
		// empty code, and no upwins key is sent at all.
		assertEquals("[]", item.getString("buy_extra_deposit_items"));
		assertEquals("[{\"type\":\"upspeed\",\"code\":\"\",\"fee\":\"10\"}]", item.getString("extra_upspeed_items"));
		assertFalse(item.has("extra_upwins_items"));
		assertEquals("1", item.getString("discount_type"));
		assertEquals("40", item.getString("discount_original_price"));
	}
}
