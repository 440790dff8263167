/*
 * Builds Alipay order info from a pay number and two URLs, and runs the SDK's payV2 on a new
 * thread. It then goes back to the UI thread to map the SDK's resultStatus to a PayOrderInfo
 * result. That result is given to the pay fragment with the AliPay pay type.
 */
package com.telralor.game.ui.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.telralor.game.master.pay.PayOrderInfo;

/**
 * Pays a pay number with Alipay (the SDK's PayTask, which blocks, so off the main thread) and
 * hands the result to the pay screen: resultStatus 9000 paid, 6001 canceled, else failed.
 */
public class AliPayHelper {
    private final PayGoodsFragment fragment;

    public AliPayHelper(PayGoodsFragment fragment) {
        this.fragment = fragment;
    }

    public void pay(String payNo, String url, String callbackUrl) {
        // Read once, on the calling thread, and used both to run PayTask and to get back to the UI
        // thread.
        final Activity activity = fragment.getActivity();
        // The order info joins out_trade_no, notify_url and gateway as key=value pairs separated
        // by '&', in that order.
        final String orderInfo = "out_trade_no=" + payNo + "&notify_url=" + callbackUrl + "&gateway=" + url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this thread until Alipay returns. If the "resultStatus" entry is missing,
                // status is null.
                final String status = new PayTask(activity).payV2(orderInfo, true).get("resultStatus");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "9000" gives success and "6001" gives cancel. Any other value, null
                        // included, gives fail.
                        int result = "9000".equals(status) ? PayOrderInfo.PAY_RESULT_SUCCESS
                                : "6001".equals(status) ? PayOrderInfo.PAY_RESULT_CANCEL : PayOrderInfo.PAY_RESULT_FAIL;
                        // The message passed on is always empty.
                        fragment.onPayFinished(PayOrderInfo.PayType.EnPay_AliPay, result, "");
                    }
                });
            }
        }).start();
    }
}
