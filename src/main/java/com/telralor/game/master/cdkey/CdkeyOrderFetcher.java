/*
 * Asks the server for the CD key bound to one order number and hands the decoded key, or an error
 * message, to an OrderCdkeyCallback. The outcome lives in the entry and message fields. No call
 * resets them; each call only overwrites them, so values from an earlier call can reach onResult.
 */
package com.telralor.game.master.cdkey;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.AccountEncoder;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CdkeyOrderFetcher
{
	CdkeyListFetcher.CdkeyEntry entry;
	String message = "";

	public interface OrderCdkeyCallback
	{
		public void onResult(boolean bSuccess, CdkeyListFetcher.CdkeyEntry entry, String msg);
		public boolean isActive();
	}

	public void fetchCdkey(String orderNo, final OrderCdkeyCallback callback)
	{
		String url = String.format("%s/cdkey/get_order_cdkey", HttpRequest.SERVER_URL);
		HttpRequest request = new HttpRequest(url, 1);
		request.addParam("orderno", orderNo);
		request.sendRequest(new HttpCallback(){
			@Override
			public boolean isValid() {
				return callback.isActive();
			}

			@Override
			public void onFinished(Object param, String result, boolean bSuccess) {
				if (!bSuccess)
				{
					// On a transport failure the raw result string becomes the message and entry
					// is left as it was.
					message = result;
				}
				else 
				{
					bSuccess = parseCdkeyResponse(result);
				}
				// The callback is skipped once it reports inactive, but the fields are still
				// updated.
				if (this.isValid())
				{
					callback.onResult(bSuccess, entry, message);
				}
			}

		});
	}

	public boolean parseCdkeyResponse(String responseInfo)
	{
		boolean bSuccess = false;
		try
		{
			JSONObject jsonObject = new JSONObject(responseInfo);

			if (!HttpRequest.isSuccess(jsonObject))
			{
				// On a server rejection the message comes from the "msg" field and entry is not
				// replaced.
				message = JsonUtil.optString(jsonObject, "msg");
			}
			else 
			{
				// The new entry carries only the decoded cdkey. Its id, password and order number
				// stay "", even though the order number was known to the caller.
				this.entry = new CdkeyListFetcher.CdkeyEntry();
				String cdkey = JsonUtil.optString(jsonObject, "cdkey");
				if (cdkey.length() > 0)
				{
					this.entry.cdkey = AccountEncoder.decode(cdkey);
				}
				bSuccess = true;
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return bSuccess;
	}
}
