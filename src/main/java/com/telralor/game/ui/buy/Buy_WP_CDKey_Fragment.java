/*
 * Purchase form for Normal and CDKey sales. It inflates the layout and fills in the title,
 * quantity, region, price, role card and account phone. It then wires the pay and coupon buttons
 * and calls loadOrderData. Pressing pay validates the phone and follows the base check-then-pay
 * path. buildOrderParams packs the form, the prices and the coupon ids into one JSON field, and a
 * successful order creation passes a PayOrderInfo to AppInfo.startPay.
 */
package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.AccountEncoder;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.PriceFormatter;
import com.telralor.game.util.ViewUtil;
import com.telralor.game.master.purchase.JsonRequestBuilder;
import com.telralor.game.master.pay.PayOrderInfo;
import com.telralor.game.master.purchase.PurchaseManager;
import com.telralor.game.master.product.info.ProductInfo;
import com.telralor.game.master.region.GameRegionFormatter;
import com.telralor.game.master.user.RoleManager.CharacterInfo;
import com.telralor.game.ui.user.order.OrderCardInfo;
import com.telralor.game.ui.user.player.PlayerInfoBinder;
import com.telralor.game.worker.R;

public class Buy_WP_CDKey_Fragment extends BuyGoodsBaseFragment{

    TextView payPriceView;
    Button payButton;

