/*
 * Parses a product answer's "external_info" array into an ordered list of input field
 * descriptions. Each field has a required flag, a label, a key, a type, a hint and optional
 * choices. fromJson is the only builder; getCount and getField read the list by index, in the
 * server's order.
 */
package com.telralor.game.ui.buy;

import com.telralor.game.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields a product asks the buyer to fill in (its "external_info").
 */
public class ExternalInfoList {

    /**
     * One field to fill in; options stays null unless the server sends an "options" array.
     */
    public static class ExternalInfoField {
        public boolean required;
        public String name = "";
        public String key = "";
        public String type = "";
        public String hint = "";
        public List<String> options;
    }

    private final List<ExternalInfoField> fields = new ArrayList<ExternalInfoField>();

    /** The fields of a product info answer, or null when it has none. */
    public static ExternalInfoList fromJson(JSONObject json) {
        JSONArray array = json.optJSONArray("external_info");
        if (array == null) {
            // A missing array returns null, unlike an empty array, which gives a list with a count
            // of 0.
            return null;
        }
        ExternalInfoList list = new ExternalInfoList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            ExternalInfoField field = new ExternalInfoField();
            // Only 1 makes the field required; 0, a missing key or any other number leaves it
            // optional.
            field.required = JsonUtil.optInt(item, "required", 0) == 1;
            field.name = JsonUtil.optString(item, "name");
            field.key = JsonUtil.optString(item, "key");
            field.type = JsonUtil.optString(item, "type");
            field.hint = JsonUtil.optString(item, "hint");
            JSONArray options = item.optJSONArray("options");
            if (options != null) {
                field.options = new ArrayList<String>();
                for (int j = 0; j < options.length(); j++) {
                    // optString turns each entry into text, so a number 5 becomes "5".
                    field.options.add(options.optString(j));
                }
            }
            list.fields.add(field);
        }
        return list;
    }

    public int getCount() {
        return fields.size();
    }

    public ExternalInfoField getField(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to getCount()-1.
        return fields.get(index);
    }
}
