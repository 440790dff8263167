/*
 * fromJson copies the fixed fields of one catalog entry and keeps its "attributes" object. The
 * getters read single attributes as text through getAttribute. flag treats exactly "1" as on and
 * anything else, including a missing key, as off.
 */
package com.telralor.game.master.product.info;

import com.telralor.game.util.JsonUtil;

import org.json.JSONObject;

/**
 * A product of a game's catalog: what is sold and how. Its flags and settings are attributes
 * of the catalog's JSON ("1" = on).
 */
public class ProductInfo
{
	public enum SaleType { SaleType_Normal, SaleType_DD, SaleType_CDKey }

	/** A package of a boosting product. */
	public static class ComboPackage
	{
		public String id = "";
		public String title = "";
	}

	/** The product's category as the seller's publish form knows it. */
	public static class CategoryInfo
	{
		public String type = "";
	}

	public String gameId = "";
	public String gameCode = "";
	public String productId = "";
	public String category = "";
	public String rootCategory = "";
	public String uiFunc = "";
	public String mallFunc = "";
	public String defaultTag = "";
	public SaleType saleType = SaleType.SaleType_Normal;
	private JSONObject attributes = new JSONObject();
	/**
	 * Final and filled by fromJson; getCategoryInfo hands out this same object, so changes made
	 * through it show in the product.
	 */
	private final CategoryInfo categoryInfo = new CategoryInfo();

	public static ProductInfo fromJson(String gameId, JSONObject json) {
		ProductInfo info = new ProductInfo();
		info.gameId = gameId;
		info.gameCode = JsonUtil.optString(json, "game_code", gameId);
		info.productId = JsonUtil.optString(json, "id");
		info.category = JsonUtil.optString(json, "category");
		info.rootCategory = JsonUtil.optString(json, "root_category");
		info.uiFunc = JsonUtil.optString(json, "ui_func");
		info.mallFunc = JsonUtil.optString(json, "mall_func");
		info.defaultTag = JsonUtil.optString(json, "default_tag");
		// sale_type is an index into SaleType's declaration order, giving 0 Normal, 1 DD and 2
		// CDKey, with 0 when the key is missing. Reordering the enum changes how answers are read.
		info.saleType = SaleType.values()[JsonUtil.optInt(json, "sale_type", 0)];
		info.categoryInfo.type = JsonUtil.optString(json, "category_type");
		// A missing or non-object "attributes" value keeps the empty object, so every getter then
		// returns its default.
		if (json.optJSONObject("attributes") != null) {
			info.attributes = json.optJSONObject("attributes");
		}
		return info;
	}

	public String getAttribute(String key, String def) {
		return JsonUtil.optString(attributes, key, def);
	}

	private boolean flag(String key) {
		// Compares text, so values such as "true" or " 1" count as off.
		return getAttribute(key, "0").equals("1");
	}

	public String getPrefix() {
		return getAttribute("prefix", "");
	}

	public CategoryInfo getCategoryInfo() {
		return categoryInfo;
	}

	public int getSellerCompleteType() {
		return Integer.parseInt(getAttribute("seller_complete_type", "0"));
	}

	public boolean needsTag() {
		return flag("needs_tag");
	}

	public String getDefaultUnitName() {
		return getAttribute("unit_name", "");
	}

	public boolean isMultiQty() {
		return flag("multi_qty");
	}

	public boolean needGameScreenshot() {
		return flag("need_screenshot");
	}

	public boolean isCouponEnabled() {
		return flag("coupon_enabled");
	}

	public boolean needBuyQty() {
		return flag("need_buy_qty");
	}

	public boolean isQtyAsAmount() {
		return flag("qty_as_amount");
	}
}
