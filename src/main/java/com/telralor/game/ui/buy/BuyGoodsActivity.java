/*
 * Hosts the purchase screen. On creation it checks the session's login state and either starts
 * login or picks a purchase fragment from the current purchase's sale type, then adds it into
 * R.id.content. DD sales get BuyDDFragment, while Normal and CDKey sales share
 * Buy_WP_CDKey_Fragment. Buying one's own listing, having no order, or an unmatched type closes
 * the activity. Results from the login and pay screens come back through onActivityResult, which
 * either builds the fragment or finishes.
 */
package com.telralor.game.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.FragmentUtil;
import com.telralor.game.master.account.AccountState;
import com.telralor.game.master.publish.BaseSaleItemPublisher;
import com.telralor.game.master.user.RefreshHelper;
import com.telralor.game.roots.TitlebarActivityRoot;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.worker.R;
import com.telralor.game.master.order.OrderConstants;
import com.telralor.game.master.product.info.ProductInfo;

import org.apache.log4j.Logger;

public class BuyGoodsActivity extends TitlebarActivityRoot {
    private static final Logger logger = Logger.getLogger(BuyGoodsActivity.class);

    public BuyGoodsActivity() {
        super(logger);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

        // Login is checked before any fragment is built, because the fragments read the current
        // purchase and the user's roles. When the user is logged out, the login branch of
        // onActivityResult builds the fragment later on RESULT_OK.
        if (GameApp.getSession(null).getLoginState() != AccountState.LoginState.LOGIN) {
            goToLogin();
        } else {
            initBuyFragment();
        }
    }

    /**
     * The content fragment is not supplied here; initBuyFragment adds it directly once login is
     * confirmed.
     */
    @Override
    protected Fragment createContentFragment() {
        return null;
    }

    /**
     * Called from initContent and again after a successful login. It returns the added fragment,
     * or null when the activity was finished instead.
     */
    protected Fragment initBuyFragment() {
        BuyGoodsBaseFragment buyFragment = null;

        OrderConstants orderInfo = GameApp.getPurchaseManager(this).getCurrentPurchase().order;
        if (orderInfo != null) {
            String accountName = BaseSaleItemPublisher.getAccountName(this);
            // Comparing the logged-in account name with the order's seller blocks buying one's own
            // listing. A null account name skips this check.
            if (accountName != null && accountName.equals(orderInfo.sellerName)) {
                ToastUtil.show(this, "不能购买自售商品");
                finish();
                return null;
            }

            if (orderInfo.saleType == ProductInfo.SaleType.SaleType_DD) {
                buyFragment = new BuyDDFragment();
            } else if (orderInfo.saleType == ProductInfo.SaleType.SaleType_Normal || orderInfo.saleType == ProductInfo.SaleType.SaleType_CDKey) {
                buyFragment = new Buy_WP_CDKey_Fragment();
            }
        }

        // Reached when there is no current order, or when its sale type is none of DD, Normal or
        // CDKey.
        if (buyFragment == null) {
            ToastUtil.show(this, "");
            finish();
            return null;
        }
        FragmentUtil.addFragment(this, buyFragment, R.id.content);
        return buyFragment;
    }

    private void goToLogin() {
        LoginActivity.startLogin(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any pay result finishes with RESULT_OK and calls RefreshHelper.notifyChanged(5). A
        // failed payment only adds a toast that sends the user to unfinished orders.
        if (requestCode == AppInfo.REQUEST_CODE_PAY) {
            if (resultCode != RESULT_OK) {
                ToastUtil.show(this, "您尚未支付成功, 请到未完成订单继续支付!");
            }
            setResult(RESULT_OK);
            RefreshHelper.notifyChanged(5);
            finish();

        } else if (requestCode == LoginActivity.REQUEST_CODE_LOGIN) {
            // Only a successful login builds the purchase fragment; cancelling login closes the
            // screen.
            if (resultCode == RESULT_OK) {
                initBuyFragment();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
