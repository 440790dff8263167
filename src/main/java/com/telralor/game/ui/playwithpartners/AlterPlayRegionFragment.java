/*
 * Lets the user pick a game region and server and hands them back to the activity that started
 * this screen. The game tag comes from the host activity's intent and decides whether the game
 * counts as a mobile game. That flag controls which input block is shown and which dropdowns
 * RegionLoader fills. onCreateContentView must run initViews before updateInputVisibility and
 * loadSellerRegions, since both use the views it looks up. The save button returns the text in the
 * two dropdowns as RESULT_OK extras under regionKey and serverKey.
 */
package com.telralor.game.ui.playwithpartners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.master.data.game.GameRecord;
import com.telralor.game.master.listener.DataCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.user.seller.RegionLoader;
import com.telralor.game.worker.R;

import java.util.ArrayList;

/**
 * 说明：修改游戏大区
 */

public class AlterPlayRegionFragment extends FragmentRoot {

    private View rootView;

    /**
     * Extra keys shared with the caller: regionKey and serverKey name the returned values, and
     * gameTagKey names the incoming game tag.
     */
    public static String regionKey = "RegionKey";
    public static String serverKey = "ServerKey";
    public static String gameTagKey = "GameTagKey";

    private ArrayList<String> regionList = new ArrayList<String>();
    private ArrayList<String> serverList = new ArrayList<String>();
    /**
     * Preset entries given to the region dropdown for mobile games before the loader runs.
     */
    private String[] defaultValues = {"", ""};

    private SuperAutoComplete regionInput;
    private SuperAutoComplete serverInput;

    /**
     * Set once from the game tag in onCreateContentView, and read by updateInputVisibility and the
     * loader callback.
     */
    private boolean isMobile;
    private String gameTag;
    private TextView mobilePlatformText, mobileRegionText;//游戏平台、手游大区
    private ShadowLayout inputLayout;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alter_play_region, container, false);

        // Read from the host activity's intent, not from fragment arguments.
        gameTag = getActivity().getIntent().getStringExtra(gameTagKey);
        isMobile = GameRecord.isMobileGame(gameTag);
        //手机游戏大区处理
        setupToolbar();
        initViews();
        updateInputVisibility();
        loadSellerRegions();
        return rootView;
    }

    private void setupToolbar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("添加游戏大区");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * 更新游戏大区显示内容
     */
    private void updateInputVisibility() {
        // Mobile games show the input block; other games hide it.
        if (isMobile) {
            mobilePlatformText.setText("");
            mobileRegionText.setText("");
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            mobilePlatformText.setText("");
            mobileRegionText.setText("");
            inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载卖家大区列表
     */
    private void loadSellerRegions() {
        if (isMobile) {
            // For mobile games the region dropdown keeps these preset entries, because the
            // callback below does not pass the region view's id.
            this.regionInput.setItems(this.defaultValues, null);
        }

        final RegionLoader loader = new RegionLoader();
        loader.load(new DataCallback() {
            @Override
            public boolean isCanceled() {
                return AlterPlayRegionFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object sender, boolean success) {
                // Runs whether or not the load succeeded. Non-mobile games fill both the region
                // and server dropdowns; mobile games pass the server dropdown id first and 0 in
                // place of the second id.
                if (!isMobile) {
                    loader.fillViews(
                            rootView,
                            R.id.sc_alterRegion,
                            R.id.sc_alterSever);
                } else {
                    loader.fillViews(
                            rootView,
                            R.id.sc_alterSever, 0);
                }
            }
        }, gameTag);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mobilePlatformText = (TextView) rootView.findViewById(R.id.tv_isMoblePlatform);
        mobileRegionText = (TextView) rootView.findViewById(R.id.tv_isMobleRegion);
        inputLayout = (ShadowLayout) rootView.findViewById(R.id.sl_isInput);

        this.regionInput = (SuperAutoComplete) rootView.findViewById(R.id.sc_alterRegion);
        this.serverInput = (SuperAutoComplete) rootView.findViewById(R.id.sc_alterSever);

        rootView.findViewById(R.id.bt_saveTheRegion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both names are read as typed or picked; an empty field returns an empty string,
                // not a missing extra.
                String regionName = regionInput.getText().toString();
                String serverName = serverInput.getText().toString();
                Intent data = new Intent();
                data.putExtra(regionKey, regionName);
                data.putExtra(serverKey, serverName);
                // Finishing right after setResult delivers the two extras to the caller's
                // onActivityResult.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }
}
