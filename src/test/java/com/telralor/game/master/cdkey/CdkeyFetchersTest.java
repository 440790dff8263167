/*
 * Runs both cdkey fetchers against the stub: the product list fetcher for a known and an unknown
 * product number, and the per-order fetcher for an order with a cdkey and one without. Each helper
 * turns the callback into a return value by filling an array and waiting on it with waitFor.
 */
package com.telralor.game.master.cdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telralor.game.BackendTest;

import org.junit.Test;

public class CdkeyFetchersTest extends BackendTest
{
	private static Boolean fetch(CdkeyListFetcher fetcher, String dbNo) throws Exception {
		// A boxed Boolean lets null mean no answer yet, and waitFor polls until the callback sets
		// it.
		final Boolean[] result = new Boolean[1];
		fetcher.setDbNo(dbNo);
		fetcher.fetch(new CdkeyListFetcher.ListCallback() {
			public boolean isActive() { return true; }
			public void onResult(boolean ok, String message) { result[0] = ok; }
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	private static Object[] fetchCdkey(String orderNo) throws Exception {
		final Object[] result = new Object[3];
		new CdkeyOrderFetcher().fetchCdkey(orderNo, new CdkeyOrderFetcher.OrderCdkeyCallback() {
			public void onResult(boolean ok, CdkeyListFetcher.CdkeyEntry entry, String msg) {
				result[1] = entry;
				result[2] = msg;
				// ok is set last, so once waitFor sees it as non-null, the entry and the message
				// are already stored.
				result[0] = ok;
			}
			public boolean isActive() { return true; }
		});
		waitFor(() -> result[0] != null);
		return result;
	}

	@Test
	public void listFetcherGivesProductsCdkeysDecoded() throws Exception {
		CdkeyListFetcher fetcher = new CdkeyListFetcher();
		assertTrue(fetch(fetcher, "C2001"));
		assertEquals(2, fetcher.getCount());
		// The stub's fields come back as plain texts, which shows the fetcher has decoded them.
		assertEquals("WOW-AAAA-1111", fetcher.getEntry(0).cdkey);
		assertEquals("pw1", fetcher.getEntry(0).password);
		assertTrue(fetcher.getEntry(0).hasOrderNo());
		assertFalse(fetcher.getEntry(1).hasOrderNo());
	}

	@Test
	public void listFetcherFailsForUnknownProduct() throws Exception {
		CdkeyListFetcher fetcher = new CdkeyListFetcher();
		assertFalse(fetch(fetcher, "C9999"));
		assertEquals(0, fetcher.getCount());
	}

	@Test
	public void orderFetcherGivesOrdersCdkeyOrServerMessage() throws Exception {
		Object[] result = fetchCdkey("O3001");
		assertEquals(true, result[0]);
		assertEquals("WOW-AAAA-1111", ((CdkeyListFetcher.CdkeyEntry) result[1]).cdkey);

		result = fetchCdkey("O9999");
		assertEquals(false, result[0]);
		assertNull(result[1]);
		// For an order without a cdkey, the backend's message is passed through unchanged.
		assertEquals("该订单没有卡密", result[2]);
	}
}
