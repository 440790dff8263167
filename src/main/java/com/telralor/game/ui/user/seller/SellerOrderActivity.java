/*
 * Fills a plain ListView with the seller's orders for the page type in the start intent. It sends
 * one request and turns each item of the reply's "items" array into a line with the order number
 * and the title. A failed request or a missing array gives an empty list.
 */
package com.telralor.game.ui.user.seller;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The seller's orders page named by the int extra "pagetype": the logged-in seller's orders on
 * that page, one line each (order number and title).
 */
public class SellerOrderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list view is the whole screen, so there is no loading or error view.
        final ListView listView = new ListView(this);
        setContentView(listView);
        ApiRequest request = new ApiRequest(ApiRequest.SERVER_URL + "/order/get_seller_orders", 1);
        // A missing extra sends "0".
        request.addParam("pagetype", String.valueOf(getIntent().getIntExtra("pagetype", 0)));
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object param, String text, JSONObject json, boolean ok) {
                ArrayList<String> lines = new ArrayList<String>();
                // On failure json is not read, and an empty adapter is still set.
                JSONArray items = ok ? json.optJSONArray("items") : null;
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    // The two values are joined with two spaces; for example, orderno "A1" and
                    // title "T" give "A1  T".
                    lines.add(JsonUtil.optString(item, "orderno") + "  " + JsonUtil.optString(item, "title"));
                }
                listView.setAdapter(new ArrayAdapter<String>(SellerOrderActivity.this, android.R.layout.simple_list_item_1, lines));
            }

            @Override
            public boolean checkOwner() {
                // Once the activity is finishing, it no longer counts as the owner of this
                // request.
                return !isFinishing();
            }
        });
    }
}
