/*
 * Builds and sends an add, change or cancel request for a bid, choosing the endpoint and form
 * parameters by mode, and reports the outcome to a BidListener. Each submit attaches its own
 * BidCallback, which checks the response body, notifies the listener and may then send a
 * follow-up. That follow-up runs only after success and only when an item selection was built
 * through addHandler or addParams. It sends the selection with the bid's game and category and the
 * current bbno, which the server response may have replaced. setBidInfo must come before add or
 * change, and setListener before any submit, because the callbacks call the listener directly.
 */
package com.telralor.game.master.bid;

import android.content.Context;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.HttpCallback;
import com.telralor.game.master.ServerRequest.ServerRequestCallback;
import com.telralor.game.master.publish.ExtraItem;
import com.telralor.game.master.publish.ItemSelection;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

// 求购订单提交器
public class BidSubmitter extends HttpRequest {
	/**
	 * isActive gates every result callback; onFinished is the last call, after the result and
	 * after any follow-up item send has finished.
	 */
	public static interface BidListener {
		boolean isActive();
		void onAddResult(boolean success, String msg);
		void onChangeResult(boolean success, String msg);
		void onCancelResult(boolean success, String msg);
		
		void onFinished();
	}
	
	/**
	 * The mode picks both the endpoint in getUrl and the parameter set in addBidParams.
	 */
	private static final int MODE_ADD = 0;
	private static final int MODE_CHANGE = 1;
	private static final int MODE_CANCEL = 2;

	/**
	 * Gson serializes this into the jsondata parameter for add and change; safeTrade defaults to
	 * "1" and every other field defaults to an empty string.
	 */
	public static class BidInfo {
		@SerializedName("title")
		public String title = "";
		@SerializedName("unit_price")
		public String unitPrice = "";
		@SerializedName("game")
		public String game = "";
		@SerializedName("category")
		public String category = "";
		@SerializedName("buyer_region")
		public String buyerRegion = "";
		@SerializedName("buyer_server")
		public String buyerServer = "";
		@SerializedName("buyer_role")
		public String buyerRole = "";
		@SerializedName("buyer_zhenying")
		public String buyerZhenying = "";
		@SerializedName("safetrade")
		public String safeTrade = "1";
		@SerializedName("content")
		public String content = "";		
	}
	
	BidListener listener;
	/**
	 * Receives progress of the follow-up item send; the forwarding callback calls it directly, so
	 * it must be set before a successful submit with a pending selection.
	 */
	ServerRequestCallback submitListener;	
	/**
	 * Set by submit, then overwritten by the response's bbno when one is present, so the follow-up
	 * send uses the server's value.
	 */
	String bbno = "";			// 求购单号
	ItemSelection sender;		// 物品分拣
	private BidInfo bidInfo = null;			// 待发布求购单信息
	
	public BidSubmitter(Context context) {
	}
	
	public void setListener(BidListener l) {
		this.listener = l;
	}
	
	public void setSubmitListener(ServerRequestCallback submitListener) {
		this.submitListener = submitListener;
	}
	
	/**
	 * Creates the selection on first use; any handler added here makes isRequestPending report the
	 * selection's state after a submit.
	 */
	public void addHandler(ExtraItem handler) {
		if (sender == null) {
			sender = new ItemSelection();
		}
		sender.add(handler);
	}
	
	public void addParams(String[] params) {
		if (sender == null) {			
			sender = new ItemSelection();
		}
		sender.set(0, params);
	}	

