/*
 * Shows the screen a worker reaches from the 1v1 service entry. It lists the service contacts
 * fetched from the server in a dropdown, takes the user's own QQ or WeChat number depending on the
 * service type, and posts both with the order number. onCreateContentView sets up the toolbar,
 * then the views, then loads the contacts, in that order. setOrderNo and setServiceType must be
 * called before the view is created, because initViews reads both fields at once. Picking a
 * dropdown entry sets the contact that is submitted and the text a long press copies, and a
 * successful submit replaces this screen with the seller order screen.
 */
package com.telralor.game.ui.main.help;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.user.seller.SellerOrderActivity;
import com.telralor.game.worker.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 说明：1v1服务点击后 卖家详情页面
 */

public class OneToOneServiceFragment extends FragmentRoot implements View.OnLongClickListener {

    public static String fragmentKey = "OneToOneServiceFragment_Key";

    private View rootView;

    private SuperAutoComplete weixinQQInput;
    private EditText weixinInput, qqInput;
    /**
     * Display strings for the dropdown, filled in the same order as kefuValues, so one dropdown
     * position indexes both lists.
     */
    private ArrayList<String> kefuWeixinList = new ArrayList<>();
    /**
     * Raw contact values read back by dropdown position: index 0 is the QQ contact and index 1 the
     * WeChat contact, as loadKefuContacts adds them.
     */
    private ArrayList<String> kefuValues = new ArrayList<>();
    private TextView orderNoView;