    /**
     * Text handed to payment as buyQtyText: the title, or the formatted quantity when the product
     * treats quantity as amount.
     */
    String buyQtyText = "";
    /**
     * The coupon-adjusted payable amount. The order JSON's amount and PayOrderInfo.amount both use
     * it.
     */
    float payPrice = 0.0f;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.golden_buy_fragment, container, false);
        showCloseDialog();

        // initViews must run before bindListeners, which uses the payButton found there. Both must
        // run before loadOrderData, whose callbacks write into these views.
        initViews();
        bindListeners();

        super.loadOrderData();

        return rootView;
    }

    @Override
    public String getCreateOrderUrl() {
        String url = String.format("%s/order/create_jb_order", HttpRequest.SERVER_URL);
        // CDKey sales use their own create endpoint; every other sale type here uses the jb one.
        if (orderInfo.order.saleType == ProductInfo.SaleType.SaleType_CDKey) {
            url = String.format("%s/order/create_cdkey_order", HttpRequest.SERVER_URL);
        }
        return url;
    }

    private void initViews() {
        TextView goodsTitleTv = (TextView) rootView.findViewById(R.id.goods_title);
        goodsTitleTv.setText(orderInfo.title);

        TextView buyQtyTv = (TextView) rootView.findViewById(R.id.buy_qty_tv);
        // Only the first sale item is read. A positive quantity is shown as it is; otherwise the
        // quantity is amount times discountRate percent, so amount 200 at rate 50 shows 100. The
        // unit name is appended in both cases.
        PurchaseManager.SaleItem saleItem = orderInfo.saleItems[0];
        String buyQtyStr = "";
        if (saleItem.quantity > 0){
            buyQtyStr = PriceFormatter.format(saleItem.quantity, false);
        }else{
            float rate = PriceFormatter.parse(orderInfo.order.discountRate);
            float qty = saleItem.amount * rate / 100.0f;
            buyQtyStr = PriceFormatter.format(qty, false);
        }
        buyQtyStr += orderInfo.order.unitName;
        buyQtyTv.setText(buyQtyStr);
        buyQtyText = orderInfo.title;
        if (productInfo.isQtyAsAmount()) {
            buyQtyText = buyQtyStr;
        }

        TextView regionServerTv = (TextView) rootView.findViewById(R.id.seller_server_region_game);
        regionServerTv.setText(GameRegionFormatter.formatRegion(orderInfo.order.gameId,orderInfo.order.sellerServer, orderInfo.order.sellerRegion));

        TextView priceTv = (TextView) rootView.findViewById(R.id.buggoods_buy_price_tv);
        priceTv.setText(PriceFormatter.format(orderInfo.payAmount, true));

        CharacterInfo roleInfo = GameApp.getUserManager(null).getRole(orderInfo.order.gameId, null);
        OrderCardInfo orderRole = null;
        if (roleInfo != null) {
            orderRole = OrderCardInfo.from(roleInfo);
        }
        PlayerInfoBinder.bind(this, rootView, productInfo, orderRole);

        payPriceView = (TextView) rootView.findViewById(R.id.pay_prices_tv);
        // Must follow the payPriceView lookup, because setPayPrice writes into that view.
        this.setPayPrice(orderInfo.payAmount);
        payButton = (Button) rootView.findViewById(R.id.pay_btn);

        String accountTel = GameApp.getUserManager(getActivity()).getUserInfo().getPhone();
        EditText buyUserPhone = (EditText) rootView.findViewById(R.id.buy_user_phone);
        buyUserPhone.setText(accountTel);
    }

    private void setPayPrice(float price){
        payPrice = price;
        payPriceView.setText(PriceFormatter.format(payPrice, false));
    }

    private void bindListeners() {
        LinearLayout buggoodsInfoView = (LinearLayout) rootView.findViewById(R.id.buggoods_info_linearlayout);
        buggoodsInfoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtil.hideKeyboard(v, false);
                // Returns false so the touch still reaches the views underneath; it only hides the
                // keyboard.
                return false;
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePhone()) {
                    submitOrder();
                }
            }
        });

        rootView.findViewById(R.id.use_coupon_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCouponDialog();
            }
        });
    }

    private boolean validatePhone() {
        TextView buyUserPhone = (TextView) rootView.findViewById(R.id.buy_user_phone);
        String tel = buyUserPhone.getText().toString();

        // An empty phone is accepted; only a non-empty phone that fails AppInfo.isValidPhone
        // blocks the submission.
        if (!tel.equals("") && !AppInfo.isValidPhone(tel)) {
            ToastUtil.show(getActivity(), "请输入正确的手机号!");
            return false;
        }
        return true;
    }



    @Override
    public void onPayResult(boolean succeeded, String orderID, float price, String error) {
        // The pay callback can arrive after detach, and in that case nothing is touched.
        if (!isAttached()) {
            return;
        }

        // Payment starts only with a non-empty order id; otherwise the returned error is shown.
        if (succeeded && !orderID.equals("")) {
            startPay(orderID, price);

        } else {

            ToastUtil.show(getActivity(), error);
        }
    }


    @Override
    public void onCouponStateChanged(boolean succeeded, String error) {
        int couponCount = couponHelper.getCount();
        String couponInfo = "";
        // The label stays empty when no coupons are available.
        if (couponCount > 0) {
            couponInfo = String.format("", couponCount);
        }

        TextView couponInfoTv = (TextView) rootView.findViewById(R.id.coupon_available_info);
        couponInfoTv.setText(couponInfo);
    }

    @Override
    public void onProductLoaded(ExternalInfoList extraInfoList) {
    }

    @Override
    public void onCouponSelected(String[] ids, float totalAmount) {
        TextView useCouponInfoTv = (TextView) rootView.findViewById(R.id.use_coupon_info);
        if (ids == null) {
            useCouponInfoTv.setText("");
        } else {
            String couponInfo = String.format("", PriceFormatter.format(totalAmount, true));
            useCouponInfoTv.setText(couponInfo);
        }

        // The price is always derived from payAmount, never from the previous payPrice, so
        // selections don't stack. With payAmount 100, choosing coupons worth 15 gives 85, and
        // choosing 10 afterwards gives 90.
        setPayPrice(orderInfo.payAmount - totalAmount);
    }


    @Override
    public NamePairsList buildOrderParams() {
        TextView phoneEt = (TextView) rootView.findViewById(R.id.buy_user_phone);
        String phone = phoneEt.getText().toString();

        TextView qqEt = (TextView) rootView.findViewById(R.id.buy_user_qq);
        String qq = qqEt.getText().toString();

        TextView msgTv = (TextView) rootView.findViewById(R.id.buy_user_msg_to_seller);
        String message = msgTv.getText().toString();

        // Phone and QQ go through AccountEncoder, while the message is sent as typed.
        String encodedPhone = AccountEncoder.encode(phone);
        String encodedQQ = AccountEncoder.encode(qq);

        CharacterInfo clientRole = GameRegionFormatter.getRoleForGame(orderInfo.order.gameId);
        JsonRequestBuilder builder = new JsonRequestBuilder();
        builder.add(orderInfo.order, clientRole);
        builder.put("unit_price", orderInfo.order.unitPrice)
                .put("buy_price", PriceFormatter.format(orderInfo.basePrice, false))
                .put("buy_discount", PriceFormatter.format(orderInfo.discount, false))
                .put("disc_amount", PriceFormatter.format(orderInfo.discountAmount, false))
                .put("amount", PriceFormatter.format(payPrice, false))
                .put("user_coupon_ids", couponHelper.joinIds(selectedCouponIds))
                .put("buyer_rolelevel", "0")
                .put("phone", encodedPhone)
                .put("qq", encodedQQ)
                .put("message", message);

        PurchaseManager.SaleItem saleItem = orderInfo.saleItems[0];
        // Mirrors initViews: total_qty is sent when the first item has a quantity, otherwise its
        // amount is sent.
        if (saleItem.quantity > 0) {
            builder.put("total_qty",PriceFormatter.format(saleItem.quantity, false));
        }else {
            builder.put("",PriceFormatter.format(saleItem.amount, false));
        }

        String jsonData = builder.build();

        // All order data travels in the single jsondata parameter, with the JSON format version
        // alongside it.
        NamePairsList reqParams = new NamePairsList();
        reqParams.add("jsondata", jsonData);
        reqParams.add("jsonver", String.valueOf(AppInfo.jsonVersion));
        return reqParams;
    }

    void startPay(final String orderID, float price) {
        PayOrderInfo payOrder = new PayOrderInfo();
        payOrder.saleType = this.orderInfo.order.saleType;
        payOrder.orderNo = orderID;
        // Charges payPrice, the coupon-adjusted value kept by setPayPrice.
        payOrder.amount = payPrice;
        payOrder.buyQtyText = buyQtyText;

        payOrder.sellerId = this.orderInfo.order.sellerId;
        payOrder.sellerName = this.orderInfo.order.sellerName;
        payOrder.remark = "";

        // The role is read again from the user manager, so a role must exist for this game when
        // payment starts.
        CharacterInfo clientRole = GameApp.getUserManager(null).getRole(this.orderInfo.order.gameId, null);
        payOrder.role.roleName = clientRole.roleName;
        payOrder.role.zhenying = clientRole.zhenying;
        payOrder.role.server = clientRole.server;
        payOrder.role.region = clientRole.region;
        payOrder.role.gameId = clientRole.gameId;
        payOrder.productId = this.orderInfo.order.productId;

        AppInfo.startPay(getActivity(), null, payOrder, true);
    }

    @Override
    public void onOrderError(boolean succeeded, String error, int errorCode) {
        // Codes 1 and 2 come from the local checks in checkProductFit, and code 4 comes from the
        // server. Any other failure shows the server's message when one exists, and a success with
        // code 0 shows nothing.
        if (errorCode == 1) {
            ToastUtil.show(getActivity(), "");

        } else if (errorCode == 2) {
            ToastUtil.show(getActivity(), "");

        } else if (errorCode == 4) {
            ToastUtil.show(getActivity(), "您需要相应的卡券才能购买!");
        } else {

            if (!succeeded) {
                String tip;
                if (error.length() > 0) {
                    tip = error;
                } else {
                    tip = "";
                }
                ToastUtil.show(getActivity(), tip);
            }
        }
    }

    @Override
    public void onRoleSelected(CharacterInfo role) {
        OrderCardInfo cardInfo = null;
        if (role != null) {
            cardInfo = OrderCardInfo.from(role);
        }
        PlayerInfoBinder.bind(this, rootView, productInfo, cardInfo);
        showLoading(false, true);
        checkProductFit();
    }
}
