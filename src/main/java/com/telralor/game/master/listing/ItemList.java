/*
 * Fetches a page of goods for the current role's game and server and keeps each element of the
 * reply as an EquipItem. buildParams reads gameParams and the inherited role, then calls
 * addFilterParams, which subclasses override to change the filter part. parseItems accepts only a
 * reply whose status is 1 and which has an "items" array.
 */
package com.telralor.game.master.listing;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.games.config.GameCategoryUtils;
import com.telralor.game.master.item.ItemParser;
import com.telralor.game.master.item.OrderConstants;
import com.telralor.game.master.item.PagedList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList extends PagedList 
{
	private String sortType;
	private ArrayList<OrderConstants.EquipItem> items = new ArrayList<OrderConstants.EquipItem>();
	/**
	 * Starts as "", so the length check in buildParams needs no null guard unless setKeyword is
	 * given null.
	 */
	private String keyword = "";

	public ItemList(String sortType) {
		super();

		this.sortType = sortType;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	/**
	 * Returns the held list itself, so callers see later appends and clears.
	 */
	public ArrayList<OrderConstants.EquipItem> getItems() {
		return items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getObject(int i) {
		return items.get(i);
	}

	@Override
	protected void clear()
	{
		this.items.clear();
	}

	@Override
	public boolean parseItems(JSONObject jsonObject, String responseInfo) {
		try 
		{
			if (jsonObject == null)
			{
				jsonObject = new JSONObject(responseInfo);
			}

			// Only status 1 counts. A missing status throws, so the catch returns false.
			int status = jsonObject.getInt("status");
			if (status != 1) {
				return false;
			}

			Object itemsTmp = jsonObject.opt("items");
			if (itemsTmp == null)
			{
				// Unlike CdkeyListFetcher, a reply without "items" counts as failure here.
				return false;
			}

			JSONArray itemsJson = (JSONArray) itemsTmp;
			for(int i=0; i<itemsJson.length(); i++)
			{
				JSONObject item = itemsJson.getJSONObject(i);
				// parseItem always returns a new EquipItem, so every element is kept.
				OrderConstants.EquipItem part = (OrderConstants.EquipItem) parseItem(item, gameParams.game, gameParams.category);
				if (part != null)
				{
					this.items.add(part);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Static, so other code can build an EquipItem from one JSON element; the base fields come
	 * from ItemParser.parseBase.
	 */
	public static OrderConstants parseItem(JSONObject item, String game, String category)
	{
		OrderConstants.EquipItem equipItem = new OrderConstants.EquipItem();
		
		ItemParser.parseBase(item, game, category, equipItem);

		equipItem.zbType = JsonUtil.optString(item, "zbtype", "");
		equipItem.zbLevel = JsonUtil.optString(item, "zblevel", "");
		equipItem.zbLimit = JsonUtil.optString(item, "zblimit", "");
		equipItem.zbPlace = JsonUtil.optString(item, "zbplace", "");
		equipItem.needRoleLevel = JsonUtil.optString(item, "needrolelevel", "");
		equipItem.unitName = JsonUtil.optString(item, "unit_name", "");
		equipItem.zhiye = JsonUtil.optString(item, "zhiye", "");
		equipItem.sellerZhenying = JsonUtil.optString(item,"seller_zhenying","");


		return equipItem;
	}

	@Override
	protected String buildUrl() {
		return String.format("%s/product/jb_wp_list", HttpRequest.SERVER_URL);
	}

	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		params.add("category", gameParams.category);

		// The game comes from role.gameId, not gameParams.game. role and its fields are read
		// without a null check, so role must be set before params are built.
		params.add("game", role.gameId);

		// The keyword is sent only in mode 1 and only when it is non-empty.
		if (gameParams.mode() == 1 && this.keyword.length() > 0) {
			params.add("item", this.keyword);
		}

		GameCategoryUtils data = GameApp.getGameConfigs(null).get(gameParams.game);
		// seller_zhenying is sent only when the game's config exists and asks for a camp.
		if (data != null && data.needsZhenying())
		{
			params.add("seller_zhenying", role.zhenying);
		}

		params.add("seller_server", role.server);

		if (this.sortType != null && this.sortType.length() > 0)
		{
			params.add("sorttype", this.sortType);
		}
		
		this.addFilterParams(params);
		
		return params;
	}

	/**
	 * Each filter is added only when its setting is exactly "1". Its value comes from the role.
	 */
	protected void addFilterParams(NamePairsList params)
	{
		boolean showZbType = (gameParams.setting("showZBType", "").equals("1"));
		boolean showZhiYe = (gameParams.setting("showZhiYe", "").equals("1"));
		if (showZbType)
		{
			params.add("zbtype", role.zbType);
		}
		if (showZhiYe)
		{
			params.add("zhiye", role.zhiye);
		}
	}

	@Override
	protected int getMethod() {
		return 0;
	}

	@Override
	protected boolean isSecure() {
		return false;
	}
}
