/*
 * Shows the success text it was given, or a default when that text is empty. Its button finishes
 * the host activity. Each time its visibility changes it makes the title bar show the success
 * title.
 */
package com.telralor.game.ui.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

/**
 * The page shown after an order was paid: the order's success text; 完成 closes the pay screen.
 */
public class PaySuccessFragment extends FragmentRoot {
    /**
     * Starts empty, so the default text is shown unless setSuccessInfo gives something non-empty.
     */
    private String successInfo = "";
    private int orderType;

    public void setSuccessInfo(String successInfo) {
        this.successInfo = successInfo;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_success_fragment, container, false);
        TextView info = (TextView) view.findViewById(R.id.pay_success_info);
        // Both null and "" fall back to "支付成功".
        info.setText(successInfo == null || successInfo.isEmpty() ? "支付成功" : successInfo);
        view.findViewById(R.id.pay_success_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing closes the whole activity. The result the caller gets is whatever the
                // activity set earlier.
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // A new TitleBar hides the back and right buttons, and nothing here turns them on. This
        // page therefore shows only the title.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付成功");
        titleBar.show();
    }
}
