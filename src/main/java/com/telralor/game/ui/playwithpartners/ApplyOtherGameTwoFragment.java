/*
 * Runs the second step of the other-game application. It receives game, strength, region and
 * server from step one through setters, which must run before the view is created because
 * bindViews reads gameInfo.gameName. The user writes an introduction, fills the hero field and
 * toggles up to three of six skill tags. Each tag's selection is stored in the view's own tag, 1
 * for selected and 0 or null for not. Next sends add_game_introduce, then commit_apply_seller only
 * if that succeeds, then opens ApplyOherGameThirdFragment.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.ApiRequest.ApiCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import org.json.JSONObject;

/**
 * 认证其他游戏流程第二步
 */
public class ApplyOtherGameTwoFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    /**
     * Ids of the six skill tags; this order sets both the loop order and the order in which skills
     * are joined.
     */
    private int[] expert = new int[]{R.id.tv_expert1, R.id.tv_expert2, R.id.tv_expert3, R.id.tv_expert4, R.id.tv_expert5, R.id.tv_expert6};
    private EditText pubgIntrodue;
    private EditText etHeroName;
    private VerdictAuthGameFragment.AuthGameItem gameInfo;

    private String strength;
    private String region;
    private String server;
    /**
     * Written by validateForm as the comma-joined texts of the selected tags.
     */
    private String skills;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apply_other_game_two, container, false);
        initTitleBar();
        bindViews();
        return rootView;
    }

    private void bindViews() {
        TextView tvApplyNext = (TextView) rootView.findViewById(R.id.tv_applyNext);
        tvApplyNext.setOnClickListener(this);

        CornersLinearLayout tvSimpleIntro = (CornersLinearLayout) rootView.findViewById(R.id.cll_speedmView);
        CornersLinearLayout tvPubgIntro = (CornersLinearLayout) rootView.findViewById(R.id.cll_pubgView);
        CornersLinearLayout tvInputHeroName = (CornersLinearLayout) rootView.findViewById(R.id.cll_inputHeroView);

        // pubg shows the pubg introduction box; every other game shows the simple introduction and
        // hero boxes. Only the chosen containers are made VISIBLE here.
        boolean isPubg = gameInfo.gameName.equals("pubg");
        if (isPubg) {
            tvPubgIntro.setVisibility(View.VISIBLE);
        } else {
            tvSimpleIntro.setVisibility(View.VISIBLE);
            tvInputHeroName.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < expert.length; i++) {
            TextView btn = (TextView) rootView.findViewById(expert[i]);
            btn.setOnClickListener(this);
        }

        pubgIntrodue = (EditText) rootView.findViewById(R.id.ed_pubgIntroduce);
        etHeroName = (EditText) rootView.findViewById(R.id.ed_hero);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("认证其他游戏");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_applyNext:
                // validateForm also starts the submission, so nothing more happens here in either
                // case.
                if (!validateForm()) return;
                break;

            case R.id.tv_expert1:
            case R.id.tv_expert2:
            case R.id.tv_expert3:
            case R.id.tv_expert4:
            case R.id.tv_expert5:
            case R.id.tv_expert6:
                toggleExpert((TextView) v);
                break;

            default:
                break;
        }
    }

    /**
     * 判断是否已选中
     */
    private boolean isExpertSelected(TextView tvExpert) {
        // A tag that was never toggled has no view tag, so it reads as unselected.
        Integer selected = (Integer) tvExpert.getTag();
        return (selected != null && selected == 1);
    }

    /**
     * 统计已选中的数量
     */
    private int countSelectedExperts() {
        // Looks up each of the six views by id on every call; the count comes only from the view
        // tags.
        int count = 0;
        for (int i = 0; i < expert.length; i++) {
            TextView btn = (TextView) rootView.findViewById(expert[i]);
            if (isExpertSelected(btn)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Deselecting always works. Selecting works only while fewer than three tags are selected. For
     * example, with three selected, tapping a fourth does nothing, but tapping a selected one
     * frees a slot.
     */
    private void toggleExpert(TextView tvExpert) {
        if (isExpertSelected(tvExpert)) {
            // set unselected
            tvExpert.setBackgroundResource(R.drawable.play_unexpert_icon);
            tvExpert.setTextColor(0xFF63A7EC);
            tvExpert.setTag(0);
        } else {
            // set selected
            int count = countSelectedExperts();
            if (count >= 3) {
                return;
            }

            tvExpert.setBackgroundResource(R.drawable.play_expert_icon);
            tvExpert.setTextColor(0xFFFFFFFF);
            tvExpert.setTag(1);
        }
    }

    /**
     * Joins the selected tag texts in id order; for example, tags 2 and 5 with texts "A" and "B"
     * give "A,B". The hero name, the introduction and at least one skill are all required. Returns
     * true once the request has been sent, not once it succeeds.
     */
    private boolean validateForm() {
        String pubgIntroduce = pubgIntrodue.getText().toString().trim();
        String pubgHeroName = etHeroName.getText().toString().trim();
        int count = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < expert.length; i++) {
            TextView btn = (TextView) rootView.findViewById(expert[i]);
            if (isExpertSelected(btn)) {
                String skill = btn.getText().toString().trim();
                // A comma is added only before the second and later items, so the result has no
                // leading or trailing separator.
                if (count > 0) {
                    builder.append(",");
                }
                builder.append(skill);
                count++;
            }
        }
        skills = builder.toString();

        if (TextUtils.isEmpty(pubgHeroName) || TextUtils.isEmpty(pubgIntroduce) || TextUtils.isEmpty(skills)) {
            ToastUtil.show(getActivity(), "擅长英雄和陪玩介绍不能为空");
            return false;
        }

        submitIntroduction(pubgHeroName, pubgIntroduce, skills);

        return true;
    }

    /**
     * Sends the introduction together with the values from step one. Only on success does it chain
     * into commitApply; otherwise it shows the server's error message.
     */
    private void submitIntroduction(String pubgHeroName, String pubgIntroduce, String skills) {
        String url = String.format("%s/Pwpl/add_game_introduce", ApiRequest.SERVER_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("game", gameInfo.gameName);
        // strength is sent exactly as it was handed over through setStrength.
        request.addParam("", strength);
        request.addParam("server", server);
        request.addParam("region", region);
        request.addParam("skill", skills);
        request.addParam("hero", pubgHeroName);
        request.addParam("introduce", pubgIntroduce);
        request.send(new ApiCallback() {
            @Override
            public boolean isCanceled() {
                return ApplyOtherGameTwoFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object postData, String jsonData, JSONObject jsonResult, boolean success) {
                if (success) {
                    commitApply();
                    return;
                }

                String error = ApiRequest.getErrorMessage(jsonResult, jsonData, "");
                ToastUtil.show(getContext(), error);
            }

        });
    }

    /**
     * Sends only the game name. On success it opens the third step; on failure it shows the error
     * message drawn from the response.
     */
    private void commitApply() {
        String url = String.format("%s/Pwpl/commit_apply_seller", ApiRequest.SERVER_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("game", gameInfo.gameName);
        request.send(new ApiCallback() {
            @Override
            public boolean isCanceled() {
                return ApplyOtherGameTwoFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object postData, String jsonData, JSONObject jsonResult, boolean success) {
                if (success) {
                    ApplyOherGameThirdFragment fragment = new ApplyOherGameThirdFragment();
                    FragmentNavigator.open(ApplyOtherGameTwoFragment.this, fragment, 0, false);
                    return;
                }

                String error = ApiRequest.getErrorMessage(jsonResult, jsonData, "");
                ToastUtil.show(getContext(), error);
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    /**
     * This and the three setters below must be called before the view is created, since their
     * values are read in bindViews and when submitting.
     */
    public void setGameInfo(VerdictAuthGameFragment.AuthGameItem gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
