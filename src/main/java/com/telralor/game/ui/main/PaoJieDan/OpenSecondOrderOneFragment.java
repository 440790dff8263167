/*
 * Lets the user enable the feature named above in one step. The user can either pay a fixed 200
 * deposit through OrderSubmitter, or ask the server to use the account balance. On creation the
 * fragment fetches the account info and keeps the parsed balance in availableBalance. The balance
 * option checks that value before it calls the server. A successful balance request closes the
 * host activity, and a failure shows the server's message.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.PriceFormatter;
import com.telralor.game.util.OrderSubmitter;
import com.telralor.game.master.account.AccountRequest;
import com.telralor.game.master.pay.OrderParams;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import org.json.JSONObject;

/*
开通秒接单（一步）
*/
public class OpenSecondOrderOneFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Assigned in bindViews and written by loadBalance's callback, so bindViews has to run before
     * any response arrives; onCreateContentView keeps that order.
     */
    private TextView depositText;
    private View rootView;
    /**
     * Stays 0 until the account fetch succeeds, so the balance option is refused until then.
     */
    private float availableBalance;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_second_order_one, container, false);
        initTitleBar();
        bindViews();
        loadBalance();
        return rootView;
    }

    private void loadBalance() {
        final AccountRequest request = new AccountRequest();
        request.fetch(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object passThroughParam, String text, JSONObject result, boolean bSuccessAPI) {
                // Hides the loading indicator whatever the outcome of the fetch.
                showLoading(false, false);
                // Success is judged by getInfo() rather than bSuccessAPI, so a failed call that
                // left no info goes to the error toast.
                if (request.getInfo() != null) {
                    String strBalance = request.getInfo().getValue("balance", "");
                    // The balance is displayed as a float's string form: if parse returns 150.0,
                    // the text reads 150.0.
                    availableBalance = PriceFormatter.parse(strBalance);
                    depositText.setText(availableBalance + "");
                } else {
                    ToastUtil.show(getActivity(), "无法获取用户账号信息!");
                }
            }

            @Override
            public boolean checkOwner() {
                return isAttached();
            }
        });
    }

    private void bindViews() {
        depositText = (TextView) rootView.findViewById(R.id.tv_availableDeposit);
        TextView openSecondPay = (TextView) rootView.findViewById(R.id.tv_openSecondPay);
        TextView openSecondOrder = (TextView) rootView.findViewById(R.id.tv_openSecondOrder);
        openSecondPay.setOnClickListener(this);
        openSecondOrder.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.show();
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_openSecondPay: {
                // The deposit amount is fixed at 200 here, the same threshold the balance option
                // checks.
                payDeposit(200);
            }
            break;
            case R.id.tv_openSecondOrder:
                // Example: a balance of 199.5 is refused with a toast, while 200.0 goes on to the
                // server call. No request is sent below the threshold.
                if(availableBalance >= 200 ) {
                    requestBalanceToFastJiedan();
                } else {
                    ToastUtil.show(getActivity(), "账号余额不足！");
                }
                break;
        }
    }


    private void payDeposit(float needPayDeposit) {
        OrderParams orderParams = new OrderParams();
        orderParams.itemName = "";
        orderParams.itemDesc = "";
        // The empty texts and payMode go straight into the order. The null argument to submit
        // means no extra form parameters are supplied.
        orderParams.payType = OrderParams.TYPE_FAST_JIEDAN;
        orderParams.amount = needPayDeposit;
        orderParams.payMode = 2;
        orderParams.remark = "";
        OrderSubmitter.submit(getActivity(), this, orderParams, null, true);
    }

    private void requestBalanceToFastJiedan() {
        String url = String.format("%s/money/balance_to_fast_jiedan", ApiRequest.SERVER_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object passThroughParam, String text, JSONObject result, boolean bSuccessAPI) {
                if (bSuccessAPI ) {
                    ToastUtil.show(getContext(), "");
                    // Finishing the host activity closes this screen after success. getActivity()
                    // is assumed non-null here, which the checkOwner attachment test supports.
                    getActivity().finish();
                } else {
                    // getMessage gets both the parsed result and the raw text, with an empty
                    // fallback.
                    String note = ApiRequest.getMessage(result, text, "");
                    ToastUtil.show(getContext(), note);
                }
            }

            @Override
            public boolean checkOwner() {
                return isAttached();
            }
        });
    }
}
