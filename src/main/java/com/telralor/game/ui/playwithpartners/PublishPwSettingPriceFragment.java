/*
 * Shows the list of games that pass the authorization check, lets the user set a unit price and an
 * on/off switch for each, and publishes them all in one request. Loading runs in a fixed order:
 * loadAuthGames fills priceItems, then loadPublishedProducts merges any earlier published values
 * into those rows by game, then refreshView shows the list or an empty prompt. While the user
 * edits, the values live only in the row views. The release button copies the on-screen rows back
 * into priceItems, and publishProducts sends them as a JSON array built by buildProductsJson.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 代玩发布， 设置价格
public class PublishPwSettingPriceFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * warmPromptLayout is made visible only when no row loaded; releaseLayout only when at least
     * one did.
     */
    private LinearLayout warmPromptLayout;
    private ListView listView;
    private CornersLinearLayout releaseLayout;
    private TextView releaseButton;
	private View rootView;
	private LayoutInflater layoutInflater;
    private PriceAdapter adapter;

    /**
     * One list row. dbno and unitPrice stay empty and state stays 0 unless the published-products
     * response has a matching game.
     */
    class PriceItem {
        String dbno = "";
        String game = "";
        String name = "";
        String unitPrice = "";
        int state = 0;          // product state
    }
    /**
     * Row order here is list position order. onClick reads visible row i back into
     * priceItems.get(firstVisiblePosition + i), so the two must stay aligned.
     */
    private ArrayList<PriceItem> priceItems  = new ArrayList<PriceItem>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept because PriceAdapter inflates its rows with this inflater.
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_play_setting_price, container, false);

        setupHeader();
        bindViews();

        // The first request's callback hides the loading indicator, and refreshView hides it
        // again.
        showLoading(true, false);
        loadAuthGames();
        return rootView;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Only the header is rebuilt when the screen shows again; the data is not reloaded.
        setupHeader();
    }

    /**
     * Linear scan that returns the first row whose game matches exactly, or null. If two rows
     * share a game, only the first one is ever updated.
     */
    private PriceItem findItemByGame(String game) {
        for (int i = 0; i < priceItems.size(); i++) {
            PriceItem item = priceItems.get(i);
            if (item.game.equals(game)) {
                return item;
            }
        }

        return null;
    }

    private void loadAuthGames() {
        // The list is cleared so a repeated load never appends duplicate rows.
        priceItems.clear();

        final String url = String.format("%s/Pwpl/get_auth_game_info", ApiRequest.SERVER_URL);
        ApiRequest api = new ApiRequest(url, 1);
        api.send(new ApiRequest.ApiCallback() {
            public boolean isCanceled() {
                return PublishPwSettingPriceFragment.this.isCanceled();
            }

            public void onResult(Object cancelTag, String text, JSONObject jsonData, boolean success) {
                PublishPwSettingPriceFragment.this.showLoading(false, false);

                if (success) {
                    try {
                        // JSONObject.get throws JSONException when "items" is missing, so the
                        // catch below also covers that case. Rows added before an exception stay
                        // in the list.
                        JSONArray arrayItems = (JSONArray) jsonData.get("items");
                        if (arrayItems != null && arrayItems.length() > 0) {
                            for (int i = 0; i < arrayItems.length(); i++) {
                                JSONObject jsonItem = arrayItems.getJSONObject(i);

                                String strGame = JsonUtil.getString(jsonItem, "game");
                                String strName = JsonUtil.getString(jsonItem, "name");
                                int nAuthState = JsonUtil.getInt(jsonItem, "auth_state");
                                // Only entries whose auth_state is 3 become rows. All others are
                                // dropped.
                                if (nAuthState == 3) {
                                    PriceItem item = new PriceItem();
                                    item.game = strGame;
                                    item.name = strName;
                                    priceItems.add(item);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 如果没有大区， 则直接显示界面
                if (priceItems.size() == 0) {
                    refreshView();
                    return;
                }
                // The second request runs only when there are rows, because its results are merged
                // into existing rows and never create new ones.
                loadPublishedProducts();
            }
        });
    }

    private void loadPublishedProducts() {
        final String url = String.format("%s/Pwpl/get_publish_pw_products_info", ApiRequest.SERVER_URL);
        ApiRequest api = new ApiRequest(url, 1);
        api.send(new ApiRequest.ApiCallback() {
            public boolean isCanceled() {
                return PublishPwSettingPriceFragment.this.isCanceled();
            }

            public void onResult(Object cancelTag, String text, JSONObject jsonData, boolean success) {
                if (success) {
                    try {
                        JSONArray arrayItems = (JSONArray) jsonData.get("items");
                        if (arrayItems != null && arrayItems.length() > 0) {
                            for (int i = 0; i < arrayItems.length(); i++) {
                                JSONObject jsonItem = arrayItems.getJSONObject(i);

                                String strDbno = JsonUtil.getString(jsonItem, "dbno");
                                String strGame = JsonUtil.getString(jsonItem, "game");
                                String strUnitPrice = JsonUtil.getString(jsonItem, "unit_price");
                                int nState = JsonUtil.getInt(jsonItem, "state");

                                // Published products whose game has no row are ignored. A matching
                                // row takes its dbno, price and state from the server.
                                PriceItem item = findItemByGame(strGame);
                                if (item != null) {
                                    item.dbno = strDbno;
                                    item.unitPrice = strUnitPrice;
                                    item.state = nState;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This runs on failure too, so the rows then show an empty price and a switch in
                // the off state.
                refreshView();
            }
        });
    }

    private void refreshView() {
        showLoading(false, false);

        // When priceItems is empty the adapter is not refreshed; the list is just hidden.
        if (priceItems.size() == 0) {
            warmPromptLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            releaseLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private void publishProducts() {
        showLoading(true, false);
        String url = ApiRequest.SERVER_URL + "/Pwpl/publish_pw_products";
        ApiRequest api = new ApiRequest(url, 1);

        NamePairsList list = new NamePairsList();
        // The array text from buildProductsJson is stored under "items", and the whole list is
        // serialized into the single "jsondata" parameter.
        list.add("items", buildProductsJson());
        api.addParam("jsondata", JsonUtil.toJson(list));

        api.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object cancelTag, String text, JSONObject jsonData, boolean success) {
                showLoading(false, false);
                if (success) {
                    // On success the hosting activity is closed and a toast shows the server
                    // message, or the default text when the server gives none.
                    getActivity().finish();
                    String strContent = ApiRequest.getMessage(jsonData, text, "\u966a\u73a9\u8ba2\u5355\u53d1\u5e03");
                    ToastUtil.show(getContext(), strContent);
                } else {
                    String strContent = ApiRequest.getMessage(jsonData, text, "\u672a\u77e5\u9519\u8bef");
                    ToastUtil.show(getContext(), strContent);
                }
            }

            public boolean isCanceled() {
                return PublishPwSettingPriceFragment.this.isCanceled();
            }
        });
    }

    /**
     * Builds the array by hand, joining one serialized NamePairsList per row with commas. For
     * example, row A with no dbno, price "30" and state 1, and row B with dbno "7", no price and
     * state 0, give "[" + A(game, unit_price, state) + "," + B(dbno, game, state) + "]". An empty
     * list gives "[]".
     */
    private String buildProductsJson() {
        StringBuilder jsonString = new StringBuilder();
        jsonString.append("[");

        for (int i = 0; i < priceItems.size(); i++) {
            if (i > 0) {
                jsonString.append(",");
            }

            PriceItem item = priceItems.get(i);
            String strPrice = item.unitPrice;

            NamePairsList pairs = new NamePairsList();
            // An empty dbno means the row matched no published product, so the key is left out.
            if (item.dbno.length() > 0) {
                pairs.add("dbno", item.dbno);
            }
            pairs.add("game", item.game);
            if (strPrice.length() > 0) {
                pairs.add("unit_price", strPrice);
            }
            // state is always sent, as a string.
            pairs.add("state", "" + item.state);
            jsonString.append(JsonUtil.toJson(pairs));
        }

        jsonString.append("]");
        return jsonString.toString();
    }

	/**
	 * Needs rootView, so it runs after the inflate in onCreateContentView. The adapter is attached
	 * before any data exists and reports 0 rows until refreshView notifies it.
	 */
	private void bindViews() {
        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        releaseLayout = (CornersLinearLayout) rootView.findViewById(R.id.cl_release);
        releaseButton = (TextView) rootView.findViewById(R.id.tv_release);
        releaseButton.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.lv_PlayPriceSetting);
        adapter = new PriceAdapter();
		listView.setAdapter(adapter);
	}

    /**
     * Also called from onVisibilityChanged. The right button opens SupportAuthGamesFragment to
     * change which games are offered.
     */
    private void setupHeader() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("\u8bbe\u7f6e\u4ef7\u683c");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightButton("\u4fee\u6539\u966a\u73a9\u5927\u533a", new View.OnClickListener() {
            public void onClick(View v) {
                SupportAuthGamesFragment f = new SupportAuthGamesFragment();
                FragmentNavigator.open(PublishPwSettingPriceFragment.this, f, 0, false);
            }
        });
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_release) {
            // Only rows that currently have a child view are read back. An item whose row is off
            // screen keeps the values already in priceItems.
            int nCount = listView.getChildCount();

            for (int i = 0; i < nCount; i++) {
                View itemView = listView.getChildAt(i);
                PriceItem item = priceItems.get(listView.getFirstVisiblePosition() + i);
                EditText priceView = (EditText)itemView.findViewById(R.id.et_inputPrice);
                SwitchView switchView = (SwitchView)itemView.findViewById(R.id.sw_setting_price);

                // The text is stored as typed. An empty field leaves unit_price out of the request
                // JSON.
                item.unitPrice = priceView.getText().toString();
                int nSwitch = switchView.getState();
                // The switch's on state maps to product state 1; any other value maps to 0.
                item.state = (nSwitch == SwitchView.STATE_SWITCH_ON ? 1 : 0);
            }
            publishProducts();
        }
    }

    class PriceItemViewHolder {
		TextView title;
		SwitchView switchView;
		EditText priceInput;
		LinearLayout timeLayout;
		CornersLinearLayout gameLayout;
		CornersLinearLayout hourLayout;
	}

    class PriceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // priceItems is assigned at construction, so this returns the list size. It is 0
            // before loading finishes.
            return priceItems == null ? 0 : priceItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values. Rows are matched to data only by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PriceItemViewHolder holder = null;
            if (convertView == null) {
                // A null parent means the row's own layout parameters from the XML root are not
                // applied against the ListView.
                convertView = layoutInflater.inflate(R.layout.list_item_play_pricesetting, null);
                holder = new PriceItemViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.switchView = (SwitchView) convertView.findViewById(R.id.sw_setting_price);
                holder.priceInput = (EditText) convertView.findViewById(R.id.et_inputPrice);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_showTimePrice);
                holder.gameLayout = (CornersLinearLayout) convertView.findViewById(R.id.cll_showGame);
                holder.hourLayout = (CornersLinearLayout) convertView.findViewById(R.id.cll_showHour);
                convertView.setTag(holder);
            } else {
                holder = (PriceItemViewHolder) convertView.getTag();
            }

            PriceItem item = priceItems.get(position);
            holder.title.setText(item.name);
            // A recycled row may still show the previous game's price and time layout, so both are
            // cleared first. The price text and timeLayout are set only when a price exists.
            // timeLayout also needs state 1.
            holder.priceInput.setText("");
            holder.timeLayout.setVisibility(View.GONE);
            if (item.unitPrice.length() > 0) {
                holder.priceInput.setText(item.unitPrice);
                if (item.state == 1) {
                    holder.timeLayout.setVisibility(View.VISIBLE);
                }
            }
            // The switch shows state 1 as on. Every other state value shows it as off.
            holder.switchView.setState(item.state == 1);

            final PriceItemViewHolder finalHolder = holder;
            // A new listener is set on every bind so it acts on this holder's views. It changes
            // only the views, and priceItems is updated later by the release click. Switching on
            // shows timeLayout even when the row has no price.
            holder.switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void onStateOn(View v) {
                    finalHolder.switchView.setState(true);
                    finalHolder.timeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStateOff(View v) {
                    finalHolder.switchView.setState(false);
                    finalHolder.timeLayout.setVisibility(View.GONE);
                }
            });

            return convertView;
        }
    }
}
