/*
 * Screen where the user enters a number and posts it to the backend's add_fast_jiedan_num
 * endpoint. FragmentRoot builds the view through onCreateContentView, the title is set each time
 * the screen is shown, and a click sends the request. The server's message is toasted, and a
 * status-1 answer closes the hosting activity.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import org.json.JSONObject;

/*
增加秒接单数量
*/
public class AddSecondOrderFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Set in onCreateContentView and read at click time.
     */
    private EditText numInput;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_second_order, container, false);
        numInput = (EditText) rootView.findViewById(R.id.et_num);
        // This fragment handles the button's clicks.
        rootView.findViewById(R.id.tv_addNum).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("增加秒接单数量");
        titleBar.show();
    }

    @Override
    public void onClick(View v) {
        String url = String.format("%s/paojiedan/add_fast_jiedan_num", ApiRequest.SERVER_URL);
        ApiRequest req = new ApiRequest(url, 1);
        // The field's text is sent without parsing, so an empty field posts num with an empty
        // value.
        req.addParam("num", numInput.getText().toString());
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object passThroughParam, String text, JSONObject result, boolean bSuccessAPI) {
                // With no msg in the answer, the toast gets the empty default.
                ToastUtil.show(getContext(), ApiRequest.getMessage(result, text, ""));
                if (bSuccessAPI) {
                    // finish closes the whole activity that hosts this screen.
                    getActivity().finish();
                }
            }

            @Override
            public boolean checkOwner() {
                // isAttached feeds the request's cancel check, so onResult does not run once the
                // view is gone.
                return isAttached();
            }
        });
    }
}