    private int pageType = 0;
    /**
     * Contact chosen in the dropdown and sent as kefu_im; it stays unset until the user picks an
     * entry.
     */
    private String kefuIm;
    private String orderNo;
    private String serviceType;
    /**
     * Text copied on a long press of the dropdown; it is set together with kefuIm on each pick.
     */
    private String weixinQQCopyText;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_one_to_one, container, false);

        // Order matters: initViews creates the dropdown before loadKefuContacts starts the request
        // whose callback fills it.
        initToolbar();
        initViews();
        loadKefuContacts();
        return rootView;
    }

    private void initViews() {
        orderNoView = (TextView) rootView.findViewById(R.id.tv_orderNo);
        orderNoView.setOnLongClickListener(this);
        // Shows the order number given through setOrderNo; this is also the text copied when the
        // view is long-pressed.
        orderNoView.setText(orderNo);
        LinearLayout weixinLayout = (LinearLayout) rootView.findViewById(R.id.ll_weiXin);
        LinearLayout qqLayout = (LinearLayout) rootView.findViewById(R.id.ll_QQ);

        weixinInput = (EditText) rootView.findViewById(R.id.tv_weixin);
        qqInput = (EditText) rootView.findViewById(R.id.tv_qq);
        // A service type containing "QQ" shows only the QQ input; the other branch shows only the
        // WeChat input.
        if (serviceType.contains("QQ")) {
            weixinLayout.setVisibility(View.GONE);
            qqLayout.setVisibility(View.VISIBLE);
        } else if (serviceType.contains("")) {//微信
            weixinLayout.setVisibility(View.VISIBLE);
            qqLayout.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信号
                String weixinNum = weixinInput.getText().toString();
                //qq号
                String qqNum = qqInput.getText().toString();
                // Branches the same way as the layout toggle above, so only the visible input is
                // read; an empty entry shows a toast and sends nothing.
                if (serviceType.contains("QQ")) {
                    if (qqNum.isEmpty()) {
                        ToastUtil.show(getActivity(), "请输入您的QQ号");
                    } else {
                        submitSellerContact("" + qqNum);
                    }
                } else if (serviceType.contains("")) {
                    if (weixinNum.isEmpty()) {
                        ToastUtil.show(getActivity(), "请输入您的微信号");
                    } else {
                        submitSellerContact("" + weixinNum);
                    }
                }
            }
        });

        this.weixinQQInput = (SuperAutoComplete) rootView.findViewById(R.id.sac_weiXinQQ);
        this.weixinQQInput.setOnLongClickListener(this);
        this.weixinQQInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into kefuValues, so picking the second entry sets
                // kefuIm to the WeChat contact.
                kefuIm = kefuValues.get(position);
                weixinQQCopyText = kefuIm;
            }
        });

        this.weixinQQInput.setShowAllListAlways(true);
        // The dropdown text starts as the service type; the list entries arrive later, when
        // loadKefuContacts calls setItems.
        this.weixinQQInput.setText(serviceType);
        this.weixinQQInput.refresh();
    }

    /**
     * 提交卖家信息
     */
    private void submitSellerContact(String sellerImValue) {
        // Posts the chosen service contact (kefu_im), the user's own number (seller_im) and the
        // order number.
        String url = String.format("%s/order/add_seller_worker_qq_wx", ApiRequest.SERVER_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("kefu_im", this.kefuIm);
        request.addParam("seller_im", sellerImValue);
        request.addParam("orderno", this.orderNo);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isCanceled() {
                return OneToOneServiceFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object clientData, String text, JSONObject responseJson, boolean succ) {
                // On success opens SellerOrderActivity with pagetype and Seller_Identify_Key both
                // set to 1, then finishes the host activity so back does not return here.
                if (succ) {
                    // 成功
                    Intent intent = new Intent(getActivity(), SellerOrderActivity.class);
                    intent.putExtra("pagetype", 1);
                    intent.putExtra("Seller_Identify_Key", 1);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // On failure shows the message ApiRequest extracts from the response, or the
                    // given default when it finds none.
                    String content = ApiRequest.getErrorMessage(responseJson, text, "");
                    ToastUtil.show(getContext(), content);
                }
            }
        });
    }

    private void loadKefuContacts() {
        // Both lists are cleared first, so a repeated load does not append a second QQ/WeChat pair
        // and shift the positions.
        kefuWeixinList.clear();
        kefuValues.clear();
        String url = String.format("%s/order/order_kefu", ApiRequest.SERVER_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isCanceled() {
                return OneToOneServiceFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object clientData, String text, JSONObject responseJson, boolean succ) {
                if (succ) {
                    String kefuQq = JsonUtil.getString(responseJson, "kefu_qq");
                    String kefuWeixin = JsonUtil.getString(responseJson, "kefu_weixin");

                    // QQ is added before WeChat in both lists; the item click handler relies on
                    // this shared order.
                    kefuValues.add(kefuQq);
                    kefuValues.add(kefuWeixin);

                    kefuWeixinList.add("" + kefuQq);
                    kefuWeixinList.add("" + kefuWeixin);

                    // Pushes the entries only when the dropdown field is set; initViews sets it
                    // before this request is sent.
                    if (weixinQQInput != null) {
                        weixinQQInput.setItems(kefuWeixinList, null);
                    }
                } else {
                    String content = ApiRequest.getErrorMessage(responseJson, text, "");
                    ToastUtil.show(getContext(), content);
                }
            }
        });
    }

    private void initToolbar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        // The back button finishes the host activity.
        titleBar.setBackButton(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    /**
     * A call after view creation changes the order number that is submitted but not the one
     * displayed, since initViews copies it into the view only once.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public boolean onLongClick(View v) {
        // The dropdown copies the picked contact and the order view copies its displayed text;
        // other views copy nothing.
        switch (v.getId()) {
            case R.id.sac_weiXinQQ:
                copyToClipboard(this.weixinQQCopyText);
                break;
            case R.id.tv_orderNo:
                copyToClipboard(orderNoView.getText().toString());
                break;
        }

        // Returning true consumes the long press for every view, including views that match no
        // case.
        return true;
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipBoard =
                (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        clipBoard.setText(text);
        ToastUtil.show(getActivity(), "已复制到剪切板");
    }

    /**
     * Read by initViews and the next button to choose between the QQ and WeChat inputs, so it must
     * be set before the view is created.
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
