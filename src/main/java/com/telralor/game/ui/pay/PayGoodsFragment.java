/*
 * Runs the checkout screen for one order. It shows the amount, lets the user cover part or all of
 * it with account balance or goods deposit, and lets them choose a third-party channel for the
 * rest. It then asks the server for a payment number before launching that channel. setPayOrder
 * must be called before the view is built, because creation reads the order at once. Creation
 * starts two async loads: the config reply decides which channels show and selects one, and the
 * balance reply sets remainingAmount and whether the channel list is visible. The pay button runs
 * beginPay, an optional password check, submitPayOrder and handlePayResponse, and outcomes arrive
 * in onPayFinished.
 */
package com.telralor.game.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.Service.WxPayBroadcastReceiver;
import com.telralor.game.analytics.AnalyticsManager;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.master.account.BalanceQuery;
import com.telralor.game.master.login.callback.UserInfoCallback;
import com.telralor.game.master.pay.PayOrderInfo;
import com.telralor.game.master.user.UserInfo;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ConfirmDialog;
import com.telralor.game.ui.common.TextViewUtil;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.ui.user.seller.PasswordDialog;
import com.telralor.game.ui.user.seller.sellgoods.PayTypeSelector;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.util.PriceFormatter;
import com.telralor.game.worker.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.WxPayContext;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Every hosting cast in this class is to PayGoodsActivity, so the fragment only works inside that
 * activity.
 */
public class PayGoodsFragment extends FragmentRoot {
    /**
     * Bit value tested against payMethodFlags to mean the account balance is applied to this
     * order; the deposit bit is tested as the literal 1 throughout.
     */
    public static final int STATE_BALANCE_FLAG = 2;
    public static final int STATE_DEPOSIT_FLAG = 3;

    public static final int PAY_TYPE_UNIONPAY_FLAG = 4; // 银联支付标记
    public static final int PAY_TYPE_ALIPAY_FLAG = 5; // 支付宝支付
    public static final int PAY_TYPE_WXPAY_FLAG = 6; // 微信支付
    public static final int PAY_TYPE_BALANCE_FLAG = 7; // 余额支付



    /**
     * Request code that activityResultListener and onActivityResult match to route a UnionPay
     * result back here.
     */
    public static final int REQUEST_CODE_UNIONPAY = 10; // 银联


    final private static Logger LOG = Logger.getLogger(PayGoodsFragment.class);

    private View rootView;

    PayOrderInfo payOrder;

    Button payButton;

    // 支付类别（支付方式选择可能有改变）
    PayOrderInfo.PayType selectedPayType = PayOrderInfo.PayType.EnPay_None;

    LinearLayout balanceSubtypeLayout; // 余额支付子类

    LinearLayout depositSubtypeLayout; // 商品保证金支付

    LinearLayout unionPayLayout;
    LinearLayout balancePayLayout;
    LinearLayout aliPayLayout;
    LinearLayout wxPayLayout;

    PayTypeSelector balanceSubtypeSelector;
    PayTypeSelector depositSubtypeSelector;

    PayTypeSelector unionPaySelector;
    PayTypeSelector aliPaySelector;
    PayTypeSelector wxPaySelector;
    PayTypeSelector balancePaySelector;

    /**
     * Parsed from the balance query in onBalanceLoaded; both stay 0 until that reply arrives.
     */
    float userBalance;          // 用户余额
    float userDeposit;

    // 可使用的支付方式（Flags），余额为2，保证金为1
    int payMethodFlags = 0;
    float remainingAmount = 0;  // 余额或保证金支付后，需要接着支付的剩余金额

    /**
     * Created lazily on the first WeChat payment and reused afterwards, so the context chosen on
     * that first call is the one it keeps.
     */
    IWXAPI wxApi = null;
    WxPayBroadcastReceiver wxPayReceiver = null;

    // 系统参数
    boolean wxPayEnabled = false;
    boolean aliPayEnabled = false;
    boolean unionPayEnabled = false;

    // 是否正在呼起第三方支付中。防止二次支付
    boolean payInProgress = false;

    public PayGoodsFragment() {
        super(LOG);
    }

    /**
     * Must run before onCreateContentView, which dereferences payOrder straight away.
     */
    public void setPayOrder(PayOrderInfo order) {
        payOrder = order;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The order's own flags seed the offset bits and the full amount seeds remainingAmount;
        // updateAmountDisplay later narrows both once balances are known.
        rootView = inflater.inflate(R.layout.pay_fragment, container, false);

        payMethodFlags = payOrder.payFlags;
        remainingAmount = payOrder.amount;

        showTitleBar();
        // Views must exist before bindListeners attaches to the selectors and before either async
        // reply touches the layouts.
        initViews();
        bindListeners();
        // Both loads are asynchronous and may answer in either order; each reply only touches the
        // views it owns.
        loadSystemConfig();
        loadUserBalance();

        return rootView;
    }

