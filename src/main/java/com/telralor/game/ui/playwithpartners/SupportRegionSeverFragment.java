/*
 * Edits the list of region and server pairs supported for one authenticated game, identified by
 * authGame.game. loadRegions fetches the current list into regionList. A confirmed delete, or a
 * pair returned from AlterPlayRegionFragment, changes regionList locally first. saveRegions then
 * posts the whole list back and reloads it from the server, so the screen ends on the server's
 * copy. RegionAdapter draws every row from regionList, and selectedIndex decides which row's
 * checkbox is ticked.
 */
package com.telralor.game.ui.playwithpartners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.data.game.GameRecord;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import org.json.JSONObject;

public class SupportRegionSeverFragment extends FragmentRoot implements View.OnClickListener{

    private View rootView;
    private RegionAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Computed once from the game key and passed to both SupportRegionList.fromJson and
     * buildItems, so the parsing and the saved payload use the same setting.
     */
    private boolean supportsRegions;
    /**
     * Starts at 0, so the first row is checked until the user taps another. A reload does not
     * reset it.
     */
    private int selectedIndex;

    private SupportAuthGamesFragment.AuthGameInfo authGame;

    /**
     * Null means not loaded yet or the last load failed. In that case the adapter shows no rows,
     * and addRegion and deleteRegion return without doing anything.
     */
    SupportRegionList regionList = null;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_ALTER_REGION = 10;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_support_region_sever, container, false);
        // Throws NullPointerException if setAuthGame was not called before the view was created.
        supportsRegions = GameRecord.supportsRegions(authGame.game);
        setupTitle();
        // The adapter must exist before loadRegions, because loadRegions calls
        // adapter.notifyDataSetChanged at once.
        setupListView();
        loadRegions();
        return rootView;
    }

    private void loadRegions() {
        // The list is emptied while the request is in flight. If the request fails, regionList
        // stays null and the list stays empty.
        regionList = null;
        adapter.notifyDataSetChanged();

        String url = String.format("%s/Pwpl/get_pwpl_seller_support_servers", ApiRequest.SERVER_URL);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.addParam("game", authGame.game);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isCanceled() {
                return SupportRegionSeverFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object param, String text, JSONObject json, boolean bSuccess) {

                if (bSuccess) {
                    regionList = SupportRegionList.fromJson(supportsRegions, json, "items");
                }

                // Runs on failure too, so the emptied list is redrawn either way.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setupTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("添加游戏大区");
        titleBar.show();
    }

    private void setupListView() {
        Button alterRegion = (Button) rootView.findViewById(R.id.bt_alterRegion);
        alterRegion.setOnClickListener(this);

        ListView listView = (ListView) rootView.findViewById(R.id.listviewSupportRegion);
        adapter = new RegionAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected causes no redraw.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setAuthGame(SupportAuthGamesFragment.AuthGameInfo authGame) {
        this.authGame = authGame;
    }


    class RegionAdapter extends BaseAdapter {

        public RegionAdapter() {
        }

        public int getCount() {
            return regionList == null ? 0 : regionList.getCount();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            RegionViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_support_region_sever, null);
                holder = new RegionViewHolder();
                holder.lineImage = (ImageView)convertView.findViewById(R.id.img_grm_lineimg);
                holder.regionName = (TextView)convertView.findViewById(R.id.tv_supportRegion);
                holder.serverName = (TextView)convertView.findViewById(R.id.tv_supportServer);
                holder.deleteButton = (TextView)convertView.findViewById(R.id.tv_deleteRegion);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_isAlter);
                convertView.setTag(holder);
            } else {
                holder = (RegionViewHolder) convertView.getTag();
            }

            // The side line's colour cycles by position. For example, position 5 gives 5 % 4 = 1,
            // which is line_orange.
            int[] colors = new int[]{R.drawable.line_blue,
                    R.drawable.line_orange,
                    R.drawable.line_green,
                    R.drawable.line_pink};
            int index = position % colors.length;
            holder.lineImage.setImageResource(colors[index]);

            SupportRegionList.SupportRegionItem item = regionList.getItem(position);

            if (authGame != null && item != null) {
                holder.regionName.setText(item.region);
                holder.serverName.setText(item.server);
            }

            // The check state and the delete listener are bound on every call because a recycled
            // row can show a different position and item each time.
            bindCheckState(position, holder);
            bindDeleteListener(position, holder, item);
            return convertView;
        }
    }

    public class RegionViewHolder {
        ImageView lineImage;
        TextView regionName;
        TextView serverName;
        TextView deleteButton;
        CheckBox checkBox;
    }

    @Override
    public void onVisibilityChanged(int nVisibility) {
        setupTitle();
    }

    private void bindDeleteListener(final int position, RegionViewHolder holder, final SupportRegionList.SupportRegionItem item) {

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming deletes the region and server captured when the row was bound. The
                // negative button has no listener, so cancelling only closes the dialog.
                new AlertDialog.Builder(getContext()).setTitle("是否删除该游戏大区").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRegion(item.region, item.server);
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
    }

    private void bindCheckState(final int position, RegionViewHolder holder) {

        if (selectedIndex == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    private void deleteRegion(String regionName, String serverName) {
        if (regionList == null) {
            return;
        }

        // When remove reports false, a "delete failed" toast is shown and no request is sent.
        boolean isSuccess = regionList.remove(regionName, serverName);
        if (!isSuccess) {
            ToastUtil.show(getActivity(), "删除失败!");
            return;
        }
        saveRegions();
    }

    private void addRegion(String regionName, String serverName) {
        // Nothing is added until the list is loaded, since the whole list is sent.
        if (regionList == null) {
            return;
        }

        // A pair that add rejects, shown by the "already exists" toast, is refused locally before
        // any request is made.
        boolean isSuccess = regionList.add(regionName,serverName);
        if (!isSuccess) {
            ToastUtil.show(getActivity(), "该区服已存在!");
            return;
        }

        saveRegions();
    }

    private void saveRegions () {
        // The list is redrawn before the request so the local change shows at once.
        adapter.notifyDataSetChanged();
        showLoading(true, false);
        String url = ApiRequest.SERVER_URL + "/Pwpl/set_pwpl_seller_support_servers";
        ApiRequest apiRequest = new ApiRequest(url, 1);

        // The payload is the game key plus every item built from regionList. It is serialised into
        // the single "jsondata" parameter, so the request always carries the full list, not just
        // the change.
        NamePairsList params = new NamePairsList();
        params.add("game", authGame.game);
        params.add("items", regionList.buildItems(supportsRegions));
        apiRequest.addParam("jsondata", JsonUtil.toJson(params));
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object param, String text, JSONObject json, boolean bSuccess) {
                showLoading(false, false);
                if (bSuccess) {
                    // getMessage is given fallback text for when the response carries no message
                    // of its own.
                    String info = ApiRequest.getMessage(json, text, "陪玩大区发布");
                    ToastUtil.show(getContext(), info);
                } else {
                    String info = ApiRequest.getMessage(json, text, "未知错误");
                    ToastUtil.show(getContext(), info);
                }

                // Reloading after both success and failure replaces the local edit with whatever
                // list the server now holds.
                loadRegions();
            }

            @Override
            public boolean isCanceled() {
                return SupportRegionSeverFragment.this.isCanceled();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 跳转到更改游戏大区的页面
        if (v.getId() == R.id.bt_alterRegion) {
            // Opens AlterPlayRegionFragment inside CommonFragmentActivity with the game key. Its
            // result returns the chosen region and server under regionKey and serverKey.
            Intent intent = CommonFragmentActivity.createIntent(getActivity(), AlterPlayRegionFragment.class.getName());
            intent.putExtra(AlterPlayRegionFragment.gameTagKey, authGame.game);
            startActivityForResult(intent, REQUEST_CODE_ALTER_REGION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no Intent, another request code, or a result other than RESULT_OK are
        // ignored.
        if (data != null) {

            if (requestCode == REQUEST_CODE_ALTER_REGION) {
                if (resultCode == Activity.RESULT_OK) {
                    String regionName = data.getStringExtra(AlterPlayRegionFragment.regionKey);
                    String serverName = data.getStringExtra(AlterPlayRegionFragment.serverKey);
                    addRegion(regionName, serverName);
                }
            }
        }
    }
}
