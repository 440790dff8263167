/*
 * Builds a sale listing from values set through setters, turns them into one JSON payload and
 * posts it to a URL chosen by the subclass, then reports the outcome to a PublishListener. Control
 * runs from publish through isPublishable and sendPublishRequest to buildPublishParams. That
 * method adds the base fields, then the subclass's addPublishParams, then the caller's extra
 * params. The HTTP response then goes to onPublishResponse and notifyResult. After a successful
 * publish, any selected extra items are sent in a second server request whose callbacks are
 * forwarded to serverCallback, and onPublishFinished waits for it. Subclasses expose optional
 * capabilities through findInterface, keyed by each interface's string constant.
 */
package com.telralor.game.master.publish;

import android.content.Context;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.ServerRequest;
import com.telralor.game.master.games.config.GameCategoryUtils;
import com.telralor.game.master.product.info.ProductInfo;
import com.telralor.game.master.extras.DiscountItems;
import com.telralor.game.master.extras.ExtraDepositItems;
import com.telralor.game.master.extras.ExtraFeeCalculator;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class BaseSaleItemPublisher {

	/**
	 * 发布所需的区服信息接口
	 * 
	 */
	public interface PublishServerInfo {
		/**
		 * Key passed to findInterface; when the subclass returns null for it, no seller server
		 * fields are sent and isPublishable skips its region and name checks.
		 */
		public final String PUBLISH_SERVER_INFO = "IPublishServerInfo";

		public String getServerRegion();

		public String getServerName();
	}

	/**
	 * 出售时间信息接口
	 * 
	 */
	public interface SaleTimeInfo {
		/**
		 * Key passed to findInterface; the sale window is only sent when the trade type is not 1.
		 */
		public final String SALE_TIME_INFO = "ISaleTimeInfo";

		public String getSaleStartTime();

		public String getSaleEndTime();
	}

	final int defaultCode = 0;
	final int defaultStatus = 1;

	/**
	 * Created lazily by addItem or setItems; while null, hasSelectedItems is false and
	 * submitToServer skips the second request.
	 */
	ItemSelection itemSelection;

	private DiscountItems discountItems;
	private ExtraDepositItems extraDepositItems;
	/**
	 * Holds the "upspeed" and "upwins" groups; each group is sent only when its count is above
	 * zero.
	 */
	private ExtraFeeCalculator upgradeItems;

	private int legacyIndex;

	protected PublishListener listener;
	ServerRequest.ServerRequestCallback serverCallback;

	private String pendingNote = "";
	protected String title = "";
	protected ProductInfo saleProduct;

	/**
	 * Set from is_enough_commodity_deposit after a successful publish; it stays true when the
	 * field is absent, because the default read is 1.
	 */
	private boolean enoughCommodityDeposit = true;
	protected String description = "";
	/**
	 * Always sent as trade_type; value 1 adds the account credentials and suppresses the sale
	 * window.
	 */
	private int tradeType = 0;
	private GameAccountInfo gameAccount = null;
	private String saleStartTime = "";
	private String saleEndTime = "";

	private boolean limited = false;
	private int limitOrderCount = 0;
	private int limitQty = 0;

	private String minQty = "";
	private String stock = "";
	private String unitQty = "";
	private String unitName = "";
	private String unitPrice = "";

	private boolean hasDeposit = false;
	private boolean hasDdSafeDeposit = false;

	private String sellerGameOs = "";

	private int discountType = 0;

	private String discountOriginalPrice; // 优惠原价
	/**
	 * Filled from need_deposit only after a successful publish, so it stays empty until then.
	 */
	private String needDeposit = ""; // 需要交的保证金

	/**
	 * Caller-added pairs, appended after every other field by addExtraParams; pairs whose value is
	 * null are dropped.
	 */
	NamePairsList extraParams;

	public BaseSaleItemPublisher(PublishListener listener) {
		super();

		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isEnoughCommodityDeposit() {
		return enoughCommodityDeposit;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public void setGameAccount(GameAccountInfo account) {
		this.gameAccount = account;
	}

	/**
	 * Each argument is a count of minutes split into whole hours and leftover minutes, e.g. 570
	 * gives 570 / 60 = 9 hours and 570 - 540 = 30 minutes.
	 */
	public void setSaleTimes(int nStartTime, int nEndTime) {
		int nStartHour = nStartTime / 60;
		int nStartMinute = nStartTime - nStartHour * 60;

		saleStartTime = String.format("", nStartHour, nStartMinute);

		int nEndTimeHour = nEndTime / 60;
		int nEndTimeMinute = nEndTime - nEndTimeHour * 60;

		saleEndTime = String.format("", nEndTimeHour, nEndTimeMinute);
	}

	public String getSaleStartTime() {
		return saleStartTime;
	}

	public String getSaleEndTime() {
		return saleEndTime;
	}

	public void setLimited(boolean isLimited) {
		this.limited = isLimited;
	}

	public void setLimitOrderCount(int limitOrderCount) {
		this.limitOrderCount = limitOrderCount;
	}

	public void setLimitQty(int limitQty) {
		this.limitQty = limitQty;
	}

	public void setServerCallback(ServerRequest.ServerRequestCallback callback) {
		this.serverCallback = callback;
	}

	public void addItem(ExtraItem et) {
		if (this.itemSelection == null) {
			this.itemSelection = new ItemSelection();
		}
		this.itemSelection.addItem(et);
	}

	public void setItems(String[] items) {
		if (this.itemSelection == null) {
			this.itemSelection = new ItemSelection();
		}
		this.itemSelection.setItems(0, items);
	}

	public String getUnitName() {
		// An empty unit name falls back to the product's default, so saleProduct must already be
		// set.
		if (this.unitName.length() > 0) {
			return this.unitName;
		}
		return this.saleProduct.getDefaultUnitName();
	}

	public String getUnitPrice() {
		return this.unitPrice;
	}

	public String getUnitQty() {
		return this.unitQty;
	}

	public String getStock() {
		return this.stock;
	}

	public String getMinQty() {
		// An empty minimum quantity is sent as "1".
		if (this.minQty.length() == 0) {
			return "1";
		}
		return this.minQty;
	}

	public void setMinQty(String minQty) {
		this.minQty = minQty;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public void setUnitQty(String unitQty) {
		this.unitQty = unitQty;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setHasDeposit(boolean hasDeposit) {
		this.hasDeposit = hasDeposit;
	}

	public void setHasDdSafeDeposit(boolean hasDdSafeDeposit) {
		this.hasDdSafeDeposit = hasDdSafeDeposit;
	}

	public void setSellerGameOs(String seller_game_os) {
		this.sellerGameOs = seller_game_os;
	}
	
	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}
	
	public void setDiscountOriginalPrice(String discountOriginalPrice) {
		this.discountOriginalPrice = discountOriginalPrice;
	}

	public void setDiscountItems(DiscountItems discountItems) {
		this.discountItems = discountItems;
	}

	public void setExtraDepositItems(ExtraDepositItems extraDepositItems) {
		this.extraDepositItems = extraDepositItems;
	}

	public void setUpgradeItems(ExtraFeeCalculator upgradeItems) {
		this.upgradeItems = upgradeItems;
	}
	
	public String getNeedDeposit() {
		return this.needDeposit;
	}
	
	public void setSaleProduct(ProductInfo saleProduct) {
		this.saleProduct = saleProduct;
	}

	public void addExtraParam(String attr, String value) {
		if (extraParams == null) {
			extraParams = new  NamePairsList();
		}
		extraParams.addPair(attr, value);
	}

	public static String getAccountName(Context context) {
		return GameApp.getInstance(context).getConfig().accountName;
	}

	/**
	 * For trade type 1 the credentials come from gameAccount.getAccount(), so setGameAccount must
	 * be called before publishing such a listing.
	 */
	private void addAccountParams(NamePairsList params) {
		params.addPair("trade_type", "" + tradeType);
		if (this.tradeType == 1) {
			GameAccountInfo info = gameAccount.getAccount();
			params.addPair("game_account", info.account);
			params.addPair("game_sub_account", info.subAccount);
			params.addPair("game_password", info.password);
			params.addPair("seller_role", info.role);
		}
	}

	protected abstract String getPublishCategory();

	/**
	 * Requires saleProduct to be set. The order is fixed: base fields first, then the subclass's
	 * addPublishParams, then the caller's extra params.
	 */
	protected String buildPublishParams() {
		NamePairsList params = new NamePairsList();

		params.addPair("title", JsonUtil.encode(this.title));

		params.addPair("prefix", saleProduct.getPrefix());

		params.addPair("category", saleProduct.category);
		// 根分类
		params.addPair("root_category", "" + saleProduct.rootCategory);
		params.addPair("ui_func", saleProduct.uiFunc);
		params.addPair("mall_func", saleProduct.mallFunc);
		params.addPair("need_match_server", saleProduct.getAttribute("need_match_server", "0"));

		params.addPair("sale_type", "" + saleProduct.saleType.ordinal());
		params.addPair("category_type", "" + saleProduct.getCategoryInfo().type);

		if (description.equals("") == false) {
			params.addPair("", description);
		}

		this.addAccountParams(params);

		params.addPair("unit_price", this.getUnitPrice());
		params.addPair("unit_qty", this.getUnitQty());
		params.addPair("unit_name", this.getUnitName());
		params.addPair("stock", this.getStock());
		params.addPair("minqty", this.getMinQty());

		// Server name and region are read only when the subclass supplies the PublishServerInfo
		// capability.
		BaseSaleItemPublisher.PublishServerInfo serverInfo = (BaseSaleItemPublisher.PublishServerInfo) findInterface(BaseSaleItemPublisher.PublishServerInfo.PUBLISH_SERVER_INFO);
		if (serverInfo != null) {
			String area = serverInfo.getServerRegion();
			params.addPair("seller_server", serverInfo.getServerName());
			params.addPair("seller_region", area);
		}

		if (GameCategoryUtils.usesGameCategory(this.saleProduct.gameId)) {
			params.addPair("game_category", "1");
		}
		if (this.sellerGameOs.length() > 0) {
			params.addPair("seller_game_os", this.sellerGameOs);
		}

		if (tradeType != 1) {
			BaseSaleItemPublisher.SaleTimeInfo timeInfo = (BaseSaleItemPublisher.SaleTimeInfo) findInterface(BaseSaleItemPublisher.SaleTimeInfo.SALE_TIME_INFO);
			if (timeInfo != null) {
				params.addPair("sale_starttime", timeInfo.getSaleStartTime());
				params.addPair("sale_endtime", timeInfo.getSaleEndTime());
			}
		}

		// A tag, taken from the subclass's getPublishCategory, is added when the seller complete
		// type is 1 or the product needs a tag.
		if (saleProduct.getSellerCompleteType() == 1
				|| saleProduct.needsTag()) {
			params.addPair("tag", JsonUtil.encode(this.getPublishCategory()));
		}

		params.addPair("game", this.saleProduct.gameId);
		
		params.addPair("islimit", limited ? "1" : "0");
		params.addPair("limit_order_count", "" + limitOrderCount);
		params.addPair("limit_qty", "" + limitQty);
		
		// Discount fields are sent only for a non-zero discount type.
		if (discountType != 0) {
			params.addPair("discount_type", "" + discountType);
			params.addPair("discount_original_price", this.discountOriginalPrice);			
		}
		
		// Which deposit flag is sent depends on the sale type: normal sends has_deposit_nostock,
		// DD sends has_deposit_complete and has_deposit_ddsafe, and any other type sends neither.
		if (saleProduct.saleType == ProductInfo.SaleType.SaleType_Normal) {
			params.addPair("has_deposit_nostock", (hasDeposit ? "1" : "0"));
		} else if (saleProduct.saleType == ProductInfo.SaleType.SaleType_DD) {
			params.addPair("has_deposit_complete", (hasDeposit ? "1" : "0"));
			params.addPair("has_deposit_ddsafe", (hasDdSafeDeposit ? "1" : "0"));
		}

		// Only the currently selected discount and extra-deposit items are serialized.
		if (discountItems != null) {
			params.addPair("buy_sale_discount_items",
					discountItems.toJsonString(discountItems.getSelectedItems()));
		}
		if (this.extraDepositItems != null) {
			params.addPair("buy_extra_deposit_items",
					extraDepositItems.toJsonString(extraDepositItems.getSelectedItems()));
		}
		if (upgradeItems != null) {
			if (upgradeItems.getCount("upspeed") > 0) {
				params.addPair("extra_upspeed_items",
						upgradeItems.toJsonString(upgradeItems.getItems("upspeed")));
			}
			if (upgradeItems.getCount("upwins") > 0) {
				params.addPair("extra_upwins_items",
						upgradeItems.toJsonString(upgradeItems.getItems("upwins")));
			}
		}

		// The subclass adds its fields after all the base fields.
		this.addPublishParams(params);

		this.addExtraParams(params);

		return JsonUtil.toJson(params);
	}

	// 虚方法，由继承者添加具体参数
	public abstract void addPublishParams(NamePairsList params);

	public abstract Object findInterface(String itf);

	protected abstract String getPublishUrl();

	private void addExtraParams(NamePairsList params) {
		if (extraParams != null && extraParams.size() > 0) {
			for (NameValuePair pair : extraParams) {
				if (pair.getValue() != null) {
					params.add(pair);
				}
			}
		}
	}

	/**
	 * Returns false only when isPublishable rejects the listing; true means the request was sent,
	 * and the real outcome arrives later through the listener.
	 */
	public boolean publish() {
		if (isPublishable() == false) {
			return false;
		}
		return sendPublishRequest();
	}

	private boolean sendPublishRequest() {
		String jsonData = this.buildPublishParams();

		// The handler always reports itself alive; whether the listener is still active is checked
		// later, in notifyResult.
		HttpRequest.HttpResponseListener httplistener = new HttpRequest.HttpResponseListener() {
			@Override
			public void onResponse(Object webRequest, String text, JSONObject jo,
					boolean success) {
				onPublishResponse(success, text, jo);
			}

			@Override
			public boolean isAlive() {
				return true;
			}
		};

		String url = getPublishUrl();
		HttpRequest httpReq = new HttpRequest(url, 1);
		// The whole listing travels as one jsondata parameter, along with the app's JSON version.
		httpReq.addParam("jsondata", jsonData);
		httpReq.addParam("jsonver", "" + AppInfo.jsonVersion);
		httpReq.send(httplistener);
		return true;
	}

	/**
	 * Rejects only when the server capability exists and its region or server name is null or
	 * empty; without the capability the listing is publishable.
	 */
	protected boolean isPublishable() {
		BaseSaleItemPublisher.PublishServerInfo serverInfo = (BaseSaleItemPublisher.PublishServerInfo) this
				.findInterface(BaseSaleItemPublisher.PublishServerInfo.PUBLISH_SERVER_INFO);
		if (serverInfo != null) {
			String area = serverInfo.getServerRegion();
			if (area == null || area.length() == 0) {
				return false;
			}
			String serverName = serverInfo.getServerName();
			if (serverName == null || serverName.length() == 0) {
				return false;
			}
		}

		return true;
	}

	public String getPublishHint() {
		return "";
	}

	protected void onPublishResponse(boolean success, String text,
			JSONObject jo) {
		String msg = HttpRequest.getMessage(jo, text, "");
		if (success) {
			// On success the description is replaced by a value from the response, keeping the
			// current one as the fallback; submitToServer later sends this updated text.
			this.description = JsonUtil.getString(jo, "", description);
			this.enoughCommodityDeposit = (JsonUtil.getInt(jo,
					"is_enough_commodity_deposit", 1) == 1);
			this.needDeposit = JsonUtil.optString(jo, "need_deposit");
		}
		notifyResult(success, msg);
	}

	/**
	 * The result is always reported first. A failure then finishes at once, while a success goes
	 * on to submitToServer, so onPublishFinished comes later.
	 */
	void notifyResult(boolean success, String msg) {
		if (listener != null && listener.isActive()) {
			listener.onPublishResult(this, success, msg);
		}

		if (success == false) {
			if (listener != null && listener.isActive()) {
				listener.onPublishFinished(this);
			}
			return;
		}

		// 系统发布成功，再取通知服务器请求
		submitToServer();
	}

	/**
	 * With no selected items it finishes at once. Otherwise the wrapper forwards each callback to
	 * serverCallback, which must be set, and fires onPublishFinished only after
	 * serverCallback.onFinish.
	 */
	void submitToServer() {
		if (this.hasSelectedItems() == false) {
			if (listener != null && listener.isActive()) {
				listener.onPublishFinished(this);
			}
			return;
		}

		this.itemSelection.submit(this.saleProduct.gameId, this.saleProduct.category,
				description, new ServerRequest.ServerRequestCallback() {
					@Override
					public boolean isValid() {
						return serverCallback.isValid();
					}

					@Override
					public void onStart() {
						serverCallback.onStart();
					}

					@Override
					public boolean onResult(int statusCode, String method,
							int resultStatus, boolean resultAchieved,
							String resultMessage) {
						return serverCallback.onResult(statusCode, method,
								resultStatus, resultAchieved, resultMessage);
					}

					@Override
					public void onFinish() {
						serverCallback.onFinish();
						if (listener != null && listener.isActive()) {
							listener.onPublishFinished(BaseSaleItemPublisher.this);
						}
					}
				});
	}

	/**
	 * False when nothing was ever added or when the selection reports nothing chosen.
	 */
	boolean hasSelectedItems() {
		if (this.itemSelection == null) {
			return false;
		}

		return this.itemSelection.hasSelection();
	}
}
