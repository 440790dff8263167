/*
 * Loads each PagedList kind from the stub backend and checks count, order and parsed fields. It
 * covers achievements with and without a logged-in player, items filtered by the player's role and
 * a keyword, filtered products, cdkey products, and matches with their detail fetched separately.
 * load turns the list's callback into a boolean, wowRole logs in first and returns the wow role,
 * and dbNos gives the loaded order as one text.
 */
package com.telralor.game.master.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.BackendTest;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.cdkey.CdkeyProductList;
import com.telralor.game.master.item.OrderConstants;
import com.telralor.game.master.item.PagedList;
import com.telralor.game.master.user.RoleManager.CharacterInfo;

import org.junit.Test;

public class DataListsTest extends BackendTest
{
	private static boolean load(PagedList list, String game, String category, CharacterInfo role) throws Exception {
		// The value stays null until the callback runs, so waitFor can tell no answer apart from
		// false.
		final Boolean[] result = new Boolean[1];
		list.load(game, category, role, new PagedList.ListCallback() {
			public boolean isActive() { return true; }
			public void onResult(PagedList l, boolean ok) { result[0] = ok; }
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	private static CharacterInfo wowRole() throws Exception {
		login("worker01", "123456");
		return GameApp.getUserManager(null).getRole("wow", null);
	}

	private static String dbNos(PagedList list) {
		String s = "";
		for (int i = 0; i < list.getCount(); i++) {
			// Every list here holds OrderConstants entries, and the text keeps load order, as in
			// E1002 E1001.
			s += ((OrderConstants) list.getObject(i)).dbNo + " ";
		}
		return s.trim();
	}

	@Test
	public void achievementListReadsCommonAndFactionGroups() throws Exception {
		// Only the login matters here. The role itself is not passed, yet with the session logged
		// in the faction group is added to the common one.
		wowRole();
		AchievementList list = new AchievementList();
		assertTrue(load(list, "wow", "dd", null));
		assertEquals(2, list.getCount());
		AchievementList.TaskGroup raid = list.getGroup(0);
		assertEquals("团本", raid.getTitle());
		assertEquals(2, raid.getTaskCount());
		assertEquals(2, raid.getTask(0).targetUnit); // "精英" in the game's rank table
		assertEquals("联盟声望", list.getGroup(1).getTitle());
	}

	@Test
	public void achievementListWithoutRoleReadsOnlyCommonTitledGroups() throws Exception {
		AchievementList list = new AchievementList();
		assertTrue(load(list, "wow", "dd", null));
		// Logged out by the reset, the list holds the common group alone.
		assertEquals(1, list.getCount());
	}

	@Test
	public void itemListFiltersByRoleSortsAndSearches() throws Exception {
		CharacterInfo role = wowRole();
		ItemList list = new ItemList("2");
		assertTrue(load(list, "wow", "equip", role));
		assertEquals("E1002 E1001", dbNos(list)); // server, faction, zbtype; price down
		assertEquals("圣骑士", list.getItems().get(0).zhiye);
		// The keyword takes effect on the next load, so the same list is reloaded and keeps only
		// the matching item.
		list.setKeyword("护手");
		assertTrue(load(list, "wow", "equip", role));
		assertEquals("E1001", dbNos(list));
	}

	@Test
	public void filteredProductListReplacesDefaultFilters() throws Exception {
		FilteredProductList list = new FilteredProductList("1");
		// One filter, zhiye with an empty value, replaces the defaults. The result holds three
		// items, including E1005, which the role-filtered ItemList above did not return.
		list.setFilters(new String[] {"zhiye"}, new String[] {""});
		assertTrue(load(list, "wow", "equip", wowRole()));
		assertEquals("E1005 E1001 E1002", dbNos(list));
	}

	@Test
	public void unknownCategoryFailsItemAndCdkeyLists() throws Exception {
		ItemList items = new ItemList("");
		assertFalse(load(items, "wow", "nosuch", wowRole()));
		assertEquals(0, items.getCount());
		assertFalse(load(new CdkeyProductList(""), "wow", "nosuch", null));
	}

	@Test
	public void cdkeyProductListLoadsProducts() throws Exception {
		CdkeyProductList list = new CdkeyProductList("2");
		assertTrue(load(list, "wow", "cdkey", null));
		assertEquals("C2002 C2001 C2003", dbNos(list));
		assertEquals("1", list.getItem(0).kindFlag);
	}

	@Test
	public void matchDetailListLoadsMatchAndFetchesItsDetail() throws Exception {
		MatchDetailList list = new MatchDetailList("", "P1,P2");
		NamePairsList range = new NamePairsList();
		range.add("start_qty", "1");
		range.add("target_qty", "5");
		// The quantity range from 1 to 5 goes with the load as extra filter pairs.
		list.setFilter(range);
		assertTrue(load(list, "wow", "dd", wowRole()));
		assertEquals("M5001", dbNos(list));
		OrderConstants.MatchItem match = list.getMatches().get(0);
		assertEquals(2, match.details.size());
		// Seller contacts are empty after the list load and are filled only by fetchDetail.
		assertEquals("", match.sellerQq);

		final Boolean[] result = new Boolean[1];
		// fetchDetail fills the same MatchItem in place: the contacts, and the second detail's pid
		// and buy quantity.
		list.fetchDetail(match, new MatchDetailList.MatchDetailCallback() {
			public boolean isActive() { return true; }
			public void onResult(Object o, boolean ok, String msg) { result[0] = ok; }
		});
		waitFor(() -> result[0] != null);
		assertTrue(result[0]);
		assertEquals("12345678", match.sellerQq);
		assertEquals("wx_seller01", match.sellerWeixin);
		assertEquals("P2", match.details.get(1).pid);
		assertEquals("4", match.details.get(1).buyQty);

		// A number the stub has no detail for makes fetchDetail report failure.
		match.dbNo = "M0";
		// Reset here, or waitFor would see the first run's true and return at once.
		result[0] = null;
		list.fetchDetail(match, new MatchDetailList.MatchDetailCallback() {
			public boolean isActive() { return true; }
			public void onResult(Object o, boolean ok, String msg) { result[0] = ok; }
		});
		waitFor(() -> result[0] != null);
		assertFalse(result[0]);
	}

	@Test
	public void matchDetailListWithoutMatchFails() throws Exception {
		MatchDetailList list = new MatchDetailList("", "");
		// The lol game has no match in the stub, so the load fails and the list stays empty.
		assertFalse(load(list, "lol", "dd", null));
		assertEquals(0, list.getCount());
	}
}