	/**
	 * Returns false when isSuccess rejects the body or the JSON cannot be parsed; a response
	 * without bbno keeps the current value.
	 */
	protected boolean parseResponse(String responseInfo) {
		try {
			JSONObject jsonresp = new JSONObject(responseInfo);
			if (HttpRequest.isSuccess(jsonresp) == false) {
				return false;
			}
			
			bbno = JsonUtil.getString(jsonresp, "bbno", bbno);
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}	
	
	public void setBidInfo(BidInfo bidInfo) {
		this.bidInfo = bidInfo;
	}
	
	/**
	 * Worked cases: MODE_ADD sends jsondata and jsonver; MODE_CHANGE sends those plus bbno;
	 * MODE_CANCEL sends only bbno.
	 */
	private void addBidParams(int mode, String bbno) {
		if (mode == MODE_ADD || mode == MODE_CHANGE) {
			addParam("jsondata", JsonUtil.toJson(bidInfo));
			addParam("jsonver", "" + AppInfo.jsonVersion);
		}
		if (mode != MODE_ADD) {
			addParam("bbno", bbno);
		}
	}
	
	private String getUrl(int mode) {
	    if (mode == MODE_ADD) {
	    	return String.format("%s/bid/add", HttpRequest.SERVER_URL);
	    }
	    else if (mode == MODE_CHANGE) {
	    	return String.format("%s/bid/change", HttpRequest.SERVER_URL);
	    }
	    else {
	    	return String.format("%s/bid/cancel", HttpRequest.SERVER_URL);
	    }
	}
	
	/**
	 * Reads game and category from bidInfo, so bidInfo must be set before a successful response
	 * reaches this point.
	 */
	private void sendRequest(ServerRequestCallback submitListener) {
		sender.send(bidInfo.game, bidInfo.category, bbno, submitListener);
	}
	
	/**
	 * False until addHandler or addParams has created the selection; after that, the selection's
	 * isSelected decides.
	 */
	public boolean isRequestPending() {
		if (sender == null) {
			return false;
		}
		return sender.isSelected();
	}
	
	// 通知
	private void notifyResult(int mode, String responseInfo, boolean success) {
		
		// 成功，失败
		if (listener.isActive() == true) {
			// Every result callback receives an empty message, and nothing is delivered while the
			// listener is inactive.
			if (mode == MODE_ADD) {
				listener.onAddResult(success, "");
			}
			else if (mode == MODE_CHANGE) {
				listener.onChangeResult(success, "");
			}
			else {
				listener.onCancelResult(success, "");
			}
		}
	}
	
	/**
	 * Each submit gets a fresh callback that carries its mode, so the response reaches the
	 * matching result method.
	 */
	HttpCallback createCallback(int mode) {
		BidCallback resp = new BidCallback();
		resp.setMode(mode);
		return resp;
	}
	
	public void add() {
		submit(null, MODE_ADD);
	}
	
	public void cancel(String bbno) {
		submit(bbno, MODE_CANCEL);
	}	
	
	public void change(String bbno) {
		submit(bbno, MODE_CHANGE);
	}
	
	/**
	 * A null bbno is stored as an empty string, while addBidParams receives the argument
	 * unchanged; URL, method and parameters are all set before execute.
	 */
	private void submit(String bbno, int mode) {
		this.bbno = (bbno == null) ? "" : bbno;
		setUrl(getUrl(mode));
		method = 1;
		addBidParams(mode, bbno);
		
		execute(createCallback(mode));
	}	
	
	class BidCallback implements HttpCallback {
		private int mode = MODE_ADD;
		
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

			// A transport success still becomes a failure if the body does not pass parseResponse.
			if (success) {
				success = parseResponse(responseInfo);
			}

			notifyResult(mode, responseInfo, success);
			// When the follow-up send runs, listener.onFinished waits until that send finishes;
			// otherwise it fires right away.
			if (success && isRequestPending()) {
				sendRequest(new ServerRequestCallback() {

					@Override
					public boolean isActive() {
						return submitListener.isActive();
					}

					@Override
					public void onStart() {
						submitListener.onStart();
					}

					@Override
					public boolean onResult(int count, String lastKey,
							int status, boolean isFinish, String reasonPhrase) {
						return submitListener.onResult(count, lastKey, status, isFinish, reasonPhrase);
					}

					@Override
					public void onFinished() {
						// submitListener is told first, then the bid listener, if it is still set
						// and active.
						submitListener.onFinished();
						if (listener != null && listener.isActive()) {
							listener.onFinished();
						}
					}
					
				});
			}
			else {
				if (listener != null && listener.isActive()) {
					listener.onFinished();
				}
			}
		}

	}

}
