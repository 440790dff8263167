/*
 * Screen with one button that posts to the backend's reback_fast_jiedan endpoint, with no params,
 * to return the deposit. The server's message is toasted whatever the outcome, and a status-1
 * answer closes the hosting activity. The callback is skipped once the view is gone, because
 * isAttached feeds the request's cancel check.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import org.json.JSONObject;

/*
退回秒接单押金（关闭秒接单）
*/
public class RebackSecondOrderFragment extends FragmentRoot implements View.OnClickListener {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reback_second_order, container, false);
        // This fragment handles the button's clicks.
        rootView.findViewById(R.id.tv_reback).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("退回秒接单押金");
        titleBar.show();
    }

    @Override
    public void onClick(View v) {
        String url = String.format("%s/paojiedan/reback_fast_jiedan", ApiRequest.SERVER_URL);
        // Method 1 makes this a POST; with no params, its body is empty.
        ApiRequest req = new ApiRequest(url, 1);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object passThroughParam, String text, JSONObject result, boolean bSuccessAPI) {
                // Also shown on failure; a failure whose answer has no msg, or is not JSON, toasts
                // empty text.
                ToastUtil.show(getContext(), ApiRequest.getMessage(result, text, ""));
                if (bSuccessAPI) {
                    // Only status 1 closes the screen; on failure the user stays on it and can
                    // press again.
                    getActivity().finish();
                }
            }

            @Override
            public boolean checkOwner() {
                // Once the view is destroyed, isAttached is false and the answer goes unheard.
                return isAttached();
            }
        });
    }
}
