package com.telralor.game.master.extras;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The buy discounts a seller may offer with an item (a discount from a quantity on); the
 * selected ones go with the item.
 */
public class DiscountItems
{
	public static class DiscountItem
	{
		public String minQty = "";
		public String discount = "";
		public transient boolean selected;
	}

	public final ArrayList<DiscountItem> items = new ArrayList<DiscountItem>();

	public List<DiscountItem> getSelectedItems() {
		ArrayList<DiscountItem> list = new ArrayList<DiscountItem>();
		for (DiscountItem item : items) {
			if (item.selected) {
				list.add(item);
			}
		}
		return list;
	}

	public String toJsonString(List<DiscountItem> list) {
		return new Gson().toJson(list);
	}
}
