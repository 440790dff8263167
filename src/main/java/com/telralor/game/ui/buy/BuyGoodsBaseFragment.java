/*
 * Shared base for purchase fragments. At construction it reads the current purchase, looks up its
 * product in the game's catalog, and computes the pay amount when none is set. A subclass calls
 * loadOrderData once its views exist; this creates the pay and coupon helpers, fetches product
 * extras and then loads coupons. submitOrder runs checkProductFit, which checks the buyer's role
 * locally and then asks the server. onOrderCheckResult calls payHelper.pay() only while isChecking
 * is set, and the pay callback clears that flag. Subclasses supply the order URL, the request
 * parameters and every UI reaction through the abstract hooks.
 */
package com.telralor.game.ui.buy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.FragmentUtil;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.util.PriceFormatter;
import com.telralor.game.util.ViewUtil;
import com.telralor.game.master.purchase.CouponHelper;
import com.telralor.game.master.purchase.PayHelper;
import com.telralor.game.master.purchase.PurchaseManager;
import com.telralor.game.master.games.config.GameCategoryUtils;
import com.telralor.game.master.product.info.ProductCatalog;
import com.telralor.game.master.product.info.ProductInfo;
import com.telralor.game.master.extras.ExtraFeeCalculator;
import com.telralor.game.master.order.OrderConstants;
import com.telralor.game.master.order.PriceCalculator;
import com.telralor.game.master.region.GameRegionFormatter;
import com.telralor.game.master.user.RoleManager.CharacterInfo;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.CommonDialog;

import org.json.JSONObject;

import java.util.List;

public abstract class BuyGoodsBaseFragment extends FragmentRoot {
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_CHECKING = 3;
    public static final int STATE_SUBMITTING = 4;

    protected View rootView;

    protected ProductInfo productInfo = null;
    protected PurchaseManager.Purchase orderInfo = null;

    protected PayHelper payHelper;

    protected CouponHelper couponHelper;
    protected String[] selectedCouponIds;
    /**
     * True from submitOrder until the check fails or the pay callback returns. It separates a user
     * submit from the background fit checks.
     */
    private boolean isChecking = false;

    /**
     * Requires a current purchase to exist already. productInfo stays null when the game has no
     * catalog.
     */
    public BuyGoodsBaseFragment() {
        orderInfo = GameApp.getPurchaseManager(getActivity()).getCurrentPurchase();

        ProductCatalog catalog = GameApp.getGameConfigs(null).getProductCatalog(orderInfo.order.gameId);
        if (catalog != null){
            productInfo = catalog.getProduct(orderInfo.order.productId);
        }

        // A priceState of 0 for the stored payAmount triggers calculatePayPrice; any other state
        // keeps the stored amount.
        int payState = PriceFormatter.priceState(orderInfo.payAmount);
        if (payState == 0) {
            calculatePayPrice();
        }
    }


    /**
     * Starts from base price minus discount and subtracts the order's coupon amount. It then adds
     * each extra item's fee, which ExtraFeeCalculator computes against the base price. The total
     * goes through PriceCalculator with the sale type and the coupon flag. Example: basePrice 100,
     * discount 10, coupon 5 and one extra fee of 3 give 88 before PriceCalculator.
     */
    private void calculatePayPrice(){
        float unitPrice = orderInfo.basePrice - orderInfo.discount;
        if (orderInfo.coupon != null) {
            unitPrice -= orderInfo.coupon.amount;
        }
        if (orderInfo.extraItems != null) {
            int i = 0;
            int size = orderInfo.extraItems.size();
            for (; i < size; i++) {
                unitPrice += ExtraFeeCalculator.calculateFee(orderInfo.extraItems.get(i), orderInfo.basePrice);
            }
        }

        // When the catalog has no such product, coupons count as disabled.
        boolean couponEnabled = productInfo != null ? productInfo.isCouponEnabled() : false;
        orderInfo.payAmount = PriceCalculator.calculatePrice(unitPrice, orderInfo.order.saleType, couponEnabled);
    }

    @Override
    public void onTitleAction(int action) {
        showCloseDialog();
    }

