/*
 * The second step of the top-level seller application. setGameInfo must be called before the view
 * is created, because onCreateContentView reads the game's display name. Tapping the next button
 * posts the game's gameName to commit_apply_seller with a loading indicator showing. On success
 * the fourth-step fragment is opened. On failure a toast shows the server's error or a default
 * text.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.worker.R;

import org.json.JSONObject;

/**
 * 顶级认证流程第二步：提交所选游戏的认证申请
 */
public class ApplyTopLevelTwoFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Must be set before onCreateContentView runs, which reads it right away.
     */
    private VerdictAuthGameFragment.AuthGameItem gameInfo;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_apply_top_level_two, container, false);
        initTitleBar();
        ((TextView) root.findViewById(R.id.tv_gameName)).setText(gameInfo.displayName);
        root.findViewById(R.id.tv_applyNext).setOnClickListener(this);
        return root;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("认证游戏");
        titleBar.showBackButton();
        // Hides a right button that an earlier screen may have made visible.
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_applyNext) {
            commitApply();
        }
    }

    private void commitApply() {
        // The loading indicator is hidden again at the start of onResult, whether the request
        // succeeded or not.
        showLoading(true, false);
        ApiRequest request = new ApiRequest(ApiRequest.SERVER_URL + "/Pwpl/commit_apply_seller", 1);
        request.addParam("game", gameInfo.gameName);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isCanceled() {
                // Ties the request's isCanceled to the fragment's own state.
                return ApplyTopLevelTwoFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object postData, String jsonData, JSONObject jsonResult, boolean success) {
                showLoading(false, false);
                if (success) {
                    // Returns early so that a successful submit never shows the error toast.
                    FragmentNavigator.open(ApplyTopLevelTwoFragment.this, new ApplyTopLevelFourthFragment(), 0, false);
                    return;
                }
                // "提交失败" is the default text passed to getErrorMessage.
                ToastUtil.show(getContext(), ApiRequest.getErrorMessage(jsonResult, jsonData, "提交失败"));
            }
        });
    }

    public void setGameInfo(VerdictAuthGameFragment.AuthGameItem gameInfo) {
        this.gameInfo = gameInfo;
    }
}
