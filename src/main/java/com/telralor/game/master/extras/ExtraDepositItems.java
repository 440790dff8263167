package com.telralor.game.master.extras;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The extra deposits a seller may ask of the buyer of an item (name and amount); the selected
 * ones go with the item.
 */
public class ExtraDepositItems
{
	public static class DepositItem
	{
		public String name = "";
		public String amount = "";
		public transient boolean selected;
	}

	public final ArrayList<DepositItem> items = new ArrayList<DepositItem>();

	public List<DepositItem> getSelectedItems() {
		ArrayList<DepositItem> list = new ArrayList<DepositItem>();
		for (DepositItem item : items) {
			if (item.selected) {
				list.add(item);
			}
		}
		return list;
	}

	public String toJsonString(List<DepositItem> list) {
		return new Gson().toJson(list);
	}
}