    /**
     * Button 0 of the dialog hides the keyboard, marks the activity RESULT_CANCELED and then backs
     * out.
     */
    void showCloseDialog() {
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitle("");
        dialog.setButton(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtil.hideKeyboard(rootView, false);
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Both helpers must exist before requestProductInfo runs. Its response calls refreshCoupons,
     * which uses couponHelper, and submitOrder later depends on payHelper.
     */
    protected void loadOrderData() {
        initPayHelper();
        initCouponHelper();

        showLoading(true, false);
        requestProductInfo();
    }


    private void requestProductInfo() {
        // Reads productInfo, so it needs the constructor's catalog lookup to have found the
        // product.
        String url = GameApp.getGameConfigs(null).get(productInfo.gameId).getUrl(productInfo.productId);

        HttpRequest request = new HttpRequest(url, 0);
        request.send(new HttpRequest.HttpResponseListener(false) {
            @Override
            public void onResponse(Object sender, String error, JSONObject response, boolean succeeded) {
                // On failure the subclass receives a null list, and coupons are refreshed whether
                // or not the request succeeded.
                ExternalInfoList extraInfoList = null;
                if (succeeded) {
                    extraInfoList = ExternalInfoList.fromJson(response);
                }

                onProductLoaded(extraInfoList);
                refreshCoupons();
            }

            @Override
            public boolean isAlive() {
                return BuyGoodsBaseFragment.this.isAttached();
            }
        });
    }

    private void initPayHelper() {
        String createOrderUrl = getCreateOrderUrl();
        payHelper = new PayHelper(getActivity(), createOrderUrl);
        payHelper.setListener(new PayHelper.PayListener() {
            @Override
            public void onPayResult(boolean succeeded, String orderID, float price, String error) {
                showLoading(false, false);
                BuyGoodsBaseFragment.this.onPayResult(succeeded, orderID, price, error);
                isChecking = false;
            }

            @Override
            public NamePairsList getPayParams() {
                // Starts from the subclass's parameters and appends promotion fields when a
                // promotion exists for this game and product. The trade key and code are added
                // only when the key is non-empty.
                NamePairsList reqParams = buildOrderParams();

                PurchaseManager.Promotion promotion = GameApp.getPurchaseManager(null).getPromotion(productInfo.gameId, productInfo.productId);
                if (promotion != null) {
                    reqParams.add("tuiguang_id", promotion.promotionId);
                    if (promotion.tradeKey.length() > 0) {
                        reqParams.add("tg_trade_key",promotion.tradeKey);
                        reqParams.add("tg_trade_code", promotion.tradeCode);
                    }
                }

                return reqParams;
            }
        });
    }

    private void initCouponHelper() {
        couponHelper = new CouponHelper(this);
        couponHelper.setCallback(new CouponHelper.Callback() {
            public boolean isAlive() {
                return isAttached();
            }

            @Override
            public void onStateChanged(boolean succeeded, String error) {
                // After the subclass updates, the fit check runs again. With isChecking false,
                // onOrderCheckResult only reports errors and never starts payment.
                onCouponStateChanged(succeeded, error);
                checkProductFit();
            }
        });
    }

    protected void showCouponDialog() {
        UseCouponFragment dialog = new UseCouponFragment();
        // Coupons are passed to the dialog only when at least one exists; the previous selection
        // is restored either way.
        if (couponHelper.getCount() > 0) {
            dialog.setCoupons(orderInfo.payAmount, couponHelper);
        }
        dialog.setSelectedIds(selectedCouponIds);
        dialog.setOnCouponSelectedListener(new CouponSelectListener() {
            @Override
            public void onCouponSelected(String[] ids, float amount) {
                // Kept so the next dialog reopens with this selection and the subclass can send
                // the ids with the order.
                selectedCouponIds = ids;
                BuyGoodsBaseFragment.this.onCouponSelected(ids, amount);
            }
        });
        FragmentUtil.addFragment(this, dialog, 0, false);
    }

    private void refreshCoupons() {
        // The current pay amount and order are set on the helper before load() is called.
        couponHelper.setPayAmount(orderInfo.payAmount);
        couponHelper.setOrder(orderInfo.order);
        couponHelper.load();
    }

    void submitOrder() {
        // Guards against double submission: taps while a check or payment is pending do nothing.
        if (!isChecking) {
            showLoading(true, false, "");
            isChecking = true;
            checkProductFit();
        }
    }

    /**
     * Handles both submit-triggered and background checks. The spinner is hidden on failure or
     * when no submit is pending; after a successful submit it stays up until the pay callback
     * hides it. onOrderError runs every time, and any outcome other than success during a submit
     * leaves isChecking false.
     */
    public void onOrderCheckResult(boolean succeeded, String error, int errorCode) {
        if ((isChecking == false) || !succeeded) {
            showLoading(false, false);
        }
        onOrderError(succeeded, error, errorCode);
        if (succeeded && isChecking) {
            payHelper.pay();
        } else {
            isChecking = false;
        }
    }

    public CharacterInfo getCurrentRole() {
        return GameRegionFormatter.getRoleForGame(productInfo.gameId);
    }

    /**
     * Returns false only for the local rejections: code 1 for no role, and code 2 for an OS or
     * server mismatch with the seller. Returning true means either a bid order passed at once or a
     * server check was started, whose answer arrives later in onOrderCheckResult.
     */
    public boolean checkProductFit() {
        CharacterInfo clientRole = getCurrentRole();
        if (clientRole == null) {
            onOrderCheckResult(false, "", 1);
            return false;
        }

        // Bid orders skip both the seller comparison and the server check, and they report success
        // immediately.
        if (orderInfo.order.mode == OrderConstants.OrderMode.Bid) {
            onOrderCheckResult(true, "", 0);
            return true;
        }

        OrderConstants.SellerInfo sellerRole = OrderConstants.getExtra(orderInfo.order, OrderConstants.SellerInfo.class);
        if (sellerRole != null) {
            // For games flagged by isSpecialGame the seller's gameOs must match the buyer's; for
            // other games the server must match. An empty seller value skips the comparison.
            if (GameCategoryUtils.isSpecialGame(orderInfo.order.gameId)) {
                if (sellerRole.gameOs.length() > 0 && !sellerRole.gameOs.equals("") && !clientRole.gameOs.equals(sellerRole.gameOs)) {
                    onOrderCheckResult(false, "", 2);
                    return false;
                }

            } else {
                if (sellerRole.server.length() > 0 && !sellerRole.server.equals("") && !clientRole.server.equals(sellerRole.server)) {
                    onOrderCheckResult(false, "", 2);
                    return false;
                }

            }
        }

        showLoading(true, false);
        String url = String.format("%s/product/is_product_fit_for_me", HttpRequest.SERVER_URL);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("", orderInfo.order.productCode);
        request.addParam("game", clientRole.gameId);

        // The values sent under the seller_ keys come from the buyer's role; seller_server is
        // included only for Normal sales.
        if (orderInfo.order.saleType == ProductInfo.SaleType.SaleType_Normal) {
            request.addParam("seller_server", clientRole.server);
        }

        request.addParam("seller_zhenying", clientRole.zhenying);
        request.addParam("seller_game_os", clientRole.gameOs);
        request.send(new HttpRequest.HttpResponseListener() {
            public boolean isAlive() {
                return isAttached();
            }

            public void onResponse(Object sender, String error, JSONObject response, boolean succeeded) {
                int errorCode = 0;
                // On failure the code comes from the response's error field via
                // PriceFormatter.parseInt. Success always reports code 0 and an empty message.
                if (!succeeded && response != null){
                    String errorCodeStr = JsonUtil.getString(response, "error");
                    errorCode = PriceFormatter.parseInt(errorCodeStr);
                }
                String errMsg = !succeeded ? HttpRequest.getErrorMessage(response, error, "") : "";
                onOrderCheckResult(succeeded, errMsg, errorCode);
            }
        });

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 258: role added, 259: role chosen from the list
        if (requestCode == 258) {
            CharacterInfo role = GameApp.getUserManager(null).getRole(productInfo.gameId, null);
            onRoleSelected(role);
        } else if (requestCode == 259) {
            // Index 0 is used when the picker was cancelled or returned no data.
            int index = 0;
            if ((data != null) && (resultCode != Activity.RESULT_CANCELED)) {
                index = data.getIntExtra("ResultRoleIndex", 0);
            }

            List<?> roles = GameApp.getUserManager(null).getRoles(productInfo.gameId);
            CharacterInfo roleInfo = (CharacterInfo) roles.get(index);
            onRoleSelected(roleInfo);
        }
    }


    public abstract void onRoleSelected(CharacterInfo role);

    public abstract void onProductLoaded(ExternalInfoList extraInfo);

    public abstract void onPayResult(boolean succeeded, String orderID, float price, String error);

    public abstract void onCouponStateChanged(boolean succeeded, String error);

    public abstract void onOrderError(boolean succeeded, String error, int errorCode);

    public abstract void onCouponSelected(String[] ids, float totalAmount);

    /**
     * Read once, when loadOrderData creates the PayHelper.
     */
    public abstract String getCreateOrderUrl();

    /**
     * Called by the pay listener each time payment parameters are needed, before promotion fields
     * are appended.
     */
    public abstract NamePairsList buildOrderParams();
}