    /**
     * Recomputes remainingAmount from the offsets. For example, an order of 100.00 with balance
     * 30.50 and the balance bit set gives balanceCents 3050 and leftPay 69.50; 3050 is below
     * 10000, so the channel list stays visible and 69.50 is shown. With a balance of 120.00 the
     * used sum 12000 reaches 10000, the channel list is hidden and leftPay becomes 0.
     */
    private void updateAmountDisplay() {
        boolean bShowOtherPayType = true;
        float leftPay = payOrder.amount;
        // The cast truncates, so a balance under one cent, such as 0.004, counts as 0 and clears
        // the balance bit below.
        int balanceCents = (int)(userBalance * 100);
        if (balanceCents == 0) {
            payMethodFlags &= ~STATE_BALANCE_FLAG;
        }
        int depositCents = (int)(userDeposit * 100);
        if (depositCents == 0) {
            payMethodFlags &= ~1;
        }

        // With no offset bits left, leftPay stays the full order amount and the channel list is
        // always shown.
        if ( payMethodFlags != 0) {
            int usedSumPrice = 0;
            if ((payMethodFlags & STATE_BALANCE_FLAG) != 0) {
                usedSumPrice += balanceCents;
                leftPay -= userBalance;

                balanceSubtypeSelector.setChecked(true, false);
            } else {
                balanceSubtypeSelector.setChecked(false, false);
            }

            if ((payMethodFlags & 1) != 0) {
                usedSumPrice += (int)(userDeposit * 100);
                leftPay -= userDeposit;
            }

            // Compared in whole cents so float rounding in the subtractions above cannot leave a
            // fraction of a cent still to pay.
            if (usedSumPrice >= (int)(payOrder.amount * 100)) {
                bShowOtherPayType = false;
                leftPay = 0;
            }
        }

        // remainingAmount is what beginPay, selectPayType, submitPayOrder and onPayFinished all
        // read as the part still due.
        remainingAmount = leftPay;

        if ((payMethodFlags & STATE_BALANCE_FLAG) != 0) {
            balanceSubtypeLayout.setVisibility(View.VISIBLE);
        }

        if ((payMethodFlags & 1) != 0) {
            depositSubtypeLayout.setVisibility(View.VISIBLE);
        }

        if ((payOrder.payFlags & 1) != 0)
        {
            balancePayLayout.setVisibility(View.VISIBLE);
        }

        TextView tvAmount = (TextView)(rootView.findViewById(R.id.pay_amount));

        tvAmount.setText(PriceFormatter.format(remainingAmount, false)+"元");
        // Hiding payment_ll is also the signal beginPay uses to skip third-party payment entirely.
        if (bShowOtherPayType == true) {
            rootView.findViewById(R.id.payment_ll).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.payment_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps exactly one of the four channel selectors checked and records it in selectedPayType;
     * choosing the current type again does nothing.
     */
    void selectPayType(PayOrderInfo.PayType to) {
        if (selectedPayType == to) {
            return;
        }

        // 余额不足提示
        if (to == PayOrderInfo.PayType.EnPay_BalancePay && remainingAmount > userBalance) {
            // The balance channel is refused when it cannot cover what is still due;
            // selectedPayType keeps its previous value and the tapped box is unchecked again.
            ToastUtil.show(getActivity(), "余额不足，请选择其他支付方式");
            balancePaySelector.setChecked(false, false);
            return;
        }

        // Clearing all four first means only the target stays checked, whatever was checked
        // before.
        unionPaySelector.setChecked(false, false);
        aliPaySelector.setChecked(false, false);
        wxPaySelector.setChecked(false, false);
        balancePaySelector.setChecked(false, false);

        switch (to) {
            case EnPay_UnionPay:
                unionPaySelector.setChecked(true, false);
                break;
            case EnPay_AliPay:
                aliPaySelector.setChecked(true, false);
                break;
            case EnPay_WxPay:
                wxPaySelector.setChecked(true, false);
                break;
            case EnPay_BalancePay:
                balancePaySelector.setChecked(true, false);
                break;
            default:
                break;
        }

        selectedPayType = to;
    }

    /**
     * Entry point from the pay button; it decides which payment type to submit and whether a
     * password must be checked first.
     */
    void beginPay() {
        AppInfo.log("[jdoe]beginPay.......!");

        // Set once a third-party app has been launched and cleared in onPayFinished, so repeated
        // taps cannot start a second payment meanwhile.
        if (payInProgress) {
            AppInfo.log("[jdoe]beginPay error when last unfinshed!");
            return;
        }

        // Truncated to cents, so an amount such as 0.009 becomes 0 and is rejected.
        int intPay = (int)(payOrder.amount * 100);
        if (intPay <= 0) {
            ToastUtil.show(this.getActivity(), "金额错误!");
            return;
        }

        // 支付方式区域隐藏时，不使用第三方支付
        PayOrderInfo.PayType payType = selectedPayType;
        // When the offsets cover the whole amount the list is hidden, so only the balance or
        // deposit is used, chosen later in submitPayOrder.
        if ( rootView.findViewById(R.id.payment_ll).getVisibility() != View.VISIBLE) {
            payType = PayOrderInfo.PayType.EnPay_None;
        }

        if (payType == PayOrderInfo.PayType.EnPay_WxPay) {
            if (!checkWeChatInstalled()) {
                return;
            }
        }

        // 使用余额或保证金时需要先输入登录密码
        if ((payType == PayOrderInfo.PayType.EnPay_BalancePay) ||
                payMethodFlags != 0) {
            // Captured into a final local because the anonymous listener runs later and can only
            // read effectively final values.
            final PayOrderInfo.PayType payTypeToSet = payType;
            PasswordDialog dialog = new PasswordDialog(PayGoodsFragment.this.getActivity(), new PasswordDialog.PasswordDialogListener() {

                @Override
                public boolean verifyPassword(String password) {
                    // The entry is MD5-hashed and compared with the login hash held in the current
                    // session; no network call is made.
                    return AppInfo.md5(password).equals(GameApp.getSession(null).getLoginInfo().getPasswordHash());
                }

                @Override
                public void onVerifyResult(boolean isVerifyPasswordOK, int index) {
                    if (isVerifyPasswordOK) {
                        submitPayOrder(payTypeToSet);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.setTitle("请输入登录密码");
            // The key names the retry counter, which allows five failed entries.
            dialog.setMaxTries("TryLoginPasswrod", 5);
            dialog.show(rootView, true);
        } else {
            submitPayOrder(payType);
        }
    }

    /**
     * Builds and sends the server request that creates a payment number; the response goes to
     * handlePayResponse with the final main type.
     */
    void submitPayOrder(PayOrderInfo.PayType payType) {
        String amount = "";
        PayOrderInfo.PayType subPayType = PayOrderInfo.PayType.EnPay_None;

        // Balance wins over deposit when both bits are set, since only one sub-payment is sent.
        if (payMethodFlags != 0) {
            if ((payMethodFlags & STATE_BALANCE_FLAG) != 0 && PriceFormatter.toCents(userBalance) > 0) {
                subPayType = PayOrderInfo.PayType.EnPay_BalancePay;
            }
            else if ((payMethodFlags & 1) != 0 && PriceFormatter.toCents(userDeposit) > 0) {
                subPayType = PayOrderInfo.PayType.EnPay_DepositPay;
            }
        }

        // If something is still due, the third-party channel is the main payment for
        // remainingAmount and the balance or deposit rides along as sub_payment. Otherwise the
        // whole order amount goes to the balance or deposit, which becomes the main payment, and
        // no sub-payment is sent.
        if (PriceFormatter.toCents(remainingAmount) > 0) {
            amount = PriceFormatter.format(remainingAmount, false);
        } else {
            amount = PriceFormatter.format(payOrder.amount, false);
            payType = subPayType;
            subPayType = PayOrderInfo.PayType.EnPay_None;
        }

        // An empty name means no payable type was resolved, for instance EnPay_None when nothing
        // is selected and no offset applies; the request is not sent.
        String payment = PayOrderInfo.getPaymentName(payType);
        if (payment.length() == 0) {
            ToastUtil.show(this.getContext(), "支付类型为空!");
            return;
        }

        String url = HttpRequest.SERVER_URL + "/pay/get_pay_no";
        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.addParam("orderno", payOrder.orderNo);
        String title = payOrder.title != null ? payOrder.title : "";
        httpRequest.addParam("order_title", title);
        httpRequest.addParam("payment", payment);
        httpRequest.addParam("amount", amount);

        String sub = "";
        if (subPayType != PayOrderInfo.PayType.EnPay_None) {
            sub = PayOrderInfo.getPaymentName(subPayType);
        }
        if (sub.length() > 0) {
            httpRequest.addParam("sub_payment", sub);
        }

        // Extra parameters depend on the order type: VIP level, sale-ensure id, a deposit marker
        // for deposit recharges, or the tip reason.
        httpRequest.addParam("type", String.valueOf(payOrder.orderType));
        if (payOrder.orderType == PayOrderInfo.TYPE_VIP) {
            httpRequest.addParam("vip", String.valueOf(payOrder.vip));
        } else if (payOrder.orderType == PayOrderInfo.TYPE_SALE_ENSURE) {
            httpRequest.addParam("sale_ensure_id", String.valueOf(payOrder.saleEnsureId));
        } else if (payOrder.orderType == PayOrderInfo.TYPE_RECHARGE) {
            if (payOrder.rechargeTarget == PayOrderInfo.RechargeTarget.ENRechargeTarget_CommodityDeposit) {
                httpRequest.addParam("deposit", "1");
            }
        } else if (payOrder.orderType == PayOrderInfo.TYPE_TIP) {
            httpRequest.addParam("tipreason", payOrder.tipReason);
        } else if (payOrder.orderType == PayOrderInfo.TYPE_JIEDAN) {
        }

        // The loading indicator is cleared in onResponse on both success and failure.
        showLoading(true, false);

        // The final main type decides in handlePayResponse whether the order is already settled or
        // a channel must be launched.
        final PayOrderInfo.PayType finalType = payType;
        httpRequest.send(new HttpRequest.HttpResponseListener() {

            @Override
            public boolean isCanceled() {
                return PayGoodsFragment.this.isCanceled();
            }

            @Override
            public void onResponse(Object requester, String responseJsonText, JSONObject responseJSon, boolean isSucceed) {
                showLoading(false, false);
                if (!isSucceed) {
                    String errorMessage = HttpRequest.getErrorMessage(responseJSon, responseJsonText, "支付失败!");
                    ToastUtil.show(getActivity(), errorMessage);
                } else {
                    handlePayResponse(responseJSon, finalType);
                }
            }
        });
    }

    /**
     * Balance and deposit payments are settled by the server within the request, so status 1 means
     * success and anything else, including a missing status, means failure. Third-party types
     * launch their channel with the returned payno and data and return true; the channel's outcome
     * arrives later.
     */
    boolean handlePayResponse(JSONObject responseJSon, PayOrderInfo.PayType payType) {
        if (payType == PayOrderInfo.PayType.EnPay_BalancePay || payType == PayOrderInfo.PayType.EnPay_DepositPay) {
            if (JsonUtil.optInt(responseJSon, "status", 0) == 1) {
                onPayFinished(payType, PayOrderInfo.PAY_RESULT_SUCCESS, "");
                return true;
            } else {
                onPayFinished(payType, PayOrderInfo.PAY_RESULT_FAIL, "");
                return  false;
            }
        }

        String payno = JsonUtil.optString(responseJSon, "payno", "");
        String orderno = JsonUtil.optString(responseJSon, "orderno", "");

        switch (payType) {
            case EnPay_UnionPay:
                // The flag is set before launching so a quick second tap on pay is already
                // blocked.
                payInProgress = true;
                startUnionPay(payno, orderno);
                break;
            case EnPay_AliPay:
                payInProgress = true;
                String callbackUrl = JsonUtil.getString(responseJSon, "alipay_callback_url");
                String url = JsonUtil.getString(responseJSon, "alipay_url");
                startAliPay(payno, url, callbackUrl);
                break;
            case EnPay_WxPay:
                payInProgress = true;
                PayReq req = new PayReq();
                req.appId = JsonUtil.getString(responseJSon, "appid");
                req.partnerId = JsonUtil.getString(responseJSon, "partnerid");
                req.prepayId = JsonUtil.getString(responseJSon, "prepayid");
                req.packageValue = JsonUtil.getString(responseJSon, "package");
                req.nonceStr = JsonUtil.getString(responseJSon, "noncestr");
                req.timeStamp = JsonUtil.getString(responseJSon, "timestamp");
                req.sign = JsonUtil.getString(responseJSon, "sign");
                if (!sendWxPayRequest(req)) {
                    // WeChat took no request (not installed): no answer will come
                    onPayFinished(payType, PayOrderInfo.PAY_RESULT_FAIL, "");
                    return false;
                }
                break;
            default:
                ToastUtil.show(getActivity(), "暂时不支持该支付");
                return false;
        }
        return true;
    }

    /**
     * Checks for the WeChat payment assistant. When it is missing, the user is offered an install,
     * but this still returns false, so they must tap pay again afterwards.
     */
    private boolean checkWeChatInstalled() {
        final WxPayAssistant wxChecker = new WxPayAssistant(this.getContext());
        boolean installed = wxChecker.isInstalled();
        if (installed == false) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this.getActivity(),
                    "需要先安装充能微信支付助手才能支付,\n是否继续?",
                    new ConfirmDialog.ConfirmDialogListener() {

                        @Override
                        public void onConfirm() {
                            wxChecker.install();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            confirmDialog.show(rootView);
        }
        return installed;
    }

    /**
     * Hands the request to WeChat and returns whether it was accepted.
     */
    private boolean sendWxPayRequest(PayReq req) {
        Context context = this.getContext();

        // 包名不是主包时，通过广播接收微信支付结果
        if (!"com.telralor.game.worker".equals(WxPayAssistant.PACKAGE)) {
            // The receiver is registered only once, holds this fragment, and is unregistered in
            // onDestroyView.
            if (wxPayReceiver == null) {
                wxPayReceiver = new WxPayBroadcastReceiver();
                wxPayReceiver.setPayFragment(this);

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.telralor.game.wxapi.WXPayEntryActivity");
                this.getActivity().registerReceiver(wxPayReceiver, filter);
            }
            // The request is sent through a WxPayContext that wraps this fragment's context.
            context = new WxPayContext();
            ((WxPayContext)context).mCtx = this.getContext();
        }

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
            wxApi.registerApp("YOUR_WX_APP_ID");
        }

        // A false return makes handlePayResponse report failure at once, because no reply will
        // arrive.
        return wxApi.sendReq(req);
    }

    /**
     * The payno from the server is passed as the transaction number; the result returns through
     * the activity under REQUEST_CODE_UNIONPAY.
     */
    void startUnionPay(String tn, String orderNo) {
        UPPayAssistEx.startPayByJAR(this.getActivity(), PayActivity.class, null, null, tn, "00");
    }

    void startAliPay(String payNo, String url, String callbackUrl) {
        AliPayHelper aliPay = new AliPayHelper(this);
        aliPay.pay(payNo, url, callbackUrl);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        showTitleBar();
    }

    /**
     * Undoes what bindListeners and sendWxPayRequest registered on the activity, so no callback
     * reaches this fragment once its views are gone.
     */
    @Override
    public void onDestroyView() {
        PayGoodsActivity payActivity = (PayGoodsActivity)(this.getActivity());
        payActivity.removeActivityResultListener(activityResultListener);
        if (wxPayReceiver != null) {
            payActivity.unregisterReceiver(wxPayReceiver);
        }
        wxPayReceiver = null;

        super.onDestroyView();
    }

    /**
     * Fetches which third-party channels are enabled; the result only changes channel visibility
     * and the default selection.
     */
    void loadSystemConfig() {
        String url = HttpRequest.SERVER_URL + "/App/get_app_system_data2";
        HttpRequest httpRequest = new HttpRequest(url, 0);
        httpRequest.send(new HttpRequest.HttpResponseListener() {

            @Override
            public boolean isCanceled() {
                return PayGoodsFragment.this.isCanceled();
            }

            @Override
            public void onResponse(Object requester, String responseJsonText, JSONObject responseJSon, boolean isSucceed) {
                if (isSucceed) {
                    // A missing key counts as enabled, but a failed request leaves all three
                    // false, so every channel is hidden.
                    wxPayEnabled = JsonUtil.optInt(responseJSon, "wxpay_android_enable", 1) == 1;
                    aliPayEnabled = JsonUtil.optInt(responseJSon, "alipay_android_enable", 1) == 1;
                    unionPayEnabled = JsonUtil.optInt(responseJSon, "unipay_android_enable", 1) == 1;
                }
                // Runs even on failure so the layouts always reflect the current flags.
                updatePayTypeVisibility();
            }
        });
    }

    /**
     * The loading indicator stays on until the balance query answers, whatever the outcome.
     */
    void loadUserBalance() {
        showLoading(true, false);
        final BalanceQuery balanceQuery = new BalanceQuery();
        balanceQuery.query(new HttpRequest.HttpResponseListener() {

            @Override
            public boolean isCanceled() {
                return PayGoodsFragment.this.isCanceled();
            }

            @Override
            public void onResponse(Object requester, String responseJsonText, JSONObject responseJSon, boolean isSucceed) {
                showLoading(false, false);
                onBalanceLoaded(balanceQuery);
            }
        });
    }

    /**
     * On a null result the stored balances stay 0 and updateAmountDisplay is not called, so the
     * full order amount remains due.
     */
    void onBalanceLoaded(BalanceQuery balanceQuery) {
        BalanceQuery.BalanceResult balanceResult = balanceQuery.getResult();

        if (balanceResult == null) {
            ToastUtil.show(getActivity(), "数据错误!");
        } else {
            // The balance is parsed from the raw string, then formatted only for display; the same
            // text goes to both the channel row and the offset row.
            String userBalanceStr = balanceResult.getString("balance", "");
            userBalance = PriceFormatter.parse(userBalanceStr);
            userBalanceStr = PriceFormatter.formatString(userBalanceStr, false);
            TextView tv = (TextView)balancePayLayout.findViewById(R.id.pay_user_balance);
            String text = String.format("可用余额：%s元", userBalanceStr);
            TextViewUtil.setHighlightText(tv, text, userBalanceStr, Color.RED);
            tv =  (TextView)rootView.findViewById(R.id.subpay_user_balance);
            TextViewUtil.setHighlightText(tv, text, userBalanceStr, Color.RED);

            String availableDepositStr = balanceResult.getString("available_deposit", "");
            availableDepositStr = PriceFormatter.formatString(availableDepositStr, false);
            userDeposit = PriceFormatter.parse(availableDepositStr);
            // A negative deposit is treated as none, so it can never raise the amount due.
            if ((int)(userDeposit*100) < 0) userDeposit = 0;
            tv =  (TextView)rootView.findViewById(R.id.user_available_deposit);
            text = String.format("可用商品保证金：%s元", availableDepositStr);
            TextViewUtil.setHighlightText(tv, text, availableDepositStr, Color.RED);

            // Run only after both figures are stored, because the offsets and the remaining amount
            // depend on them.
            updateAmountDisplay();
        }
    }

    /**
     * Fills the order summary and wires each selector to its layout.
     */
    private void initViews() {
        ((TextView)rootView.findViewById(R.id.pay_goods_name)).setText(payOrder.title);
        ((TextView)rootView.findViewById(R.id.total_pay_amount)).setText(PriceFormatter.format(payOrder.amount, false)+"元");
        ((TextView)rootView.findViewById(R.id.pay_prices_tv)).setText(PriceFormatter.format(payOrder.amount, false));

        balanceSubtypeLayout = (LinearLayout)rootView.findViewById(R.id.pay_subtype_balance_ll);
        depositSubtypeLayout = (LinearLayout)rootView.findViewById(R.id.pay_subtype_deposit_ll);

        unionPayLayout = (LinearLayout)rootView.findViewById(R.id.pay_type_unionpay_ll);
        aliPayLayout = (LinearLayout)rootView.findViewById(R.id.pay_type_alipay_ll);
        wxPayLayout = (LinearLayout)rootView.findViewById(R.id.pay_type_wxpay_ll);
        balancePayLayout = (LinearLayout)rootView.findViewById(R.id.pay_type_balance_ll);

        balanceSubtypeSelector = new PayTypeSelector();
        balanceSubtypeSelector.init(rootView, balanceSubtypeLayout, null);

        unionPaySelector = new PayTypeSelector();
        unionPaySelector.init(rootView, unionPayLayout, null);
        // The tag carries the pay type, which the shared listener reads back to know which
        // selector fired.
        unionPaySelector.setTag(PayOrderInfo.PayType.EnPay_UnionPay);

        aliPaySelector = new PayTypeSelector();
        aliPaySelector.init(rootView, aliPayLayout, null);
        aliPaySelector.setTag(PayOrderInfo.PayType.EnPay_AliPay);

        wxPaySelector = new PayTypeSelector();
        wxPaySelector.init(rootView, wxPayLayout, null);
        wxPaySelector.setTag(PayOrderInfo.PayType.EnPay_WxPay);

        balancePaySelector = new PayTypeSelector();
        balancePaySelector.init(rootView, balancePayLayout, null);
        balancePaySelector.setTag(PayOrderInfo.PayType.EnPay_BalancePay);

        payButton = (Button)rootView.findViewById(R.id.pay_btn);
        payButton.setText(R.string.pay_order_btn_tip);
    }

    /**
     * Selection order is AliPay, then WeChat, then UnionPay: the first enabled one becomes
     * selected.
     */
    void updatePayTypeVisibility() {
        wxPayLayout.setVisibility(wxPayEnabled ? View.VISIBLE : View.GONE);
        aliPayLayout.setVisibility(aliPayEnabled ? View.VISIBLE : View.GONE);
        unionPayLayout.setVisibility(unionPayEnabled ? View.VISIBLE : View.GONE);

        // 选中第一个可用的支付类型
        PayOrderInfo.PayType[] payTypeList = new PayOrderInfo.PayType[]{PayOrderInfo.PayType.EnPay_AliPay, PayOrderInfo.PayType.EnPay_WxPay, PayOrderInfo.PayType.EnPay_UnionPay};
        boolean[] payTypeEnable = new boolean[]{aliPayEnabled, wxPayEnabled, unionPayEnabled};
        for (int i = 0; i < payTypeList.length; ++i) {
            if (payTypeEnable[i]) {
                selectPayType(payTypeList[i]);
                break;
            }
        }
    }

    /**
     * Called after initViews, because it dereferences payButton and the selectors created there.
     */
    private void bindListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                beginPay();
            }
        });

        // Toggling the balance offset flips its bit and recomputes the amount and channel
        // visibility straight away.
        balanceSubtypeSelector.setListener(new PayTypeSelector.SelectorListener() {

            @Override
            public void onCheckedChanged(Object sender, boolean isSelected) {
                if (isSelected) {
                    payMethodFlags |= STATE_BALANCE_FLAG;
                } else {
                    payMethodFlags &= ~STATE_BALANCE_FLAG;
                }
                updateAmountDisplay();
            }
        });

        // One listener serves all four channel selectors and tells them apart by tag.
        PayTypeSelector.SelectorListener listenerPay = new PayTypeSelector.SelectorListener() {

            @Override
            public void onCheckedChanged(Object sender, boolean isSelected) {
                PayTypeSelector s = (PayTypeSelector)sender;
                PayOrderInfo.PayType payType = (PayOrderInfo.PayType)s.getTag();

                // Unchecking the selected channel is undone, so a channel always stays chosen.
                if (selectedPayType == payType && !s.isChecked()) {
                    s.setChecked(true, false);
                    return;
                }
                selectPayType(payType);
            }
        };

        unionPaySelector.setListener(listenerPay);
        aliPaySelector.setListener(listenerPay);
        wxPaySelector.setListener(listenerPay);
        balancePaySelector.setListener(listenerPay);

        // The result listener is removed again in onDestroyView.
        PayGoodsActivity payActivity = (PayGoodsActivity)(this.getActivity());
        payActivity.addActivityResultListener(activityResultListener);
    }

    /**
     * Claims only UnionPay results, and only while this fragment is visible; returning false
     * leaves other results to other handlers.
     */
    PayGoodsActivity.ActivityResultListener activityResultListener = new PayGoodsActivity.ActivityResultListener() {

        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (!PayGoodsFragment.this.isHidden()) {
                if (requestCode == REQUEST_CODE_UNIONPAY) {
                    PayGoodsFragment.this.onActivityResult(requestCode, resultCode, data);
                    return true;
                }
            }
            return false;
        }
    };

    void showTitleBar(){
        TitleBar titleBar=new TitleBar(getActivity());
        titleBar.setTitle("支付");
        titleBar.show();
    }
    /**
     * Maps UnionPay's pay_result extra: "success" and "fail", in any case, map to those codes, and
     * any other value counts as a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, so payInProgress stays set.
        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_UNIONPAY) {
            String msg = data.getStringExtra("pay_result");
            if (msg.equalsIgnoreCase("success")) {
                onPayFinished(PayOrderInfo.PayType.EnPay_UnionPay, PayOrderInfo.PAY_RESULT_SUCCESS, "");
            } else if (msg.equalsIgnoreCase("fail")) {
                onPayFinished(PayOrderInfo.PayType.EnPay_UnionPay, PayOrderInfo.PAY_RESULT_FAIL, "");
            } else {
                onPayFinished(PayOrderInfo.PayType.EnPay_UnionPay, PayOrderInfo.PAY_RESULT_CANCEL, "");
            }
        }
    }

    /**
     * Replaces this screen with the success page, passing the order's success text and type, so
     * going back does not return to checkout.
     */
    public void openPaySuccessPage() {
        PaySuccessFragment successFragment = new PaySuccessFragment();
        successFragment.setSuccessInfo(payOrder.successInfo);
        successFragment.setOrderType(payOrder.orderType);

        FragmentNavigator.Options config = FragmentNavigator.Options.create();
        config.flags = 0;
        config.addToBackStack = false;
        config.animated = false;
        config.closeCurrent = true;
        FragmentNavigator.open(this, successFragment, config);
    }

    /**
     * Common end of every payment: it clears payInProgress, stores the result code on the activity
     * and reports non-success to it.
     */
    public void onPayFinished(PayOrderInfo.PayType payType, int payResultCode, String errorHint) {
        payInProgress = false;

        PayGoodsActivity payActivity = (PayGoodsActivity)(this.getActivity());
        payActivity.setPayResultCode(payResultCode);

        // When nothing remained after offsets, the full order amount is reported instead of zero.
        float amount = remainingAmount;
        if (PriceFormatter.toCents(amount) == 0) {
            amount = payOrder.amount;
        }

        if (payResultCode != PayOrderInfo.PAY_RESULT_SUCCESS) {
            payActivity.reportPayFailure(payType, amount, payResultCode);
        }

        if (payResultCode == PayOrderInfo.PAY_RESULT_SUCCESS) {
            // VIP orders refresh the user info first and open the success page whatever that
            // refresh returns; goods and jiedan orders open it directly; other types show a toast
            // and close the activity.
            if (payOrder.orderType == PayOrderInfo.TYPE_VIP) {
                GameApp.getUserManager(null).refreshUserInfo(new UserInfoCallback() {
                    @Override
                    public void onResult(int code, @Nullable UserInfo info, @Nullable String errMsg) {
                        openPaySuccessPage();
                    }
                });
            } else if (payOrder.orderType == PayOrderInfo.TYPE_GOODS || payOrder.orderType == PayOrderInfo.TYPE_JIEDAN) {
                openPaySuccessPage();
            } else {
                ToastUtil.show(getActivity(), "支付成功");
                payActivity.finish();
            }
        } else {
            // An empty hint gets a generic message, and a WeChat failure adds a reminder that
            // WeChat must be installed and logged in.
            String tip = errorHint;
            if (tip.equals("")) {
                tip = "支付失败";

                if (payType == PayOrderInfo.PayType.EnPay_WxPay &&
                        payResultCode == PayOrderInfo.PAY_RESULT_FAIL) {
                    tip = "支付失败" + ", 请确保已安装微信并能成功登录!";
                }
            }
            ToastUtil.show(getActivity(), tip);

            // A failed or cancelled jiedan payment asks the server to cancel that order; no reply
            // is handled.
            if (payOrder.orderType == PayOrderInfo.TYPE_JIEDAN ) {
                String url = HttpRequest.SERVER_URL + "/Paojiedan/jiedan_cancel";
                HttpRequest httpRequest = new HttpRequest(url, 1);
                httpRequest.addParam("pjno", payOrder.orderNo);
                httpRequest.sendRequest(null);
            }
        }
    }

    /**
     * Sends an analytics event tagged with a price band, order type and selected pay type; nothing
     * is sent in debug mode.
     */
    private void trackPayEvent(String eventId, @Nullable String remark) {


        if (GameApp.isDebugMode()) return;
        String priceGrade = null;
        // Bands use strict greater-than, so 250 falls in 201~500 and exactly 30 falls in the
        // lowest band.
        if (payOrder.amount > 1000) {
            priceGrade = "大于1000";
        } else if (payOrder.amount > 500) {
            priceGrade = "501~1000";
        } else if (payOrder.amount > 200) {
            priceGrade = "201~500";
        } else if (payOrder.amount > 100) {
            priceGrade = "101~200";
        } else if (payOrder.amount > 50) {
            priceGrade = "51~100";
        } else if (payOrder.amount > 30) {
            priceGrade = "31~50";
        } else {
            priceGrade = "小于等于30";
        }

        Map<String, String> customMaps = new HashMap<>();
        customMaps.put("price", priceGrade);
        customMaps.put("mode", "" + payOrder.orderType);
        customMaps.put("payType", "" + selectedPayType);

        // 用下划线拼接游戏名和商品名
        if (payOrder.orderType == PayOrderInfo.TYPE_GOODS) {
            // Null names become empty strings, so the category is always "game_commodity", or just
            // "_" when both are missing.
            String gameName = payOrder.game != null && payOrder.game.name != null ? payOrder.game.name : "";
            String commodityName = payOrder.commodityName != null && !payOrder.commodityName.equals("") ? payOrder.commodityName : "";
            customMaps.put("game_category", String.format("%s_%s", gameName, commodityName));
        }

        if (remark != null) {
            customMaps.put("result", remark);
        }

        AnalyticsManager.getInstance().onEvent(getActivity(), eventId, customMaps);
    }

}
