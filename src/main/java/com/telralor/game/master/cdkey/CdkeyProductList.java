/*
 * Supplies the PagedList hooks for a list of CD key products in the current game and category: the
 * URL, the query parameters, the parsing and the clearing. Each parsed element of the reply's
 * "items" array becomes a CdkeyItem, filled by ItemParser.parseBase plus a content field, and is
 * kept in order.
 */
package com.telralor.game.master.cdkey;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.item.ItemParser;
import com.telralor.game.master.item.OrderConstants;
import com.telralor.game.master.item.PagedList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CdkeyProductList extends PagedList
{
	/**
	 * Grows as parseItems appends each page; only clear empties it.
	 */
	private ArrayList<OrderConstants.CdkeyItem> items = new ArrayList<OrderConstants.CdkeyItem>();
	private String sortType;

	@Override
	protected void clear()
	{
		items.clear();
	}

	public CdkeyProductList(String sortType) {
		super();

		this.sortType = sortType;
	}

	public int getCount() {
		return items.size();
	}

	@Override
	public Object getObject(int i) {
		return getItem(i);
	}

	public OrderConstants.CdkeyItem getItem(int i) {
		return items.get(i);
	}

	@Override
	public boolean parseItems(JSONObject jsonObject, String responseInfo) {
		try 
		{
			if (jsonObject == null)
			{
				// A caller may pass an already parsed object; otherwise the raw text is parsed
				// here.
				jsonObject = new JSONObject(responseInfo);
			}

			if (!HttpRequest.isSuccess(jsonObject))
			{
				return false;
			}

			// getJSONArray throws when "items" is absent. The catch below then returns false.
			JSONArray itemsJson = jsonObject.getJSONArray("items");
			// Appends to the items already held instead of replacing them.
			for(int i=0; i<itemsJson.length(); i++)
			{
				JSONObject item = (JSONObject) itemsJson.get(i);
				// parseItem always returns a new CdkeyItem, so the null check below never skips an
				// element.
				OrderConstants.CdkeyItem recItem = (OrderConstants.CdkeyItem) parseItem(item, gameParams.game, gameParams.category);
				if (recItem != null)
				{
					items.add(recItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// Returns false when the server status check fails or the JSON is malformed.
		return true;
	}

	/**
	 * Static, so other code can build a CdkeyItem from one JSON element without a list instance.
	 */
	public static OrderConstants parseItem(JSONObject item, String game, String category)
	{
		OrderConstants.CdkeyItem cdkeyItem = new OrderConstants.CdkeyItem();
		ItemParser.parseBase(item, game, category, cdkeyItem);
		cdkeyItem.content = JsonUtil.optString(item, "content", "");
		// Every item built here gets the same kind flag "1", whatever the JSON holds.
		cdkeyItem.kindFlag = "1";
		return cdkeyItem;
	}

	@Override
	protected String buildUrl() {
		return String.format("%s/product/cdkey_list", HttpRequest.SERVER_URL);
	}

	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		params.add("category", gameParams.category);
		params.add("game", gameParams.game);

		// sorttype is left out when the value is null or empty, so the request falls back to the
		// server's default order.
		if (this.sortType != null && this.sortType.length() > 0)
		{
			params.add("sorttype", this.sortType);
		}
		return params;
	}

	@Override
	protected int getMethod() {
		// Method code 0, against 1 in MatchDetailList.
		return 0;
	}

	@Override
	protected boolean isSecure() {
		return false;
	}
}
