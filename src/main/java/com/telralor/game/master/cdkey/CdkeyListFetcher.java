/*
 * Fetches the CD keys stored under one db number and keeps them as CdkeyEntry records that callers
 * read by index. fetch empties the held list and sends the dbno parameter. On a successful reply,
 * parseEntries appends one entry per element of the "items" array and decodes each non-empty key
 * through AccountEncoder. The caller's ListCallback decides through isActive whether the result is
 * still wanted, and its onResult always gets an empty message. fetch reads dbNo when it builds the
 * request, so setDbNo has to be called first.
 */
package com.telralor.game.master.cdkey;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.AccountEncoder;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.HttpCallback;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CdkeyListFetcher 
{
	static public class CdkeyEntry
	{
		public String cdkeyId = "";
		public String cdkey = "";
		public String password = "";
		public String orderNo = "";

		public boolean hasOrderNo()
		{
			// True only when orderNo is non-empty. Entries start with "", so this is false until a
			// value is set.
			return !this.orderNo.equals("");
		}
	}

	public interface ListCallback
	{
		public boolean isActive();
		public void onResult(boolean bSuccess, String message);
	}

	/**
	 * Filled only by parseEntries and emptied at the start of every fetch. If a JSONException
	 * stops parsing part way, the entries added before it stay here.
	 */
	Vector<CdkeyEntry> entries =  new Vector<CdkeyEntry>();
	private String dbNo;
	private String label;

	public int getCount()
	{
		return entries.size();
	}

	public CdkeyEntry getEntry(int nIndex)
	{
		return entries.get(nIndex);
	}

	public void setDbNo(String dbNo)
	{
		this.dbNo = dbNo;
	}

	public void fetch(final ListCallback callback)
	{
		// Cleared before the request goes out, so getCount reads 0 while the reply is pending and
		// after a failed fetch.
		entries.clear();

		String url = this.buildUrl();
		HttpRequest request = new HttpRequest(url, 1);
		request.addParam("dbno", this.dbNo);

		request.sendRequest(new HttpCallback()
		{
			@Override
			public boolean isValid() {
				return callback.isActive();
			}

			@Override
			public void onFinished(Object oParam, String responseInfo, boolean bSuccess)
			{
				if (bSuccess)
				{
					// A transport failure skips parsing. A reply that parses badly or fails the
					// status check turns success into false.
					bSuccess = parseEntries(responseInfo);
				}
				// Parsing has already filled entries by this point; only delivery of the result
				// depends on the callback still being active.
				if (this.isValid())
				{
					callback.onResult(bSuccess, "");
				}
			}
		});
	}

	private boolean parseEntries(String responseInfo) 
	{
		boolean bSuccess = false;
		try 
		{
			JSONObject jsonObject = new JSONObject(responseInfo);
			// A rejected status returns false before anything is added.
			if (!HttpRequest.isSuccess(jsonObject))
			{
				return bSuccess;
			}

			bSuccess = true;
			// A reply without "items" still counts as success, with zero entries.
			Object itemsTmp = jsonObject.opt("items");
			if (itemsTmp != null) 
			{
				JSONArray itemsJson = (JSONArray) itemsTmp;
				int nLen = itemsJson.length();
				for(int i=0; i<nLen; i++)
				{
					JSONObject item = (JSONObject) itemsJson.get(i);
					CdkeyEntry entry = new CdkeyEntry();
					entry.cdkeyId = JsonUtil.optString(item, "cdkey_id");
					entry.cdkey = JsonUtil.optString(item, "cdkey");
					if (entry.cdkey.length() > 0)
					{
						entry.cdkey = AccountEncoder.decode(entry.cdkey);
					}
					entry.password = JsonUtil.optString(item, "cdkey_password");
					entry.orderNo = JsonUtil.optString(item, "orderno");
					this.entries.add(entry);
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			bSuccess = false;
		}
		return bSuccess;
	}

	public String buildUrl() {
		return String.format("%s/cdkey/list_cdkey", HttpRequest.SERVER_URL);
	}
}
