/*
 * Shows a final step page for certifying another game; its only action, the next button, closes
 * the host activity.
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

public class ApplyOherGameThirdFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apply_oher_third, container, false);

        setupToolbar();

        bindListeners();
        return rootView;
    }

    /**
     * The next button is the only view wired to this fragment's onClick.
     */
    private void bindListeners() {
        TextView nextStep = (TextView) rootView.findViewById(R.id.tv_applyNext);
        nextStep.setOnClickListener(this);
    }

    /**
     * Title bar with a back button and the right button hidden.
     */
    private void setupToolbar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("认证其他游戏");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Finishing the host activity ends the flow; this screen submits nothing.
            case R.id.tv_applyNext:
                getActivity().finish();
                break;
        }
    }
}
