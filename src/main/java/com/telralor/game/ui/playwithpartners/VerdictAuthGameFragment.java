/*
 * Shows every game that can be authenticated, each marked with this account's state, and sends a
 * tap to the matching application screen or a toast. loadSupportGames fills authGames with every
 * supported game at NOT_APPLIED. Its callback always chains to loadAuthGameInfo, which merges
 * state, date and reject reason into those rows by game key. refreshAdapter then rebinds the list.
 * loadAttention runs independently and only fills a notice text. successCount from the second
 * request decides whether a tap goes to ApplyTopLevelFragment or ApplyOtherGameOneFragment.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerdictAuthGameFragment extends FragmentRoot {

    /**
     * Marks a supported game with no authentication record. It sits outside the 0–3 states read
     * from the server, and rows show it the same as state 0.
     */
    private static final int NOT_APPLIED = -200;

    /**
     * gameName holds the server's "game" key used for matching, and displayName holds its "name".
     * loadSupportGames passes them in that order.
     */
    public class AuthGameItem {
        public AuthGameItem(String gameName, String displayName, String applyDate, int authState) {
            this.gameName = gameName;
            this.displayName = displayName;
            this.applyDate = applyDate;
            this.authState = authState;
        }

        String gameName;
        String displayName;
        String applyDate;
        /**
         * Not set by the constructor; only loadAuthGameInfo fills it, for games that have a
         * record.
         */
        String rejectReason;
        int authState;
    }

    private View rootView;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * Points at the list handed to the latest AuthGameAdapter, in practice authGames. The click
     * listener indexes it by position.
     */
    private ArrayList<AuthGameItem> items;
    private AuthGameAdapter adapter;

    private ArrayList<AuthGameItem> authGames = new ArrayList<AuthGameItem>();

    /**
     * Read from "success_cnt". Any value above 0 switches tap handling to the per-state branch.
     */
    private int successCount;
    /**
     * Set to 1 by a tap when any listed game is in state 1. Nothing sets it back to 0.
     */
    private int pendingReview;
    /**
     * Only holds the last item's value while parsing.
     */
    private String rejectReason;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_verdict_auth_game, container, false);
        setupTitle();
        setupListView();
        // loadSupportGames and loadAttention are sent one after the other without waiting, and
        // neither depends on the other's result.
        loadSupportGames();
        loadAttention();

        return rootView;
    }

    private void loadSupportGames() {
        // Cleared before the request so a reload does not append the same games twice.
        authGames.clear();
        showLoading(true, false);
        String url = String.format("%s/Pwpl/get_support_games", ApiRequest.SERVER_URL);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isCanceled() {
                return VerdictAuthGameFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object param, String text, JSONObject json, boolean bSuccess) {

                // loadAuthGameInfo, called below, calls showLoading(true, false) again, and
                // refreshAdapter ends with showLoading(false, false).
                showLoading(false, false);
                if (bSuccess) {
                    try {
                        JSONArray itemsArray = (JSONArray) json.get("items");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i=0; i < itemsArray.length(); i++) {
                                JSONObject gameInfo = itemsArray.getJSONObject(i);

                                String name = JsonUtil.getString(gameInfo, "name");
                                String game = JsonUtil.getString(gameInfo, "game");
                                AuthGameItem item = new AuthGameItem(game, name, "", NOT_APPLIED);
                                authGames.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Chained even on failure. With an empty authGames nothing can match, and the list
                // is rebuilt empty.
                loadAuthGameInfo();
            }
        });
    }

    void loadAttention(){
        String url = ApiRequest.SERVER_URL + "/Worker/get_auth_attention";
        ApiRequest apiRequest = new ApiRequest(url, 0);
        apiRequest.send(new ApiRequest.ApiCallback() {

            @Override
            public void onResult(Object param, String text, JSONObject json, boolean bSuccess) {
                if (bSuccess) {
                    String attention = JsonUtil.getString(json, "attention");
                    // Only non-empty text replaces what tv_attention already shows.
                    if (attention.length() > 0) {
                        TextView t = (TextView)rootView.findViewById(R.id.tv_attention);
                        t.setText(attention);
                    }
                }
            }

            @Override
            public boolean isCanceled() {
                return VerdictAuthGameFragment.this.isCanceled();
            }
        });
    }

    private void loadAuthGameInfo() {
        showLoading(true, false);
        String url = String.format("%s/Pwpl/get_auth_game_info", ApiRequest.SERVER_URL);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isCanceled() {
                return VerdictAuthGameFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object param, String text, JSONObject json, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // Read before "items", so it keeps its value even if parsing the array
                        // then throws.
                        successCount = JsonUtil.getInt(json, "success_cnt");
                        JSONArray itemsArray = (JSONArray) json.get("items");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i=0; i < itemsArray.length(); i++) {
                                JSONObject gameInfo = itemsArray.getJSONObject(i);

                                String game = JsonUtil.getString(gameInfo, "game");
                                String applyDate = JsonUtil.getString(gameInfo, "apply_date");
                                // Overwritten on every item; each matched row keeps its own copy.
                                rejectReason = JsonUtil.getString(gameInfo, "reject_reason");
                                int authState = JsonUtil.getInt(gameInfo, "auth_state");

                                // Linear search by game key, stopping at the first match. Records
                                // for games not in the supported list are dropped. For example,
                                // with three supported games and records for two, the third stays
                                // NOT_APPLIED.
                                for (int j=0; j<authGames.size(); j++) {
                                    AuthGameItem info = authGames.get(j);
                                    if (info.gameName.equals(game)) {
                                        info.authState = authState;
                                        info.applyDate = applyDate;
                                        info.rejectReason = rejectReason;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                refreshAdapter();
            }
        });
    }

    private void refreshAdapter() {
        // A new adapter each time, whose constructor repoints items at authGames before the list
        // is bound.
        adapter = new AuthGameAdapter(authGames);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        showLoading(false, false);
    }

    private void setupTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("选择认证游戏");
        titleBar.show();
    }

    private void setupListView() {
        listView = (ListView) rootView.findViewById(R.id.listviewAuthGame);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scans every row before handling the tap, so one game in review affects taps on
                // all the others.
                for (int i=0; i<items.size(); i++) {
                    if (items.get(i).authState == 1) {
                        pendingReview = 1;
                    }
                }
                AuthGameItem game = items.get(position);
                // Example: with successCount 2, a game in state 2, 0 or NOT_APPLIED opens
                // ApplyOtherGameOneFragment, while states 1 and 3 only toast. With successCount 0,
                // any game under review blocks every tap; otherwise the tapped game opens
                // ApplyTopLevelFragment.
                if (successCount > 0) {
                    if (game.authState == 1) {
                        ToastUtil.show(getActivity(), "提交审核认证中！");
                    } else if (game.authState == 2) {
                        ApplyOtherGameOneFragment fragment = new ApplyOtherGameOneFragment();
                        fragment.setGameInfo(game);
                        FragmentNavigator.open(VerdictAuthGameFragment.this, fragment, 0, false);
                    } else if (game.authState == 3) {
                        ToastUtil.show(getActivity(), "已认证成功！");
                    } else {
                        ApplyOtherGameOneFragment fragment = new ApplyOtherGameOneFragment();
                        fragment.setGameInfo(game);
                        FragmentNavigator.open(VerdictAuthGameFragment.this, fragment, 0, false);
                    }
                } else {
                    if (pendingReview == 1) {
                        ToastUtil.show(getActivity(), "提交审核认证中！");
                    } else {
                        ApplyTopLevelFragment fragment = new ApplyTopLevelFragment();
                        fragment.setGameInfo(game);
                        FragmentNavigator.open(VerdictAuthGameFragment.this, fragment, 0, false);
                    }
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(int nVisibility) {
        setupTitle();
    }

    class AuthGameAdapter extends BaseAdapter {

        public AuthGameAdapter(ArrayList<AuthGameItem> items) {
            // Stores the list in the fragment's items field, which the click listener also reads,
            // not in a field of the adapter.
            VerdictAuthGameFragment.this.items = items;
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            AuthGameViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_auth_game_info, null);
                holder = new AuthGameViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.tv_gameName);
                holder.stateView = (TextView)convertView.findViewById(R.id.tv_authState);
                holder.dateView = (TextView)convertView.findViewById(R.id.tv_authDate);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_checkIStrue);

                convertView.setTag(holder);
            } else {
                holder = (AuthGameViewHolder)convertView.getTag();
            }

            if (items != null) {
                AuthGameItem item = items.get(position);

                holder.nameView.setText(item.displayName);
                // The date is shown with a prefix meaning "application time".
                holder.dateView.setText("申请时间：" + item.applyDate);
                // a recycled row may still have the date hidden
                holder.dateView.setVisibility(View.VISIBLE);
                // and the rejected row's red state text
                holder.stateView.setTextColor(0xFF666666);
                // State 1 shows "under review", state 2 shows the reject reason in red, and state
                // 3 shows success, each with its own icon.
                if (item.authState == 1) {
                    holder.stateView.setText("提交审核认证中");
                    holder.iconView.setImageResource(R.drawable.auth_support_game_start);
                } else if (item.authState == 2) {
                    holder.stateView.setText(item.rejectReason);
                    holder.stateView.setTextColor(0xFFFF4B5A);
                    holder.iconView.setImageResource(R.drawable.auth_support_game_refuse);
                } else if (item.authState == 3) {
                    holder.stateView.setText("认证成功");
                    holder.iconView.setImageResource(R.drawable.auth_support_game_sucess);
                } else if (item.authState == NOT_APPLIED || item.authState == 0) {
                    holder.stateView.setText("点击选择认证游戏");
                    holder.iconView.setImageResource(R.drawable.auth_support_game_unstart);
                    holder.dateView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    class AuthGameViewHolder {
        TextView nameView;
        TextView stateView;
        TextView dateView;
        ImageView iconView;
    }

}
