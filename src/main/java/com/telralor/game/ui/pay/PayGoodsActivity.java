/*
 * Hosts a single PayGoodsFragment and gives it the PayOrderInfo from the start intent. The
 * activity result depends only on whether setPayResultCode last got a success code.
 * onActivityResult is routed to the registered listeners in the order they were added, and the
 * first listener that returns true ends the routing. reportPayFailure logs a "pay_failure" event
 * with the payment name, amount and result code.
 */
package com.telralor.game.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telralor.game.analytics.AnalyticsManager;
import com.telralor.game.master.pay.PayOrderInfo;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.PriceFormatter;
import com.telralor.game.worker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay screen: PayGoodsFragment with the order it was started with (AppInfo.startPay, extra
 * AppInfo.EXTRA_PAY_ORDER, request 260). It answers RESULT_OK when the order was paid, else
 * RESULT_CANCELED, and hands the results of the payment services' screens to its listeners.
 */
public class PayGoodsActivity extends FragmentActivity {
    /**
     * Returns true when it has dealt with the result, which keeps later listeners from seeing it.
     */
    public interface ActivityResultListener {
        boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Kept in the order they were added; that is the order onActivityResult asks them in.
     */
    private final List<ActivityResultListener> resultListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        // After recreation the fragment manager restores the fragment that was already added.
        // Adding another one then would put a second pay fragment in the container.
        if (savedInstanceState == null) {
            PayGoodsFragment fragment = new PayGoodsFragment();
            // If the extra is missing, the fragment gets null as its order.
            fragment.setPayOrder((PayOrderInfo) getIntent().getSerializableExtra(AppInfo.EXTRA_PAY_ORDER));
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    public void setPayResultCode(int payResultCode) {
        // Only a success code gives RESULT_OK. Cancel and fail both give RESULT_CANCELED, and a
        // later call overwrites an earlier one.
        setResult(payResultCode == PayOrderInfo.PAY_RESULT_SUCCESS ? RESULT_OK : RESULT_CANCELED);
    }

    /** Tells the event log of a payment that failed or was canceled. */
    public void reportPayFailure(PayOrderInfo.PayType payType, float amount, int payResultCode) {
        Map<String, String> values = new HashMap<>();
        values.put("payment", PayOrderInfo.getPaymentName(payType));
        values.put("amount", PriceFormatter.format(amount, false));
        values.put("result", String.valueOf(payResultCode));
        AnalyticsManager.getInstance().onEvent(this, "pay_failure", values);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looping over a copy lets a listener add or remove listeners while the loop runs without
        // a ConcurrentModificationException.
        for (ActivityResultListener listener : new ArrayList<>(resultListeners)) {
            // The first listener to return true ends the loop, so listeners after it never see
            // this result.
            if (listener.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }
}
