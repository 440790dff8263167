/*
 * Collects a seller's choices in memory: setItems replaces the list of a slot, and addItem appends
 * an extra item. hasSelection tells whether there is anything to send. submit serializes the whole
 * object with Gson into the "items" parameter.
 */
package com.telralor.game.master.publish;

import com.google.gson.Gson;
import com.telralor.game.master.ServerRequest;
import com.telralor.game.net.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The items a seller selects for a published sale item: lists of item names by slot and extra
 * items; submit sends them to the backend for that item.
 */
public class ItemSelection
{
	private final HashMap<Integer, String[]> items = new HashMap<Integer, String[]>();
	private final ArrayList<ExtraItem> extras = new ArrayList<ExtraItem>();

	public void addItem(ExtraItem item) {
		extras.add(item);
	}

	public void setItems(int slot, String[] list) {
		items.put(slot, list);
	}

	public boolean hasSelection() {
		for (String[] list : items.values()) {
			// A slot set to null or to an empty array counts as nothing selected.
			if (list != null && list.length > 0) {
				return true;
			}
		}
		return extras.size() > 0;
	}

	/** Sends the selection for the item numbered itemNo of the game's category. */
	public void submit(String game, String category, String itemNo, ServerRequest.ServerRequestCallback callback) {
		ServerRequest request = new ServerRequest(HttpRequest.SERVER_URL + "/seller/add/item_selection");
		request.addParam("game", game);
		request.addParam("category", category);
		request.addParam("id", itemNo);
		// Gson writes the private fields under their names, items and extras, so renaming them
		// changes what the backend receives.
		request.addParam("items", new Gson().toJson(this));
		request.send(callback);
	}
}
