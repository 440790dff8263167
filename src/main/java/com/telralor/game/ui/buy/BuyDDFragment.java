/*
 * Builds a purchase form that shows the goods title, seller region, price and the player section,
 * collects the game account, password, phone and any external fields, and turns them into an order
 * request. onCreateContentView inflates the layout, then runs initViews, bindListeners and
 * loadOrderData. onProductLoaded later adds one input row per external field. The pay button runs
 * validateInput before submitOrder, and buildOrderParams and getCreateOrderUrl supply the request
 * body and endpoint, both branching on the CustomEquip_Time order mode. payAmount is the shared
 * payable total: setPayAmount sets it at start and after a coupon choice, and it is then sent both
 * in the request and by startPay.
 */
package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.user.RoleManager.CharacterInfo;
import com.telralor.game.master.game.TianfuConfig;
import com.telralor.game.master.games.config.GameCategoryUtils;
import com.telralor.game.master.extras.ExtraFeeCalculator;
import com.telralor.game.master.order.OrderConstants;
import com.telralor.game.master.purchase.JsonRequestBuilder;
import com.telralor.game.master.pay.PayOrderInfo;
import com.telralor.game.master.trade.detail.PurchaseDetails;
import com.telralor.game.master.region.GameRegionFormatter;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.user.order.OrderCardInfo;
import com.telralor.game.ui.user.player.PlayerInfoBinder;
import com.telralor.game.util.AccountEncoder;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.util.PriceFormatter;
import com.telralor.game.worker.R;

/**
 * 填代练账号信息和符文天赋
 */
public class BuyDDFragment extends BuyGoodsBaseFragment {

    /**
     * initViews fills these from the layout. buildOrderParams runs the account and password text
     * through AccountEncoder, while the sub-account text is sent as typed.
     */
    EditText accountInput;
    EditText subAccountInput;
    EditText passwordInput;

    /**
     * Shows the order's payAmount before any coupon, while payPriceView follows the
     * coupon-adjusted total.
     */
    TextView sellPriceView;
    TextView payPriceView;
    /**
     * Stays null unless loadTianfuList gets past all of its checks, and buildOrderParams then
     * falls back to the role's stored value.
     */
    SuperAutoComplete tianfuInput;

    Button payButton;

    /**
     * Holds zero only until initViews calls setPayAmount with orderInfo.payAmount.
     */
    float payAmount = 0;
    /**
     * Null until onProductLoaded stores a list. While it is null, no external rows are validated
     * or sent.
     */
    ExternalInfoList externalInfo = null;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Every view lookup below searches from rootView, so it must be set before them.
        this.rootView = inflater.inflate(R.layout.dd_buy_fragment, container, false);

        showCloseDialog();

        // initViews must run first, because it looks up payButton and payPriceView, which
        // bindListeners and setPayAmount use.
        this.initViews();
        this.bindListeners();
        this.loadOrderData();

