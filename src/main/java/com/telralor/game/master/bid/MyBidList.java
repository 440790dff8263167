/*
 * Loads one of three bid lists into OrderItem objects by overriding PagedList's URL, parameter and
 * parsing hooks. Each bid is first filled by ItemParser from its own game and category, then given
 * its bid fields and any quotes. Parsed items build up in a list that only clearItems empties.
 */
package com.telralor.game.master.bid;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.KeyValueStore;
import com.telralor.game.master.order.ItemParser;
import com.telralor.game.master.order.OrderConstants.OrderItem;
import com.telralor.game.master.order.PagedList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBidList extends PagedList {
	/**
	 * The mode selects the endpoint in buildUrl; any other value yields an empty URL.
	 */
	public static final int MODE_MY = 0;		// 自己的代购信息
	public static final int MODE_MY_QUOTE = 1; 	// 自己报价的代购信息
	public static final int MODE_OTHER = 2;		// 其它代购信息
	
	
	private int mode = MODE_MY;
	private ArrayList<OrderItem> items = new ArrayList<OrderItem>();
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	protected void clearItems() {
		items.clear();
	}
	
	@Override
	public boolean parseResponse(JSONObject jsonresp, String responseInfo) {
		try {
			if (jsonresp == null) {
				jsonresp = new JSONObject(responseInfo);
			}
			if (HttpRequest.isSuccess(jsonresp) == false) {
				return false;
			}
			
			JSONArray jsonlist = jsonresp.getJSONArray("items");
			for (int i = 0; i < jsonlist.length(); ++i) {
				// Each element is cast to JSONObject; a missing items array throws and ends
				// parsing with false.
				JSONObject jsonitem = (JSONObject)jsonlist.get(i);
				String game = JsonUtil.getString(jsonitem, "game");
				String category = JsonUtil.getString(jsonitem, "category");
				OrderItem item = new OrderItem();
				ItemParser.parseInto(jsonitem, game, category, item);
				item.bbno = JsonUtil.getString(jsonitem, "bbno");
				item.content = JsonUtil.getString(jsonitem, "content");
				item.beginDate = JsonUtil.getString(jsonitem, "begindate");
				item.endDate = JsonUtil.getString(jsonitem, "enddate");
				item.buyerName = JsonUtil.getString(jsonitem, "buyer_name");
				item.buyerRegion = JsonUtil.getString(jsonitem, "buyer_region");
				item.buyerServer = JsonUtil.getString(jsonitem, "buyer_server");
				item.buyerZhenying = JsonUtil.getString(jsonitem, "buyer_zhenying");
				item.buyerRole = JsonUtil.getString(jsonitem, "buyer_role");
				
				// 报价列表
				Object objQuoteList = jsonitem.opt("quotelists");
				// quotelists is optional; without it the bid has no quotes.
				if (objQuoteList != null) {
					parseQuoteLists(item, (JSONArray)objQuoteList);
				}
				
				items.add(item);
			}
			
			return true;
		
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		return false;
	}

	/**
	 * A JSONException stops this loop but keeps the quotes already added, and it is caught here,
	 * so the bid itself is still added.
	 */
	private void parseQuoteLists(OrderItem item, JSONArray jsonlist) {
		try {
			int count = jsonlist.length();
			for (int i = 0; i < count; ++i) {
				JSONObject jsonitem = (JSONObject)jsonlist.get(i);
				KeyValueStore kvStore = new KeyValueStore();
				kvStore.load(jsonitem);
				
				item.addQuote(kvStore);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected String buildUrl() {
		if (this.mode == MODE_MY) {
			return String.format("%s/bid/my", HttpRequest.SERVER_URL);
		}
		else if (this.mode == MODE_MY_QUOTE) {
			return String.format("%s/bid/my_quote_list", HttpRequest.SERVER_URL);
		}
		else if (this.mode == MODE_OTHER) {
			return String.format("%s/bid/list_other", HttpRequest.SERVER_URL);
		}
		
		return "";
	}
	
	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		// Without a product the request carries no category or game filter.
		if (product != null) {
			params.add("category", product.category);
			params.add("game", product.game);
		}
		return params;
	}
	
	@Override
	protected int getRequestMethod() {
		return 0;
	}
	
	@Override
	protected boolean requiresAuth() {
		return true;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * Bounds-checked lookup that returns null when the position is out of range, whereas getItem
	 * lets ArrayList.get throw.
	 */
	public OrderItem getBid(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}
}
