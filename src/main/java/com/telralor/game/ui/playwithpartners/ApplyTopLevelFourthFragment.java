/*
 * Shows the last page of the top-level application. Its custom back button and its next button
 * both finish the host activity, instead of stepping back through the fragments.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

/**
 * 顶级认证流程第四步
 */
public class ApplyTopLevelFourthFragment extends FragmentRoot implements View.OnClickListener {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent container, and the root view is returned to FragmentRoot.
        View root = inflater.inflate(R.layout.fragment_apply_top_level_fourth, null);
        initTitleBar();
        setupNextButton(root);
        return root;
    }

    private void setupNextButton(View root) {
        TextView next = (TextView) root.findViewById(R.id.tv_applyNext);
        next.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        // Replaces the default back handling, so back closes the activity rather than returning to
        // the previous step.
        titleBar.setBackButton(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_applyNext:
                // Next does the same as the title bar's back button: it finishes the activity.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }
}
