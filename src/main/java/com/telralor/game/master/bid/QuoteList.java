/*
 * Fetches the quotes for one bid from the list_quote endpoint, filtered by the product's game and
 * category and by the bbno given to setBidKey. Each quote object is loaded into a KeyValueStore
 * and turned into an OrderItem stamped with the bid key, owner, game and category. setBidKey and
 * product must both be set before a load, because buildParams and parsing read them.
 */
package com.telralor.game.master.bid;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.PriceFormatter;
import com.telralor.game.master.KeyValueStore;
import com.telralor.game.master.goods.product.ProductInfo;
import com.telralor.game.master.order.OrderConstants;
import com.telralor.game.master.order.OrderConstants.OrderItem;
import com.telralor.game.master.order.PagedList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteList extends PagedList {
	private String bbno;
	private String bidOwner;
	/**
	 * Quotes build up across parses until clearItems empties the list.
	 */
	private ArrayList<OrderConstants.OrderItem> items = new ArrayList<OrderItem>();
	
	public void setBidKey(String bbno, String bidOwner) {
		this.bbno = bbno;
		this.bidOwner = bidOwner;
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
			
			
			// A response without quotelists still counts as success and adds nothing.
			Object objQuoteList = jsonresp.opt("quotelists");
			if (objQuoteList != null) {
				parseQuoteList((JSONArray)objQuoteList);
			}
			return true;
		
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		return false;
	}

	/**
	 * A JSONException stops the loop, keeps the quotes already added and does not change
	 * parseResponse's true result.
	 */
	private void parseQuoteList(JSONArray jsonlist) {
		try {
			int count = jsonlist.length();
			for (int i = 0; i < count; ++i) {
				JSONObject jsonitem = (JSONObject)jsonlist.get(i);
				OrderConstants quoteItem = parseQuote(jsonitem, bbno, bidOwner, product.game, product.category);
				// buildQuote never returns null, but the declared type is OrderConstants, so the
				// result is cast before storing.
				if (quoteItem != null) {
					items.add((OrderItem) quoteItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Static, so a single quote object can be converted without a list instance.
	 */
	public static OrderConstants parseQuote(JSONObject jsonitem, String bbno, String bidOwner, String game, String category) {
		KeyValueStore kvStore = new KeyValueStore();
		kvStore.load(jsonitem);
		
		return buildQuote(kvStore, bbno, bidOwner, game, category);
	}
	
	@Override
	protected String buildUrl() {
		return String.format("%s/bid/list_quote", HttpRequest.SERVER_URL);
	}
	
	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		params.add("category", product.category);
		params.add("game", product.game);
		params.add("bbno", bbno);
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
	
	public OrderItem getQuote(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	/**
	 * Missing keys become empty strings, and enabled and quotable are always "1".
	 */
	private static OrderItem buildQuote(KeyValueStore kvStore, String bidKey, String bidOwner, String game, String category) {
		OrderItem quote;
		{
			quote = new OrderItem();
			quote.bidKey = bidKey;
			quote.bidOwner = bidOwner;
			quote.game = game;
			quote.category = category;
			quote.quotePrice = kvStore.get("quote_price", "");
			quote.enabled = "1";
			quote.quotable = "1";
			quote.seller = kvStore.get("seller", "");
			quote.quoteUuid = kvStore.get("quote_uuid", "");
			quote.credit = kvStore.get("credit", "");
			
			// The raw sale type is normalized by PriceFormatter before lookup. SaleType_DD takes
			// deposit_complete and deposit_ddsafe, and any other result takes deposit_nostock.
			ProductInfo.SaleType saleType = ProductInfo.SaleType.fromValue(PriceFormatter.normalize(kvStore.get("quote_sale_type", "")));
			if (saleType != ProductInfo.SaleType.SaleType_DD) {
				quote.deposit = kvStore.get("deposit_nostock", "");
			}
			else {
				quote.deposit = kvStore.get("deposit_complete", "");
				quote.depositDdSafe = kvStore.get("deposit_ddsafe", "");
			}
			quote.orderSuccess = kvStore.get("order_success", "");
			quote.orderCancel = kvStore.get("order_cancel", "");
			quote.quoteDate = kvStore.get("quote_date", "");
			quote.saleType = saleType;
			
			quote.quoteFinish = kvStore.get("quote_finish", "");
			quote.content = kvStore.get("quote_content", "");
		}
		return quote;
	}
}
