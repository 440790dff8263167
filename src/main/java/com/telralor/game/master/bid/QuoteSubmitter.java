/*
 * Sends a quote on a bid: creating, changing or deleting it, with the endpoint and parameters
 * chosen by mode. Create and change send quoteInfo as JSON, while delete sends only a bbno. The
 * response is checked only for its success flag and reported to the matching QuoteListener method,
 * so setListener must come first. Through SaleTimeInfo it also provides a sale time window built
 * by setTimeWindow.
 */
package com.telralor.game.master.bid;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.HttpCallback;
import com.telralor.game.master.goods.product.ProductInfo;
import com.telralor.game.master.publish.SaleTimeSetting.SaleTimeInfo;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求购报价提交器
 */
public class QuoteSubmitter extends HttpRequest implements SaleTimeInfo {
	public static interface QuoteListener {
		boolean isActive();
		void onQuoteResult(boolean success, String msg);
		void onChangeResult(boolean success, String msg);
		void onDeleteResult(boolean success, String msg);
	}
	
	private static final int MODE_QUOTE = 0;
	private static final int MODE_CHANGE = 1;
	private static final int MODE_DELETE = 2;
	
	QuoteListener listener;
	private String startTime = "";
	private String endTime = "";	
	private QuoteInfo quoteInfo = null;
	
	/**
	 * Gson names define the jsondata payload; saleType is stored as an int and accessed only
	 * through the SaleType conversions below.
	 */
	public static class QuoteInfo {
		@SerializedName("bbno") public String bbno = "";		// 求购单号
		@SerializedName("sale_type") private int saleType = 0;	// 销售方式
		@SerializedName("price") public String price = "";	// 单价
		@SerializedName("finish") public String finish = "";	// 完工时间
		@SerializedName("seller") public String seller = "";	// 卖家昵称
		@SerializedName("content") public String content = "";	// 留言
		@SerializedName("category") public int category = 0;	// 服务器
		@SerializedName("game") public String game = "";		// 游戏名称

		public ProductInfo.SaleType getSaleType() {
			return ProductInfo.SaleType.fromValue(saleType);
		}
		
		/**
		 * Stores the enum's ordinal; getSaleType converts the stored int back through fromValue.
		 */
		public void setSaleType(ProductInfo.SaleType saleType) {
			this.saleType = saleType.ordinal();
		}
	}	
	
	public void setListener(QuoteListener l) {
		this.listener = l;
	}
	
	/**
	 * Takes minutes from midnight. For example, begin 90 gives 90/60=1 and 90-60=30, so
	 * "01:30:00"; end 1439 gives "23:59:59". Fixed seconds of 00 and 59 make the end cover its
	 * whole minute.
	 */
	public void setTimeWindow(int beginTime, int endTime) {
		this.startTime = String.format("%02d:%02d:00", beginTime / 60, beginTime - beginTime/60*60);
		this.endTime = String.format("%02d:%02d:59", endTime / 60, endTime - endTime/60*60);
	}
	
	@Override
	public String getSaleStartTime() {
		return startTime;
	}

	@Override
	public String getSaleEndTime() {
		return endTime;
	}
	
	/**
	 * Only the success flag is checked; no fields are read from the body.
	 */
	protected boolean parseResponse(String responseInfo) {
		try {
			JSONObject jsonresp = new JSONObject(responseInfo);
			if (HttpRequest.isSuccess(jsonresp) == false) {
				return false;
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void setQuoteInfo(QuoteInfo quoteInfo) {
		this.quoteInfo = quoteInfo;
	}
	
	/**
	 * Quote and change carry the bid number inside quoteInfo's JSON; delete sends only the bbno
	 * parameter.
	 */
	private void addQuoteParams(int mode, String bbno) {
		if (mode == MODE_QUOTE || mode == MODE_CHANGE) {
			addParam("jsondata", JsonUtil.toJson(quoteInfo));
			addParam("jsonver", "" + AppInfo.jsonVersion);
		}
		else {
			addParam("bbno", bbno);
		}
	}
	
	private String getUrl(int mode) {
		if (mode == MODE_QUOTE) {
			return String.format("%s/bid/quote", HttpRequest.SERVER_URL);
		} else if (mode == MODE_CHANGE) {
			return String.format("%s/bid/quote_change", HttpRequest.SERVER_URL);
		} else {
			return String.format("%s/bid/quote_delete", HttpRequest.SERVER_URL);
		}
	}	
	
	HttpCallback createCallback(int mode) {
		QuoteCallback resp = new QuoteCallback();
		resp.setMode(mode);
		return resp;
	}
	
	/**
	 * submitQuote and changeQuote depend on setQuoteInfo having been called, and their null bbno
	 * is never sent.
	 */
	public void submitQuote() {
		submit(MODE_QUOTE, null);
	}
	
	public void changeQuote() {
		submit(MODE_CHANGE, null);
	}
	
	public void deleteQuote(String bbno) {
		submit(MODE_DELETE, bbno);
	}	
	
	/**
	 * Any mode other than MODE_QUOTE or MODE_CHANGE goes to the delete endpoint; URL, method and
	 * parameters are set before execute.
	 */
	public void submit(int mode, String bbno) {
		setUrl(getUrl(mode));
		method = 1;
		addQuoteParams(mode, bbno);
		
		execute(createCallback(mode));
	}
	
	class QuoteCallback implements HttpCallback {
		private int mode = MODE_QUOTE;
		
		public void setMode(int mode) {
			this.mode = mode;
		}		
		
		@Override
		public boolean isActive() {
			return listener.isActive();
		}

		@Override
		public void onResponse(Object respObj, String responseInfo,
				boolean success) {
			// A body that fails parseResponse turns a transport success into a failure.
			if (success) {
				success = parseResponse(responseInfo);
			}
			// 成功，失败
			if (listener.isActive() == true) {
				// Results are dropped while the listener is inactive, and the message is always
				// empty.
				if (mode == MODE_QUOTE) {
					listener.onQuoteResult(success, "");
				}
				else if (mode == MODE_CHANGE) {
					listener.onChangeResult(success, "");
				}
				else {
					listener.onDeleteResult(success, "");
				}
			}
		}
	}
}
