/*
 * Lists the games this account has authentication records for and lets a game in state 3 be opened
 * in SupportRegionSeverFragment to edit its regions. onCreateContentView sets the title, binds the
 * list to GamesAdapter, and only then sends one request to get_auth_game_info. The request's
 * callback appends each returned entry to the shared games list and then calls refreshList.
 * refreshList either shows the warm prompt for an empty result or redraws the adapter. Taps on
 * games in states 0, 1 or 2 only show a toast.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class SupportAuthGamesFragment extends FragmentRoot {

    private View rootView;
    private LayoutInflater inflater;
    private LinearLayout warmPromptLayout;
    private ListView authGamesListView;
    private GamesAdapter gamesAdapter;

    /**
     * Both the adapter and the click listener index this list by list position, so row i always
     * stands for games.get(i). Nothing in this class clears it; each load appends to what is
     * already there.
     */
    private ArrayList<AuthGameInfo> games = new ArrayList<AuthGameInfo>();

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept because GamesAdapter.getView inflates its rows with this inflater.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_support_auth_games, container, false);
        // 功能模块: 更改游戏大区
        setupTitle();
        // The views must exist before loadAuthGames sends its request. Its callback ends in
        // refreshList, which touches warmPromptLayout and gamesAdapter.
        initViews ();
        loadAuthGames();
        return rootView;
    }

    class GamesAdapter extends BaseAdapter {

        public GamesAdapter() {
        }

        public int getCount() {
            // games is created with the field, so in practice this returns games.size(), which
            // stays 0 until the callback adds entries.
            return games == null ? 0 : games.size();
        }

        /**
         * Rows are never looked up through getItem or getItemId; the click listener reads games by
         * position instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row only has its name text replaced, since the name is the only thing
                // the row layout is given.
                convertView = inflater.inflate(R.layout.list_item_support_auth_game_info, null);
            }
            TextView gameName = (TextView)convertView.findViewById(R.id.tv_gameName);
            gameName.setText(games.get(position).name);

            return convertView;
        }
    }

    class AuthGameInfo {
        String name; // 游戏名
        String game; // 游戏标志
        int authState; // 认证状态
        int category; // 游戏类型

        public AuthGameInfo(String name, String game, int category, int authState) {
            this.name = name;
            this.game = game;
            this.category = category;
            this.authState = authState;
        }
    }

    private void initViews () {
        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        authGamesListView = (ListView) rootView.findViewById(R.id.listviewAuthGames);
        gamesAdapter = new GamesAdapter();
        authGamesListView.setAdapter(gamesAdapter);
        authGamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AuthGameInfo authInfo = games.get(position);
                // Only state 3 opens the region editor. States 0, 1 and 2 each show a toast:
                // authenticate first, under review, and authentication failed. Any other value
                // does nothing.
                if (authInfo.authState == 0) {
                    ToastUtil.show(getActivity(), "请先去认证该游戏");
                } else if (authInfo.authState == 1) {
                    ToastUtil.show(getActivity(), "该游戏正在审核中");
                } else if (authInfo.authState == 2) {
                    ToastUtil.show(getActivity(), "该游戏认证失败");
                } else if (authInfo.authState == 3) {

                    // setAuthGame must come before the fragment is shown, because its
                    // onCreateContentView reads authGame.game straight away.
                    SupportRegionSeverFragment regionFragment = new SupportRegionSeverFragment();
                    regionFragment.setAuthGame(authInfo);
                    FragmentNavigator.open(SupportAuthGamesFragment.this, regionFragment, 0, false);
                }
            }
        });
    }

    private void loadAuthGames () {
        String url = String.format("%s/Pwpl/get_auth_game_info", ApiRequest.SERVER_URL);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isCanceled() {
                return SupportAuthGamesFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object param, String text, JSONObject json, boolean bSuccess) {

                if (bSuccess) {
                    try {
                        // A missing "items" key makes get throw JSONException, which is only
                        // logged. Entries added before a failing element stay in games.
                        JSONArray itemsArray = (JSONArray) json.get("items");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i=0; i < itemsArray.length(); i++) {
                                JSONObject gameInfo = itemsArray.getJSONObject(i);

                                String name = JsonUtil.getString(gameInfo, "name");
                                String game = JsonUtil.getString(gameInfo, "game");
                                // The constructor takes category before authState, so the values
                                // are passed in that order here.
                                int category = JsonUtil.getInt(gameInfo, "game_category");
                                int state = JsonUtil.getInt(gameInfo, "auth_state");
                                AuthGameInfo info = new AuthGameInfo(name, game, category, state);
                                games.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This also runs when the request failed, so a failed first load ends with the
                // warm prompt and a hidden list.
                refreshList();
            }
        });
    }

    private void refreshList() {
        showLoading(false, false);
        // With zero games the prompt replaces the list; otherwise only the adapter is notified.
        if (games.size() == 0) {
            warmPromptLayout.setVisibility(View.VISIBLE);
            authGamesListView.setVisibility(View.GONE);
        } else {
            gamesAdapter.notifyDataSetChanged();
        }
    }

    private void setupTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("修改游戏大区");
        titleBar.show();
    }

    /**
     * The title is set again whenever visibility changes, for example on returning from the region
     * screen, which shows its own title.
     */
    @Override
    public void onVisibilityChanged(int nVisibility) {
        setupTitle();
    }

}