        return this.rootView;
    }

    @Override
    public String getCreateOrderUrl() {
        // CustomEquip_Time orders go to purchase_dd_search and every other mode goes to
        // purchase_dd. buildOrderParams makes the matching choice between putPids and putBuyQty.
        String url = HttpRequest.SERVER_URL + "/PlacingOrder/purchase_dd";
        if (orderInfo.order.mode == OrderConstants.OrderMode.CustomEquip_Time) {
            url = HttpRequest.SERVER_URL + "/PlacingOrder/purchase_dd_search";
        }
        return url;
    }

    @Override
    public NamePairsList buildOrderParams() {

        // Account, password, phone and QQ are run through AccountEncoder.encode before they are
        // sent, but the sub-account is not.
        String gameAccount = AccountEncoder.encode(this.accountInput.getText().toString());
        String gameSubAccount = this.subAccountInput.getText().toString();
        String gamePassword = AccountEncoder.encode(this.passwordInput.getText().toString());
        String phoneStr = ((TextView) rootView.findViewById(R.id.buy_user_phone)).getText().toString();
        String qqStr = ((TextView) rootView.findViewById(R.id.buy_user_qq)).getText().toString();
        phoneStr = AccountEncoder.encode(phoneStr);
        qqStr = AccountEncoder.encode(qqStr);

        // 角色信息
        CharacterInfo character = GameApp.getUserManager(getActivity()).getRole(orderInfo.order.gameId, null);

        // 生成json数据
        JsonRequestBuilder json = new JsonRequestBuilder();
        // The order and role fields go in first, and every named field below is added to the same
        // builder.
        json.add(orderInfo.order, character);
        // "amount" carries payAmount, which setPayAmount sets to the total left to pay, not to
        // the coupon value.
        json.add("title", orderInfo.title)
                .add("unit_price", orderInfo.order.unitPrice)
                .add("buy_price", PriceFormatter.format(orderInfo.basePrice, false))
                .add("buy_discount", PriceFormatter.format(orderInfo.discount, false))
                .add("disc_amount", PriceFormatter.format(orderInfo.discountAmount, false))
                .add("amount", PriceFormatter.format(this.payAmount, false))
                .add("user_coupon_ids", this.couponHelper.joinIds(this.selectedCouponIds))
                .add("phone", phoneStr).add("qq", qqStr);

        // The deposit quantity and extra fee are sent only when an extra deposit exists.
        if (orderInfo.extraDeposit != null) {
            json.add("buy_extra_deposit", "" + orderInfo.extraDeposit.depositQty);
            json.add("add_extra_fee", PriceFormatter.format(orderInfo.extraDeposit.extraFee, false));
        }

        // Extra-fee fields are sent only when there is exactly one extra item. With none, or with
        // two or more, nothing is added. ExtraFeeCalculator computes the cost from that item and
        // basePrice.
        if (orderInfo.extraItems != null && orderInfo.extraItems.size() == 1) {
            ExtraFeeCalculator.ExtraFeeItem item = orderInfo.extraItems.get(0);
            json.add("extra_type", item.type);
            json.add("extra_code", item.code);
            json.add("add_extra_cost", "" + ExtraFeeCalculator.calculateFee(item, orderInfo.basePrice));
        }

        // A user range needs a non-negative start and a positive target. Start 0 with target 10
        // sends need_user_range 1 and both values, while start -1 or target 0 sends none of the
        // three.
        if (orderInfo.startQty >= 0 && orderInfo.targetQty > 0) {
            json.add("need_user_range", "1");
            json.add("start_qty", "" + orderInfo.startQty);
            json.add("target_qty", "" + orderInfo.targetQty);
        }

        if (this.productInfo.needGameScreenshot()) {
            json.add("need_game_screenshot", "1");
        }
        String message = ((EditText) rootView.findViewById(R.id.buy_user_msg_to_seller)).getText().toString();
        // The message to the seller is passed through JsonUtil.escape before it is added.
        message = JsonUtil.escape(message);
        json.add("message", message);

        String tianfuStr;
        // Defaults to the role's saved value and is replaced by the typed text only when the
        // tianfu input was set up.
        tianfuStr = character.tianfu;
        if (this.tianfuInput != null) {
            tianfuStr = this.tianfuInput.getText().toString();
        }
        json.add("buyer_tianfu", tianfuStr);    //符文天赋

        // The MD5 is taken from the account string after encoding, not from the raw input.
        String md5 = AppInfo.md5(gameAccount);
        json.add("game_account", gameAccount)                         // 账号
                .add("buyer_acc_md5", md5)
                .add("game_sub_account", gameSubAccount) // 游戏子账号
                .add("game_password", gamePassword);                  // 密码

        // 打手等级要求
        json.add("require_worker_level", orderInfo.workerLevel);

        // External info and the quantity fields come after all fixed fields. Quantity is a pid
        // array for CustomEquip_Time and a single buyqty otherwise.
        this.putExternalInfo(json);

        if (orderInfo.order.mode == OrderConstants.OrderMode.CustomEquip_Time) {
            this.putPids(json);
        } else {
            this.putBuyQty(json);
        }

        String jsonString = json.build();

        // 生成post参数
        NamePairsList nvps = new NamePairsList();
        // The whole request travels as two POST values: jsondata holds the built JSON text and
        // jsonver holds AppInfo.jsonVersion.
        nvps.put("jsondata", jsonString);
        nvps.put("jsonver", String.valueOf(AppInfo.jsonVersion));

        return nvps;
    }

    @Override
    public void onPayResult(boolean bSuccess, String orderNumber, float buyhbi, String errMsg) {
        // Payment starts only when bSuccess is true and the order number is non-empty. Any other
        // result shows errMsg in a toast.
        if ((bSuccess == true) && (!orderNumber.equals(""))) {
            // 调用确认代玩家代付接口
            startPay(orderNumber, buyhbi);
        } else {
            ToastUtil.show(this.getActivity(), errMsg);
        }

    }

    @Override
    public void onCouponSelected(String[] selectedCouponIds, float amount) {
        TextView couponInfoView = (TextView) this.rootView.findViewById(R.id.use_coupon_info);
        // A null id array clears the info text, and otherwise the text shows the deducted amount.
        if (selectedCouponIds == null) {
            couponInfoView.setText("");
        } else {
            couponInfoView.setText(
                    String.format("已抵用%s", PriceFormatter.format(amount, true))
            );
        }
        // The total is always recomputed from the order's own payAmount, not from the current
        // total, so a new choice replaces the earlier discount instead of stacking. For example,
        // 50 with a 5 coupon gives 45, and a later choice worth 8 gives 42.
        this.setPayAmount(this.orderInfo.payAmount - amount);
    }

    @Override
    public void onCouponStateChanged(boolean bSuccess, String message) {
        int count = this.couponHelper.getCount();
        TextView couponInfoView = (TextView) this.rootView.findViewById(R.id.coupon_available_info);
        // With 3 usable coupons the label reads 优惠券(3张可用), and with 0 it reads just 优惠券.
        couponInfoView.setText("优惠券" + (count > 0 ? String.format("(%d张可用)", count) : ""));
    }

    @Override
    public void onOrderError(boolean succeeded, String errMsg, int errCode) {
        // Codes 1, 2 and 4 always get their own message. Other errors show errMsg only when
        // succeeded is false, falling back to 未知错误 when errMsg is empty.
        if (errCode == 1) {
            ToastUtil.show(this.getActivity(), "请先创建角色信息");
        } else if (errCode == 2) {
            ToastUtil.show(this.getActivity(), "角色不匹配，请切换或者重新创建!");
        } else if (errCode == 4) {
            ToastUtil.show(this.getActivity(), "您需要相应的卡券才能购买!");
        } else if (!succeeded) {
            ToastUtil.show(this.getActivity(), (errMsg.length() <= 0) ? "未知错误" : errMsg);
        }
    }

    /**
     * 确认付款
     */
    void startPay(String orderNumber, float buyhbi) {

        PayOrderInfo payOrder = new PayOrderInfo();
        // The order number is carried in the orderNo field of PayOrderInfo.
        payOrder.orderNo = orderNumber;
        // payAmount here is the payable total last set by setPayAmount.
        payOrder.amount = this.payAmount;

        payOrder.title = orderInfo.title;
        payOrder.minLevel = orderInfo.order.minLevel;
        payOrder.maxLevel = orderInfo.order.maxLevel;
        // The level is fixed to 0级, while minLevel and maxLevel come from the order.
        payOrder.level = "0级";

        // The role details are copied from the role stored for this order's game.
        CharacterInfo gameRole = GameApp.getUserManager(this.getActivity()).getRole(orderInfo.order.gameId, null);
        payOrder.role.race = gameRole.race;
        payOrder.role.profession = gameRole.profession;
        payOrder.role.server = gameRole.server;
        payOrder.role.region = gameRole.region;
        payOrder.role.roleName = gameRole.roleName;

        payOrder.sellerId = orderInfo.order.sellerId;

        AppInfo.startPay(this.getActivity(), null, payOrder, true);
    }

    private void initViews() {

        TextView goodsTitle = (TextView) rootView.findViewById(R.id.goods_title);

        goodsTitle.setText(orderInfo.title);

        String serverRegionGame;

        TextView seller_server_region_game = (TextView) rootView.findViewById(R.id.seller_server_region_game);

        // 显示区/服务器
        if (GameCategoryUtils.isRegionBased(orderInfo.order.gameId)) {
            serverRegionGame = GameRegionFormatter.formatRegion(orderInfo.order.gameId,
                    this.orderInfo.order.sellerServer, this.orderInfo.order.sellerRegion);
        } else {
            serverRegionGame = GameRegionFormatter.formatRegion(orderInfo.order.gameId, this.orderInfo.order.regionCode,
                    this.orderInfo.order.sellerRegion);
        }
        seller_server_region_game.setText(serverRegionGame);

        this.sellPriceView = (TextView) rootView.findViewById(R.id.buggoods_buy_sellprice_tv);
        // Written once here and not updated when a coupon changes the payable total.
        this.sellPriceView.setText(PriceFormatter.format(this.orderInfo.payAmount, true));

        // A missing role binds null card info, so the player section is bound without role
        // details.
        CharacterInfo character = GameApp.getUserManager(null).getRole(orderInfo.order.gameId, null);
        OrderCardInfo cardInfo = character == null ? null : OrderCardInfo.from(character);
        PlayerInfoBinder.bind(this, rootView, this.productInfo, cardInfo);

        //代练账号
        this.accountInput = (android.widget.EditText) rootView.findViewById(R.id.buy_user_game_acc);

        this.subAccountInput = (android.widget.EditText) rootView.findViewById(R.id.buy_user_game_sub_acc);
        this.passwordInput = (android.widget.EditText) rootView.findViewById(R.id.buy_user_game_password);

        // Only the wow game code makes the sub-account row visible. Other games keep the row's
        // layout state.
        if (this.productInfo.gameCode.equals("wow")) {
            rootView.findViewById(R.id.buy_user_game_sub_acc_ll).setVisibility(View.VISIBLE);
        }

        this.payButton = (Button) rootView.findViewById(R.id.pay_btn);
        this.payPriceView = (TextView) rootView.findViewById(R.id.pay_prices_tv);
        // Sets the first payable total, which needs payPriceView from the line above.
        this.setPayAmount(this.orderInfo.payAmount);

        // The phone field is prefilled from the logged-in user's info and can still be edited
        // before validation.
        String phone = GameApp.getUserManager(this.getActivity()).getUserInfo().getPhone();
        ((EditText) rootView.findViewById(R.id.buy_user_phone)).setText(phone);
    }

    /**
     * Hides the whole row for a null or empty value. Otherwise it shows the row and writes the
     * value into the valueId view.
     */
    void setOptionalRow(int fullId, int valueId, String value) {
        LinearLayout fullView = (LinearLayout) this.rootView.findViewById(fullId);
        if (value == null || value.isEmpty()) {
            fullView.setVisibility(View.GONE);
        } else {
            fullView.setVisibility(View.VISIBLE);
            TextView valueView = (TextView) this.rootView.findViewById(valueId);
            valueView.setText(value);
        }
    }

    /**
     * Each early return leaves tianfuInput null: an empty game code, a showTianfu attribute other
     * than 1 (the default is 0), or no config for the game.
     */
    private void loadTianfuList(String gameCode) {
        if (gameCode.isEmpty()) {
            return;
        }

        String showTianfu = this.productInfo.getAttribute("showTianfu", "0");
        if (!showTianfu.equals("1")) {
            return;
        }

        TianfuConfig.TianfuList tianfu = TianfuConfig.getByGame(gameCode);
        if (tianfu == null) {
            return;
        }

        LinearLayout tianfuLayout = (LinearLayout) this.rootView.findViewById(R.id.buy_user_game_tianfu_ll);
        tianfuLayout.setVisibility(View.VISIBLE);

        this.tianfuInput = (SuperAutoComplete) this.rootView.findViewById(R.id.buy_user_game_tianfu_tv);
        this.tianfuInput.clearItems();
        this.tianfuInput.setShowAllListAlways(true);

        // Only the item names become the suggestion list.
        int len = tianfu.items.size();
        String[] keys = new String[len];
        for (int i = 0; i < len; ++i) {
            keys[i] = tianfu.items.get(i).name;
        }

        CharacterInfo character = GameApp.getUserManager(this.getActivity()).getRole(orderInfo.order.gameId, null);
        this.tianfuInput.setItems(keys, null);
        // Prefills the role's saved value, or the first name when that value is empty.
        this.tianfuInput.setText(character.tianfu.isEmpty() ? keys[0] : character.tianfu);
    }

    // 设置支付总价
    private void setPayAmount(float amount) {
        // payAmount holds the total to pay, and both buildOrderParams and startPay send this
        // value.
        this.payAmount = amount;
        this.payPriceView.setText(PriceFormatter.format(amount, false));
    }

    private void bindListeners() {
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment only starts after the checks in validateInput pass.
                if (validateInput() == true) {
                    submitOrder();
                }
            }
        });

        View useCouponLayout = this.rootView.findViewById(R.id.use_coupon_ll);
        // Tapping the coupon row opens the coupon dialog.
        useCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCouponDialog();
            }
        });
    }

    // 校验代练账号、手机号和外部必填信息
    boolean validateInput() {
        // The first failed check shows a toast and returns false.
        if ((this.accountInput.getText().toString().length() <= 0) || (this.passwordInput.getText().toString().length()
                <= 0)) {
            // Account and password are both required, and either one being empty fails with the
            // same toast.
            ToastUtil.show(this.getActivity(), "输入代练账号...", 2000);
            return false;
        }

        // 联系方式不为空则需要验证手机号码的合法性
        String phoneNumber = ((TextView) rootView.findViewById(R.id.buy_user_phone)).getText().toString();
        // An empty phone is allowed. Only a non-empty number must pass AppInfo.isValidPhone.
        if (!phoneNumber.equals("") && !AppInfo.isValidPhone(phoneNumber)) {
            ToastUtil.show(this.getActivity(), "请输入正确的手机号!", 2000);
            return false;
        }

        // 检查外部要求的信息
        if (this.externalInfo != null) {
            int n = this.externalInfo.getCount();
            LinearLayout externalInfoLayout = (LinearLayout) this.rootView.findViewById(R.id.buy_external_info);

            for (int i = 0; i < n; ++i) {
                ExternalInfoList.ExternalInfoField field = this.externalInfo.getField(i);
                // Child i of buy_external_info is the row built for field i in
                // onProductLoaded, so both must stay in the same order.
                View fieldView = externalInfoLayout.getChildAt(i);
                TextView valueView = (TextView) fieldView.findViewById(R.id.value);
                // Only fields marked required are checked for empty text, so optional ones may
                // stay blank.
                if (field.required == true && valueView.getText().length() == 0) {
                    ToastUtil.show(this.getActivity(), "请填写" + field.name);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Writes one "key":"value" pair with no separator. Callers add the commas, braces and
     * brackets.
     */
    private void appendJsonPair(StringBuilder sbBuffer, String key, String value) {
        // Key and value are escaped and written between quotes.
        sbBuffer.append(String.format("\"%s\":\"%s\"", JsonUtil.escape(key), JsonUtil.escape(value)));
    }

    private void putBuyQty(JsonRequestBuilder json) {
        // Only the first purchase detail's buyQty is sent. This happens only when the product
        // needs a quantity and at least one detail exists.
        if (productInfo.needBuyQty() && orderInfo.purchaseDetails.length > 0) {
            json.add("buyqty", "" + orderInfo.purchaseDetails[0].buyQty);
        }
    }

    private void putExternalInfo(JsonRequestBuilder json) {
        // 外部要求的信息
        int n = this.externalInfo == null ? 0 : this.externalInfo.getCount();
        if (n == 0) {
            return;
        }

        LinearLayout externalInfoLayout = (LinearLayout) this.rootView.findViewById(R.id.buy_external_info);
        StringBuilder sbBuffer = new StringBuilder();
        sbBuffer.append('{');
        // Two fields with keys a and b and values 1 and 2 give {"a":"1","b":"2"}. A comma follows
        // every pair but the last, and each value is sent as a quoted string, even for int fields.
        for (int i = 0; i < n; ++i) {
            ExternalInfoList.ExternalInfoField field = this.externalInfo.getField(i);

            View fieldView = externalInfoLayout.getChildAt(i);
            TextView valueView = (TextView) fieldView.findViewById(R.id.value);
            this.appendJsonPair(sbBuffer, field.key, valueView.getText().toString());

            if (i != n - 1) {
                sbBuffer.append(',');
            }
        }
        sbBuffer.append('}');

        json.add("external_info", sbBuffer.toString());
    }

    private void putPids(JsonRequestBuilder json) {
        // Builds a JSON array with one object per purchase detail, holding pid, buy_qty, amount
        // and yufu_amount, all as quoted strings. An empty detail array yields [].
        StringBuilder sbBuffer = new StringBuilder();
        sbBuffer.append('[');
        boolean hasProb = false;
        for (int i = 0; i < orderInfo.purchaseDetails.length; ++i) {
            PurchaseDetails.PurchaseDetail detail = orderInfo.purchaseDetails[i];
            // A single detail with probability set is enough to add isprobability 1 after the
            // array.
            if (detail.probability == true) {
                hasProb = true;
            }
            sbBuffer.append('{');
            this.appendJsonPair(sbBuffer, "pid", detail.pid);
            sbBuffer.append(',');
            this.appendJsonPair(sbBuffer, "buy_qty", "" + detail.buyQty);
            sbBuffer.append(',');
            this.appendJsonPair(sbBuffer, "amount", PriceFormatter.format(detail.amount, false));
            sbBuffer.append(',');
            this.appendJsonPair(sbBuffer, "yufu_amount", PriceFormatter.format(detail.yufuAmount, false));
            sbBuffer.append('}');
            if (i != orderInfo.purchaseDetails.length - 1) {
                sbBuffer.append(',');
            }
        }
        sbBuffer.append(']');
        json.add("pids", sbBuffer.toString());
        if (hasProb) {
            json.add("isprobability", "1");
        }
    }

    @Override
    public void onProductLoaded(ExternalInfoList externalInfo) {
        // The list is stored before the null check, so a null result also clears any earlier list.
        // putExternalInfo and validateInput then skip external info.
        this.externalInfo = externalInfo;  // 需要保存!
        if (externalInfo == null) {
            return;
        }
        int n = externalInfo.getCount();
        LinearLayout externalInfoLayout = (LinearLayout) this.rootView.findViewById(R.id.buy_external_info);
        externalInfoLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());

        for (int i = 0; i < n; ++i) {
            ExternalInfoList.ExternalInfoField field = externalInfo.getField(i);
            // The row is inflated with no parent and attached by addView at the end of the loop.
            View fieldView = inflater.inflate(R.layout.dd_buy_external_info, null);
            TextView keyView = (TextView) fieldView.findViewById(R.id.key);
            SuperAutoComplete valueView = (SuperAutoComplete) fieldView.findViewById(R.id.value);
            keyView.setText(field.name + "：");

            // Fields of type int switch the input to numbers, and any other type keeps the default
            // input.
            if (field.type.equals("int")) {
                valueView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            }
            valueView.setHint(field.hint);
            // When options exist they become suggestions, and setSelectedIndex(0) preselects the
            // first one.
            if (field.options != null && field.options.size() > 0) {
                for (int oi = 0; oi < field.options.size(); ++oi) {
                    valueView.addItem(field.options.get(oi), null);
                }

                valueView.setSelectedIndex(0);
            }

            externalInfoLayout.addView(fieldView);
        }
    }

    @Override
    public void onRoleSelected(CharacterInfo character) {
        // A null role rebinds the player section without card info.
        OrderCardInfo cardInfo = character == null ? null : OrderCardInfo.from(character);
        PlayerInfoBinder.bind(this, rootView, productInfo, cardInfo);
        // The loading indicator is cleared and the fit check runs after the player info is rebound
        // for the chosen role.
        showLoading(false, true);
        this.checkProductFit();
    }
}
