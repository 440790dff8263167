/*
 * A list of distinct region/server pairs. It can be read from a JSON array of objects and written
 * back to a JSON array string. When the game has no regions, the region is stored as "", so only
 * the server tells entries apart and only the server is written out. add and remove report whether
 * the list changed.
 */
package com.telralor.game.ui.playwithpartners;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The region/server pairs a seller serves in one game. For a game without regions only the
 * server is kept.
 */
public class SupportRegionList {

    /**
     * The fields are set only by add, so every entry in the list came in through its duplicate
     * check.
     */
    public static class SupportRegionItem {
        String region;
        String server;
    }

    private ArrayList<SupportRegionItem> items = new ArrayList<SupportRegionItem>();

    public static SupportRegionList fromJson(boolean supportsRegions, JSONObject json, String arrayKey) {
        SupportRegionList list = new SupportRegionList();
        // A missing key, or a value that is not an array, gives null and an empty list.
        JSONArray array = json.optJSONArray(arrayKey);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Passing through add drops repeated pairs in the JSON. Without regions,
            // {"server":"S1"} given twice gives one entry ("", "S1").
            list.add(supportsRegions ? item.optString("region") : "", item.optString("server"));
        }
        return list;
    }

    public int getCount() {
        return items.size();
    }

    public SupportRegionItem getItem(int position) {
        // A position at or past the end gives null instead of an exception.
        return position < items.size() ? items.get(position) : null;
    }

    private int indexOf(String region, String server) {
        for (int i = 0; i < items.size(); i++) {
            // Both fields must be equal. ("R1","S1") and ("R1","S2") are different entries.
            if (items.get(i).region.equals(region) && items.get(i).server.equals(server)) {
                return i;
            }
        }
        return -1;
    }

    /** false when the pair is already in the list. */
    public boolean add(String region, String server) {
        // Keeps the list free of duplicates; the list is left unchanged.
        if (indexOf(region, server) >= 0) {
            return false;
        }
        SupportRegionItem item = new SupportRegionItem();
        item.region = region;
        item.server = server;
        items.add(item);
        return true;
    }

    /** false when the pair is not in the list. */
    public boolean remove(String region, String server) {
        int index = indexOf(region, server);
        if (index < 0) {
            return false;
        }
        // Removes by int index, so only the one matching entry goes.
        items.remove(index);
        return true;
    }

    /** The pairs as a JSON array of {region, server} ({server} for a game without regions). */
    public String buildItems(boolean supportsRegions) {
        JSONArray array = new JSONArray();
        try {
            for (SupportRegionItem item : items) {
                JSONObject json = new JSONObject();
                // Without regions the region key is left out, even though it is stored as "".
                if (supportsRegions) {
                    json.put("region", item.region);
                }
                // put returns the same JSONObject, so the finished object is what is appended.
                array.put(json.put("server", item.server));
            }
        } catch (Exception e) {
            // On any exception the stack trace is printed, and the array built so far is still
            // returned.
            e.printStackTrace();
        }
        return array.toString();
    }
}
