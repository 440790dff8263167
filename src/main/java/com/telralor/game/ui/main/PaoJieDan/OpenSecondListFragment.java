/*
 * Shows a menu of four rows, each of which opens its own fragment in a new screen.
 * onCreateContentView inflates the layout, wires every row to this fragment's onClick and sets up
 * the title bar. onClick maps the tapped view id to a fragment class name and hands that name to
 * CommonFragmentActivity.startFragment. A separate request helper asks the server for a check and
 * toasts the server's message on success.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.LineLinearLayout;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import org.json.JSONObject;

public class OpenSecondListFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before bindViews runs, because bindViews looks every row up
        // inside it.
        rootView = inflater.inflate(R.layout.fragment_open_second_list, container, false);
        bindViews();
        initTitleBar();
        return rootView;
    }

    private void requestFastJiedanCheck() {
        String url = String.format("%s/paojiedan/check_can_fast_jiedan", ApiRequest.SERVER_URL);
        ApiRequest mReqFastJdState = new ApiRequest(url, 1);
        // No form data is sent. On success the server's message text is shown, and a failed call
        // shows nothing.
        mReqFastJdState.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object passThroughParam, String text, JSONObject result, boolean bSuccessAPI) {
                if (bSuccessAPI ) {
                    String note = ApiRequest.getMessage(result, text, "");
                    ToastUtil.show(getContext(), note);
                }
            }

            @Override
            public boolean checkOwner() {
                // Reports to ApiRequest whether this fragment is still attached; this is the owner
                // check for the callback.
                return isAttached();
            }
        });
    }

    private void bindViews() {
        // Each of these ids must exist in fragment_open_second_list, or findViewById gives null
        // and the setOnClickListener call below throws.
        LineLinearLayout open = (LineLinearLayout) rootView.findViewById(R.id.ll_open);
        LineLinearLayout addNum = (LineLinearLayout) rootView.findViewById(R.id.ll_addNum);
        LineLinearLayout reback = (LineLinearLayout) rootView.findViewById(R.id.ll_reback);
        LineLinearLayout rebackDetail = (LineLinearLayout) rootView.findViewById(R.id.ll_rebackDetail);
        open.setOnClickListener(this);
        addNum.setOnClickListener(this);
        reback.setOnClickListener(this);
        rebackDetail.setOnClickListener(this);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The title bar is built again on every visibility change, so it is restored whenever this
        // fragment comes back into view.
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        // An id not listed here falls through with no action. Each case passes the target's class
        // name so the host activity can create that fragment.
        switch (v.getId()) {
            case R.id.ll_open:
                CommonFragmentActivity.startFragment(getActivity(), OpenSecondOrderOneFragment.class.getName());
                break;
            case R.id.ll_addNum:
                CommonFragmentActivity.startFragment(getActivity(), AddSecondOrderFragment.class.getName());
                break;
            case R.id.ll_reback:
                CommonFragmentActivity.startFragment(getActivity(), RebackSecondOrderFragment.class.getName());
                break;
            case R.id.ll_rebackDetail:
                CommonFragmentActivity.startFragment(getActivity(), RebackListDetailFragment.class.getName());
                break;
        }
    }

    private void initTitleBar() {
        // A new TitleBar is built from the host activity on each call, so this needs getActivity()
        // to be non-null.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.show();
    }
}
