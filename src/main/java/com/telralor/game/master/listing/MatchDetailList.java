/*
 * Two lookups of match details for a set of product ids. As a PagedList it calls get_match_detail
 * with method code 1 and the game, category, pids, role fields and an optional quantity range, and
 * it parses the whole reply as one MatchItem. fetchDetail asks a second endpoint, by dbNo, about
 * one item and merges the answer into that same MatchItem. It decodes the contact fields and
 * replaces the item's detail rows. Both paths share pids, filter and role.
 */
package com.telralor.game.master.listing;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.AccountEncoder;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.HttpCallback;
import com.telralor.game.master.trade.detail.PurchaseDetails;
import com.telralor.game.master.games.config.GameCategoryUtils;
import com.telralor.game.master.item.ItemParser;
import com.telralor.game.master.item.OrderConstants;
import com.telralor.game.master.item.PagedList;
import com.telralor.game.master.item.Seller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDetailList extends PagedList 
{
	/**
	 * Each successful parseItems adds exactly one match, because the whole reply is read as a
	 * single item.
	 */
	private ArrayList<OrderConstants.MatchItem> matches = new ArrayList<OrderConstants.MatchItem>();
	private Seller seller;
	private String sortType;
	private String pids;
	private String sellerUuid = "";
	/**
	 * Only its start_qty and target_qty entries are read, and only when both are present.
	 */
	NamePairsList filter;

	public MatchDetailList(String sortType, String pids) {
		super();

		this.sortType = sortType;
		this.pids = pids;
	}
	
	public void setFilter(NamePairsList filter)
	{
		this.filter = filter;
	}

	public void setSellerUuid(String sellerUuid)
	{
		this.sellerUuid = sellerUuid;
	}

	public ArrayList<OrderConstants.MatchItem> getMatches() {
		return matches;
	}

	public int getCount() {
		return matches.size();
	}

	public Object getObject(int i) {
		return matches.get(i);
	}

	@Override
	protected void clear()
	{
		this.matches.clear();
	}

	@Override
	public boolean parseItems(JSONObject jsonObject, String responseInfo) {
		try {
			if (jsonObject == null) 
			{
				jsonObject = new JSONObject(responseInfo);
			}
			if (!HttpRequest.isSuccess(jsonObject))
			{
				return false;
			}
			// The top-level reply object itself is the match. parseMatch never returns null, so
			// the check always passes.
			OrderConstants.MatchItem match = (OrderConstants.MatchItem) parseMatch(jsonObject, gameParams.game, gameParams.category);
			if (match != null)
			{
				this.matches.add(match);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Static and shared with fetchDetail's path through parseDetails. It fills the base fields,
	 * then the match-specific fields, then the detail rows from "dditems".
	 */
	public static OrderConstants parseMatch(JSONObject item, String game, String category)
	{
		OrderConstants.MatchItem match = new OrderConstants.MatchItem();

		ItemParser.parseBase(item, game, category, match);
		match.content = JsonUtil.optString(item, "content", "");
		match.require = JsonUtil.optString(item, "require", "");
		match.promise = JsonUtil.optString(item, "promise", "");
		match.taocanId = JsonUtil.optString(item, "taocan_id", "");
		match.taocanTitle = JsonUtil.optString(item, "taocan_title", "");
		match.finish = JsonUtil.optString(item, "finish", "");
		match.ddEndTime = JsonUtil.optString(item, "dd_end_time");
		match.nbHero = JsonUtil.optString(item, "nb_hero", "");
		match.setFinishUnitName(JsonUtil.optString(item, "finish_unit_name", "小时"));
		match.setFinishMeasureQty(JsonUtil.optString(item, "finish_measure_qty", "1"));
		// match_count defaults to 0, while start_qty and target_qty default to -1 when absent.
		match.matchCount = JsonUtil.optInt(item, "match_count", 0);
		match.startQty = JsonUtil.optInt(item, "start_qty", -1);
		match.targetQty = JsonUtil.optInt(item, "target_qty", -1);

		parseDetails(match, item);

		return match;
	}

	private static void parseDetails(OrderConstants.MatchItem match, JSONObject item) 
	{
		// Cleared first, so a second parse of the same item replaces its rows instead of adding to
		// them.
		match.clearDetails();
		
		try 
		{
			Object itemsTmp = item.opt("dditems");
			// A missing "dditems" leaves the item with no detail rows.
			if (itemsTmp != null) 
			{
				JSONArray itemsJson = (JSONArray) itemsTmp;
				for(int i=0; i<itemsJson.length(); i++)
				{
					JSONObject itemJson = (JSONObject) itemsJson.get(i);

					OrderConstants.MatchItem.MatchDetail detail = new OrderConstants.MatchItem.MatchDetail();
					detail.pid = JsonUtil.optString(itemJson, "pid", "");
					detail.pidTitle = JsonUtil.optString(itemJson, "pid_title", "");
					detail.price = JsonUtil.optString(itemJson, "price", "");
					detail.finish = JsonUtil.optString(itemJson, "finish", "");
					detail.successPrice = JsonUtil.optString(itemJson, "gl_success_price", "");
					detail.failPrice = JsonUtil.optString(itemJson, "gl_fail_price", "");
					// Only the string "1" makes these flags true.
					detail.multiQty = JsonUtil.optString(itemJson, "is_multi_qty", "0").equals("1");
					detail.probability = JsonUtil.optString(itemJson, "isprobability", "0").equals("1");

					detail.unitName = JsonUtil.optString(itemJson, "unit_name");
					detail.setFinishUnitName(JsonUtil.optString(itemJson, "finish_unit_name", "小时"));
					detail.setFinishMeasureQty(JsonUtil.optString(itemJson, "finish_measure_qty", "1"));
					detail.finishByQty = (JsonUtil.optInt(itemJson, "finish_by_qty", 1) != 0);
					detail.minQty = JsonUtil.optString(itemJson, "minqty");
					detail.maxQty = JsonUtil.optString(itemJson, "maxqty");
					detail.buyQty = JsonUtil.optString(itemJson, "buy_qty");

					match.addDetail(detail);
				}
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String buildUrl() {
		return String.format("%s/PlacingOrder/get_match_detail", HttpRequest.SERVER_URL);
	}

	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		// game_category=1 is added only for games that GameCategoryUtils marks as using it.
		if (GameCategoryUtils.usesGameCategory(gameParams.game))
		{
			params.add("game_category", "1");
		}
		params.add("category", gameParams.category);
		params.add("game", gameParams.game);

		params.add("pids", pids);

		if (this.sortType != null && this.sortType.length() > 0)
		{
			params.add("sorttype", this.sortType);
		}
		// role may be null here; then no seller location fields are sent.
		if (role != null)
		{
			params.add("seller_region", role.region);
			params.add("seller_server", role.server);
			params.add("seller_zhenying", role.zhenying);
			params.add("seller_game_os", role.gameOs);
		}
		if (this.sellerUuid.length() > 0)
		{
			params.add("seller_uuid", sellerUuid);
		}
		if (this.filter != null)
		{
			String startQty = filter.get("start_qty");
			String targetQty = filter.get("target_qty");
			// Both quantities are needed. A filter with only start_qty=10 sends no range at all.
			if (startQty != null && targetQty != null)
			{
				params.add("need_user_range", "1");
				params.add("start_qty", startQty);
				params.add("target_qty", targetQty);
			}
		}
		return params;
	}

	@Override
	protected int getMethod() {
		return 1;
	}

	@Override
	protected boolean isSecure() {
		return false;
	}

	public interface MatchDetailCallback
	{
		boolean isActive();
		public void onResult(Object object, boolean bSuccess, String msg);
	}

	public void fetchDetail(final OrderConstants.MatchItem item, final MatchDetailCallback callback)
	{
		String url = String.format("%s/custom/get_match_detail", HttpRequest.SERVER_URL);
		// Method code 0, against 1 for the list request.
		HttpRequest request = new HttpRequest(url, 0);
		request.addParam("dbno", item.dbNo);
		request.addParam("pids", this.pids);

		if (this.filter != null)
		{
			String startQty = filter.get("start_qty");
			String targetQty = filter.get("target_qty");
			if (startQty != null && targetQty != null)
			{
				request.addParam("need_user_range", "1");
				request.addParam("start_qty", startQty);
				request.addParam("target_qty", targetQty);
			}
		}
		if (role != null)
		{
			request.addParam("seller_server", role.server);
		}
		PurchaseDetails details = GameApp.getTradeManager(null).getDetails(gameParams.game, gameParams.category);
		// The trade key and code are sent only when the trade manager has details for this game
		// and category and the key is non-empty.
		if (details != null && details.tradeKey.length() > 0)
		{
			request.addParam("tg_trade_key", details.tradeKey);
			request.addParam("tg_trade_code", details.tradeCode);
		}

		request.sendRequest(new HttpCallback(){
			@Override
			public boolean isValid() {
				return callback.isActive();
			}

			@Override
			public void onFinished(Object param, String result, boolean bSuccess) {
				// onResult is called directly here, with no isValid check inside onFinished.
				if (!bSuccess)
				{
					// The list itself is passed as the result object. The fetched data lands in
					// item, which is updated in place.
					callback.onResult(MatchDetailList.this, false, "");
				}
				else 
				{
					bSuccess = parseDetailResponse(item, result);
					callback.onResult(MatchDetailList.this, bSuccess, "");
				}
			}
		});
	}

	private boolean parseDetailResponse(OrderConstants.MatchItem item, String jsonStr)
	{
		boolean bSuccess = false;
		try 
		{
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (HttpRequest.isSuccess(jsonObject))
			{
				// Each field passes the item's current value as its fallback, so fields missing
				// from the reply keep their old values.
				item.title = JsonUtil.optString(jsonObject, "title", item.title);
				item.orderSuccess = JsonUtil.optString(jsonObject, "order_success", item.orderSuccess);
				item.orderCancel = JsonUtil.optString(jsonObject, "order_cancel", item.orderCancel);

				// decode runs on whatever optString returns, including the current field value
				// used as the fallback.
				item.sellerQq = AccountEncoder.decode(JsonUtil.optString(jsonObject, "seller_qq", item.sellerQq));
				item.sellerWeixin = AccountEncoder.decode(JsonUtil.optString(jsonObject, "seller_weixin", item.sellerWeixin));

				// An empty server or region is filled from role, which is read here without a null
				// check.
				if (item.server.length() == 0)
				{
					item.server = role.server;
				}
				if (item.region.length() == 0)
				{
					item.region = role.region;
				}

				// Detail rows from this reply replace the item's earlier rows.
				parseDetails(item, jsonObject);

				bSuccess = true;
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return bSuccess;
	}
}
