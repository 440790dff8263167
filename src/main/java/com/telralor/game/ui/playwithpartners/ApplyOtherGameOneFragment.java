/*
 * Runs the first step of applying to serve as a partner for another game. The game comes in
 * through setGameInfo, and the page shows either an OS picker or a server picker, chosen by
 * GameRecord.isOsGame. The region and strength pickers are filled by loaders that call back when
 * done, and the user attaches one picture. Tapping next checks the fields and uploads them, with
 * the picture, as a multipart request. On success it opens ApplyOtherGameTwoFragment, carrying the
 * game, strength, region and server. setGameInfo must run before the view is created, and
 * picturePath links the picker result to the submit check.
 */
package com.telralor.game.ui.playwithpartners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.ImageLoader;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.master.MultipartRequest;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.master.listener.DataCallback;
import com.telralor.game.master.data.game.GameDataLoader;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.ui.user.seller.RegionLoader;
import com.telralor.game.master.data.game.GameRecord;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.worker.R;

import java.util.ArrayList;

public class ApplyOtherGameOneFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Request code given to startActivityForResult when opening the picture picker and matched
     * again in onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_PICTURE = 0x1001;
    private View root = null;
    private LinearLayout llPubgTopStrenth = null;
    private TextView tvApplyNext = null;
    private ImageView pictureView;
    /**
     * Holds the raw SelectPicKey extra exactly as returned by the picker, which may contain
     * several paths joined by ";". It is null until a picture is chosen, and submitting is refused
     * while it is null or empty.
     */
    private String picturePath;

    private VerdictAuthGameFragment.AuthGameItem gameInfo;
    private SuperAutoComplete gameName;
    private SuperAutoComplete regionName;
    private SuperAutoComplete serverName;
    private SuperAutoComplete strengthName;
    private SuperAutoComplete osName;
    private GameRecord.StrengthList strengthList = null;
    private ArrayList<String> strengthNames;
    /**
     * Decides which row bindViews shows, which fields onClick requires, and whether submitApply
     * sends game_os.
     */
    private boolean isOsGame;
    /**
     * Set only when GameApp has a record for the game; it otherwise keeps its default false.
     */
    private boolean isSupport;
    /**
     * Two entries handed to the OS picker, with index 0 preselected in initData.
     */
    private String[] osNames = {"", ""};

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_apply_oher_game_one, container, false);
        // gameInfo must already be set through setGameInfo, as it is read here. Both flags are
        // worked out before bindViews and initData because each of them branches on isOsGame.
        isOsGame = GameRecord.isOsGame(gameInfo.gameName);
        GameRecord game = GameApp.getInstance(null).getGame(gameInfo.gameName);
        if (game != null) {
            isSupport = game.isSupported();
        }
        initTitleBar();
        // bindViews must come before initData, since initData writes into the pickers that
        // bindViews looks up.
        bindViews();
        initData();
        return root;
    }

    /**
     * For OS games the OS picker is filled at once. For other games a RegionLoader fills the
     * region and server fields together. The region and strength loads below run in both cases.
     */
    private void initData() {
        gameName.setText(gameInfo.displayName);
        gameName.init();
        if (isOsGame) {
            osName.setItems(osNames, null);
            osName.setSelectedIndex(0);
        } else {
            // This loader fills both the region and server views. loadRegions starts its own
            // separate load, which fills only the region view.
            final RegionLoader regionLoader = new RegionLoader();
            regionLoader.load(new DataCallback() {
                @Override
                public boolean isCanceled() {
                    // Forwards the fragment's cancel state so the loader can drop the result once
                    // the fragment is cancelled.
                    return ApplyOtherGameOneFragment.this.isCanceled();
                }
                @Override
                public void onResult(Object postData, boolean success) {
                    // The success flag is not checked here, so fillViews runs even when the load
                    // failed.
                    if (!isOsGame) {
                        regionLoader.fillViews(root, R.id.et_chooseRegion, R.id.et_chooseSevers);
                    }
                }
            }, gameInfo.gameName);
        }

        // Preselects the first region. It runs even after a failed load, because loadRegions calls
        // back in both cases.
        loadRegions(new RegionCallback() {
            @Override
            public void onRegionReady() {
                regionName.setSelectedIndex(0);
            }
        });

        loadStrengths(new StrengthCallback() {
            @Override
            public void onStrengthReady() {
                // strengthList stays null when the game has no strength list, so there is then
                // nothing to select.
                if (strengthList != null) {
                    strengthName.setSelectedIndex(0);
                }
            }
        });
    }

    /**
     * On success, fills only the region view from the loaded data. The callback fires whether or
     * not the load succeeded.
     */
    private void loadRegions(final RegionCallback callback) {
        final RegionLoader regionLoader = new RegionLoader();
        regionLoader.load(new DataCallback() {
            @Override
            public boolean isCanceled() {
                return ApplyOtherGameOneFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object postData, boolean success) {
                if (success) {
                    regionLoader.fillViews(root, R.id.et_chooseRegion);
                }

                if (callback != null) {
                    callback.onRegionReady();
                }
            }
        }, gameInfo.gameName);
    }

    /**
     * If GameApp already holds the game and its state is 1, the list is built at once and the
     * callback fires at once. Otherwise the game is loaded first, and the callback fires only on
     * success. A null game name leads to no load and no callback.
     */
    private void loadStrengths(final StrengthCallback callback) {
        if (gameInfo.gameName != null) {
            if (GameApp.getInstance(null).getGame(gameInfo.gameName) != null && GameApp.getInstance(null).getGameState(gameInfo.gameName) == 1) {
                loadStrengthList(gameInfo.gameName);
                if (callback != null) {
                    callback.onStrengthReady();
                }
            } else {
                GameApp.getInstance(null).loadGame(gameInfo.gameName, new GameDataLoader.LoadListener() {
                    @Override
                    public boolean isCanceled() {
                        return ApplyOtherGameOneFragment.this.isCanceled();
                    }
                    @Override
                    public void onLoaded(String gameTag, boolean success) {
                        if (success) {
                            loadStrengthList(gameInfo.gameName);
                            if (callback != null) {
                                callback.onStrengthReady();
                            }
                        } else if (GameApp.isDebugMode()){
                            // Only debug builds show a toast on failure; otherwise the failure is
                            // silent and onStrengthReady never runs.
                            ToastUtil.show(getActivity(), "");
                        }
                    }
                });
            }
        }
    }

    // 读取游戏的实力列表
    private void loadStrengthList(String gameName) {
        // Both callers reach here only after the game record was found cached or loaded
        // successfully, so getGame is expected to return a record.
        strengthList = GameApp.getInstance(null).getGame(gameName).getStrengthList();
        if (strengthList == null) {
            return;
        }

        strengthNames = strengthList.getNames();
        // Copies the names into a new list, so the picker receives a separate list object from the
        // one inside StrengthList.
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < strengthNames.size(); i++) {
            list.add(strengthNames.get(i));
        }
        strengthName.setItems(list, null);
    }

    /**
     * Lets initData preselect the first region once loadRegions has finished.
     */
    interface RegionCallback {
        void onRegionReady();
    }

    /**
     * Fired only once the strength list is in place, either straight away from cache or after a
     * successful game load.
     */
    interface StrengthCallback {
        void onStrengthReady();
    }

    /**
     * Must be called before the fragment's view is created, since onCreateContentView and
     * bindViews both read gameInfo.gameName.
     */
    public void setGameInfo(VerdictAuthGameFragment.AuthGameItem gameInfo) {
        this.gameInfo = gameInfo;
    }

    private void bindViews() {
        // The strength row is hidden when gameName is the empty string.
        llPubgTopStrenth = (LinearLayout) root.findViewById(R.id.ll_wowTopStrenth);
        if (gameInfo.gameName.equals("")) {
            llPubgTopStrenth.setVisibility(View.GONE);
        }

        TextView tvViewSample = (TextView) root.findViewById(R.id.tv_lookSample);
        tvViewSample.setOnClickListener(this);

        TextView tvGoToApplySecond = (TextView) root.findViewById(R.id.tv_applyNext);
        tvGoToApplySecond.setOnClickListener(this);

        pictureView = (ImageView) root.findViewById(R.id.iv_upPicture);
        pictureView.setOnClickListener(this);

        gameName = (SuperAutoComplete) root.findViewById(R.id.et_chooseGame);
        regionName = (SuperAutoComplete) root.findViewById(R.id.et_chooseRegion);
        serverName = (SuperAutoComplete) root.findViewById(R.id.et_chooseSevers);
        strengthName = (SuperAutoComplete) root.findViewById(R.id.et_chooseStrenth);
        osName = (SuperAutoComplete) root.findViewById(R.id.et_game_os);
        // Only one of the OS row and the server row is set to VISIBLE below; the other keeps
        // whatever visibility the layout gives it.
        LinearLayout llGameOS = root.findViewById(R.id.ll_game_os);
        LinearLayout llSevers = root.findViewById(R.id.ll_severs);
        TextView tvGameOSView = root.findViewById(R.id.tv_game_os);
        TextView tvLineGameOSView = root.findViewById(R.id.tv_lineGameOS);
        TextView tvLineSeversView = root.findViewById(R.id.tv_lineSevers);

        if (isOsGame) {
            llGameOS.setVisibility(View.VISIBLE);
            tvGameOSView.setText("");
            tvLineGameOSView.setVisibility(View.VISIBLE);
        } else {
            llSevers.setVisibility(View.VISIBLE);
            tvLineSeversView.setVisibility(View.VISIBLE);
        }

        // gameName is initialised here and again in initData, after its text has been set.
        gameName.init();
        regionName.init();
        serverName.init();
        strengthName.init();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("认证其他游戏");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    @Override
    public void onClick(View v) {
        // The picture tap opens the picker limited to one image. The next button checks the
        // required fields and the picture, then submits.
        switch(v.getId()){
            case R.id.iv_upPicture:
                Intent picIntent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // A limit of 1 asks the picker for a single image, so onActivityResult normally
                // gets one path.
                picIntent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(picIntent, REQUEST_CODE_PICK_PICTURE);
                break;
            case R.id.tv_applyNext:
                String osStr = osName.getText().toString().trim();
                String regionStr = regionName.getText().toString().trim();
                String strenthStr = strengthName.getText().toString().trim();
                String serverStr = serverName.getText().toString().trim();
                // OS games require only region and strength. The server text is still passed on,
                // even if empty.
                if (isOsGame) {
                    if (TextUtils.isEmpty(regionStr) || TextUtils.isEmpty(strenthStr)) {
                        ToastUtil.show(getContext(), "请选择大区和最高实力");
                        return;
                    }

                    if (picturePath == null || picturePath.length() <= 0) {
                        ToastUtil.show(getContext(), "");
                        return;
                    }

                    // osStr is passed in every case, but submitApply adds it as game_os only for
                    // OS games.
                    submitApply(gameInfo.gameName, regionStr, strenthStr, serverStr, osStr);
                }else {
                    // Non-OS games also require a server to be chosen.
                    if (TextUtils.isEmpty(regionStr) || TextUtils.isEmpty(strenthStr) || TextUtils.isEmpty(serverStr) || serverStr.equals("")) {
                        ToastUtil.show(getContext(), "请选择大区和最高实力");
                        return;
                    }

                    if (picturePath == null || picturePath.length() <= 0) {
                        ToastUtil.show(getContext(), "");
                        return;
                    }

                    submitApply(gameInfo.gameName, regionStr, strenthStr, serverStr, osStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading state, then builds a login-required multipart request with the game,
     * strength, region and server, plus game_os for OS games, and the chosen picture. Loading is
     * hidden in the callback whatever the outcome. Success opens step two; failure shows the error
     * message drawn from the response.
     */
    private void submitApply(String game, final String region, final String strength, final String server, String osName) {
        showLoading(true, false);
        MultipartRequest request = new MultipartRequest();
        request.setUrl(ApiRequest.SERVER_URL + "");
        request.setNeedLogin(true);
        request.addParam("game", game);
        request.addParam("", strength);
        request.addParam("region", region);
        request.addParam("server", server);
        if (isOsGame) {
            request.addParam("game_os", osName);
        }
        // Per-file size limit passed to the request: 800 * 1024 = 819200 bytes.
        request.setMaxFileSize(800 * 1024);
        // The whole picturePath string is attached as returned by the picker, including any ";"
        // separators.
        request.setFiles(picturePath);

        request.upload(new MultipartRequest.UploadListener() {
            @Override
            public boolean isCanceled() {
                return ApplyOtherGameOneFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object postData, boolean success, String jsonData) {
                ApplyOtherGameOneFragment.this.showLoading(false, false);
                if (success) {
                    ApplyOtherGameTwoFragment fragment = new ApplyOtherGameTwoFragment();
                    // region, strength and server are final parameters, so the callback can
                    // forward the same values to step two.
                    fragment.setGameInfo(gameInfo);
                    fragment.setStrength(strength);
                    fragment.setRegion(region);
                    fragment.setServer(server);
                    FragmentNavigator.open(ApplyOtherGameOneFragment.this, fragment, 0, false);
                    return;
                }

                // A null JSON object is passed because the upload listener supplies only the raw
                // jsonData text.
                String error = ApiRequest.getErrorMessage(null, jsonData, "");
                ToastUtil.show(getContext(), error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty picker result carries no data and leaves picturePath unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == Activity.RESULT_OK) {
            String selectedPaths = data.getStringExtra("SelectPicKey");
            String[] paths = selectedPaths.split(";");
            // The unsplit string is stored. For example, "a.jpg;b.jpg" is stored as is, and its
            // two-element split means no preview is loaded.
            setPicturePath(selectedPaths);
            // A string with no ";" splits into one element, so a single chosen path is shown in
            // pictureView.
            if (paths != null && paths.length == 1) {
                ImageLoader.load(paths[0], pictureView, false);
            }
        }
    }

    private void setPicturePath(String path) {
        picturePath = path;
    }

}
