/*
 * Lets a user pick a higher deposit tier from a list sent by the server and pay the extra amount
 * for it. loadLimitData fetches the current deposit, the current limit and the tier items.
 * parseLimitData stores these in fields that both updateViews and LimitAdapter read. LimitAdapter
 * lets at most one row be checked, tracked by selectedPosition, and only a row whose deposit
 * exceeds the current one can be chosen. The button runs applyJiedanLimit, which validates the
 * choice, registers a payment-result listener, then submits a payment order carrying the target
 * level; a successful payment leaves the screen.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.AppInfo;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.util.PriceFormatter;
import com.telralor.game.util.OrderSubmitter;
import com.telralor.game.master.pay.OrderParams;
import com.telralor.game.master.JiedanLimitItem;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.TipDialog;
import com.telralor.game.ui.main.DrawableHelper;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提升接单额度
 */
public class PromoteJiedanLimitFragment extends FragmentRoot {
    View rootView;

    ListView listView;

    LimitAdapter adapter;

    /**
     * Raw strings from the server. curDeposit is also compared with each item's deposit in
     * canSelect.
     */
    String curDeposit = "";
    String limitAmount = "";
    /**
     * Shared with LimitAdapter, which indexes it by list position. Only parseLimitData replaces
     * its contents.
     */
    ArrayList<JiedanLimitItem> items = new ArrayList<JiedanLimitItem>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promote_jiedan_limit_fgt, container, false);

        initTitleBar();

        bindViews();

        // Views are bound first so that updateViews can use them when the response arrives.
        loadLimitData();

        return rootView;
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

    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.jd_deposit_lv);
        adapter = new LimitAdapter();
        listView.setAdapter(adapter);


        rootView.findViewById(R.id.promote_worker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoteJiedanLimitFragment.this.applyJiedanLimit();
            }
        });

        TextView tvCurJiedanMaxAmountTip = (TextView) rootView.findViewById(R.id.cur_jd_max_amount_desc);
        DrawableHelper.setIcon(tvCurJiedanMaxAmountTip, R.drawable.help32);
        tvCurJiedanMaxAmountTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipDialog.show(getActivity(), rootView,
                        "", "此金额为接单的累计总金额", "");
            }
        });
    }

    private void loadLimitData() {
        // The loading indicator is hidden again in the callback, on both outcomes.
        showLoading(true, false);

        String url = ApiRequest.SERVER_URL + "/Worker/get_jiedan_limit_money";
        ApiRequest req = new ApiRequest(url, 1);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object passThroughParam, String text, JSONObject result, boolean bSuccessAPI) {
                showLoading(false, false);

                if (bSuccessAPI) {
                    parseLimitData(result);
                }

                // updateViews runs even when the call failed. It then shows whatever the fields
                // held before, which on the first load is empty strings and an empty list.
                updateViews();
            }

            @Override
            public boolean checkOwner() {
                return isAttached();
            }
        });
    }

    private void parseLimitData(JSONObject result) {
        // Clearing first makes a reload replace the list. If an element throws JSONException, the
        // items parsed before it remain, and curDeposit and limitAmount keep their new values.
        items.clear();

        try {
            curDeposit = JsonUtil.optString(result, "cur_jd_deposit");
            limitAmount = JsonUtil.optString(result, "cur_jd_limit_amount");

            // opt returns null for a missing key, which leaves the list empty instead of throwing.
            Object itemsObj = result.opt("items");
            if (itemsObj != null) {
                JSONArray itemsArr = (JSONArray) itemsObj;
                for (int i = 0, n = itemsArr.length(); i < n; ++i) {
                    JSONObject obj = (JSONObject) itemsArr.get(i);
                    JiedanLimitItem item = new JiedanLimitItem();
                    // Parsing each element is left to JiedanLimitItem; its fields are read back
                    // later through getField.
                    item.parse(obj);
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateViews() {
        TextView tvCurJiedanDeposit = (TextView) rootView.findViewById(R.id.cur_jd_deposit);
        tvCurJiedanDeposit.setText(PriceFormatter.formatString(curDeposit, false) + "");

        TextView tvCurJiedanMaxAmount = (TextView) rootView.findViewById(R.id.cur_jd_max_amount);
        // A limit of exactly "-1" from the server gets different text; any other string is
        // formatted as a price.
        if (!limitAmount.equals("-1")) {
            tvCurJiedanMaxAmount.setText(PriceFormatter.formatString(limitAmount, false) + "");
        } else {
            tvCurJiedanMaxAmount.setText("");
        }

        // Redraws the rows from the refreshed items.
        adapter.notifyDataSetChanged();
    }

    private void applyJiedanLimit() {
        {
            // The checks run in order and each failure stops with a toast. No listener is
            // registered and no order is submitted unless every check passes.
            if (!GameApp.getInstance(null).getUserInfo().isJiedanOpened()) {
                ToastUtil.show(getActivity(), "您还未开通接单功能");
                return;
            }
        }

        int pos = adapter.getSelectedPosition();
        if (pos == -1) {
            ToastUtil.show(getActivity(), "");
            return;
        }

        JiedanLimitItem item = null;
        // selectedPosition is not reset by a reload, so this bounds check covers a selection left
        // over after a reload that shortened items.
        if (pos < items.size()) {
            item = items.get(pos);
        }
        if (item == null) {
            ToastUtil.show(getActivity(), "");
            return;
        }

        final String targetLevel = item.getField("jd_level", "");
        if (targetLevel.length() == 0) {
            ToastUtil.show(getActivity(), "");
            return;
        }

        String appendMoneyString = item.getField("need_append_money", "");
        // The guard uses the integer parse of need_append_money, while the amount below uses the
        // float parse of the same string. The value must parse to a positive integer to get
        // through.
        if (PriceFormatter.parseInt(appendMoneyString) <= 0) {
            ToastUtil.show(getActivity(), "");
            return;
        }

        float appendMoney = PriceFormatter.parse(appendMoneyString);

        // The listener acts only on AppInfo.REQUEST_CODE_PAY. On that result it unregisters
        // itself, and if the result is RESULT_OK it toasts and goes back. It returns false every
        // time.
        ActivityResultListener payResultListener = new ActivityResultListener() {
            @Override
            public boolean onResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == AppInfo.REQUEST_CODE_PAY) {
                    setActivityResultListener(null);
                    if (resultCode == Activity.RESULT_OK) {
                        ToastUtil.show(getActivity(), "");
                        getActivity().onBackPressed();
                    }
                }
                return false;
            }
        };

        // Registered before the order is submitted, so the result of the payment screen can reach
        // it.
        setActivityResultListener(payResultListener);

        OrderParams payParams = new OrderParams();
        payParams.payType = OrderParams.TYPE_JIEDAN_LIMIT;
        payParams.amount = appendMoney;
        payParams.remark = "";

        NamePairsList formParams = new NamePairsList();
        // The chosen tier's jd_level is sent as the target_jd_level form field along with the
        // payment order.
        formParams.add("target_jd_level", targetLevel);

        OrderSubmitter.submit(getActivity(), this, payParams, formParams, true);
    }

    private class LimitAdapter extends BaseAdapter {
        /**
         * -1 means no row is checked. Any other value is the index of the single checked row.
         */
        int selectedPosition = -1;

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set in bindItemView, so it matches the row's
                // current binding after views are recycled.
                int pos = (Integer)v.getTag();
                // A tap on a row that canSelect rejects does nothing.
                if (!LimitAdapter.this.canSelect(pos, null)) {
                    return ;
                }

                CheckBox cb = (CheckBox)v.findViewById(R.id.dd_item_cb);
                // Toggles the row: tapping the checked row unchecks it, and tapping another row
                // checks it.
                LimitAdapter.this.setItemChecked(pos, cb, !LimitAdapter.this.isSelected(pos));
            }
        };

        public LimitAdapter() {
            super();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private boolean isSelected(int position) {
            return selectedPosition == position;
        }

        /**
         * Example: with curDeposit 500, an item deposit of 1000 is selectable, while 300, 500 or 0
         * are not. A caller that already has the item can pass it to skip the lookup.
         */
        private boolean canSelect(int pos, JiedanLimitItem item) {
            if (item == null) item = items.get(pos);
            int itemDeposit = PriceFormatter.parseInt(item.getField("jd_deposit", ""));
            int curDepo = PriceFormatter.parseInt(curDeposit);
            if (itemDeposit > 0 && curDepo < itemDeposit) {
                return true;
            }
            return false;
        }

        private void setItemChecked(int pos, CheckBox cb, boolean checked) {
            cb.setChecked(checked);
            // Example: with row 2 checked, checking row 4 sets selectedPosition to 4 and
            // refreshes, so row 2 is rebound unchecked. Unchecking row 4 then sets it to -1 and
            // needs no refresh, because only that row's box changed and cb already shows it.
            boolean needFresh = false;
            if (!checked) {
                if (selectedPosition == pos) {
                    selectedPosition = -1;
                }
            } else {
                if (selectedPosition != pos) {
                    needFresh = true;
                }
                selectedPosition = pos;
            }

            if (needFresh) {
                notifyDataSetChanged();
            }
        }

        private void bindItemView(View itemView, int pos) {
            // The tag lets the shared click listener find this row's position.
            itemView.setTag(pos);

            View itemDetailContainer = itemView.findViewById(R.id.item_content_container);
            // The detail area of this row layout is always hidden here.
            itemDetailContainer.setVisibility(View.GONE);

            TextView itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            JiedanLimitItem item = items.get(pos);
            String itemDepositText = PriceFormatter.formatString(item.getField("jd_deposit", ""), false);
            String itemAmountText = PriceFormatter.formatString(item.getField("jd_max_amount", ""), false);
            String title;
            // When the formatted max amount is exactly "-1", a different title format is used that
            // shows only the deposit.
            if (!itemAmountText.equals("-1")) {
                title = String.format("", itemDepositText, itemAmountText);
            } else {
                title = String.format("%s元押金, 可接单总金额不限", itemDepositText);
            }
            // A row whose extra payment parses to zero or less gets a suffix added to its title.
            if (PriceFormatter.parseInt(item.getField("need_append_money", "")) <= 0) {
                title += "";
            }
            itemTitle.setText(title);

            CheckBox cb = (CheckBox) itemView.findViewById(R.id.dd_item_cb);
            // The checked and enabled states are set on every bind, because a recycled view
            // carries the previous row's state.
            cb.setChecked(isSelected(pos));

            if (!canSelect(pos, item)) {
                itemView.setEnabled(false);
                cb.setEnabled(false);
                itemTitle.setTextColor(Color.GRAY);
            } else {
                itemView.setEnabled(true);
                cb.setEnabled(true);
                itemTitle.setTextColor(Color.BLACK);
            }

            itemView.setOnClickListener(itemClickListener);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused; a new one is inflated only when none is offered.
            if (convertView == null) {
                convertView = createItemView(position);
            }
            bindItemView(convertView, position);
            return convertView;
        }

        private View createItemView(int pos) {
            // Inflated with a null parent, so the layout params of the row's root in XML are not
            // applied.
            return LayoutInflater.from(rootView.getContext())
                    .inflate(R.layout.advancedlist_oneitem, null);
        }
    }
}
