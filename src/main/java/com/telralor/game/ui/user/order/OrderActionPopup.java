/*
 * Builds and shows a drop-down menu of order actions under an anchor view, and decides which
 * action titles a given order offers. Callers pass the list from buildBuyerActions or
 * buildSellerActions to show, which wraps each title in a one-key row for the list adapter and
 * opens the popup under the anchor. A row click hands the title and its index to the listener and
 * closes the popup. The action constants are both the displayed text and the values the listener
 * receives, so a listener can match the title against them.
 */
package com.telralor.game.ui.user.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.telralor.game.GameApp;
import com.telralor.game.master.product.info.ProductInfo;
import com.telralor.game.master.user.UserInfo;
import com.telralor.game.worker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Popup menu for order buyer/seller action buttons (message, deliver, refund, etc.)
public class OrderActionPopup  extends PopupWindow{
	
	public static final String MSG_TO_BUYER = "给买家留言";
	public static final String DELIVER_TO_OTHER = "外派给他人";
	public static final String CANCEL_DELIVER = "取消外派";
	public static final String BUYER_DISCOUNT = "给买家优惠";
	public static final String REFUND = "退单";
	public static final String MSG_TO_SELLER = "给卖家留言";
	public static final  String DELETE_ORDER = "删除订单";
	public static final String REWARD = "打赏";
			
	private View contentView;
	Activity activity;
	
	public List<String> items;
	
	public static interface OnActionSelectedListener
	{
		/**
		 * position is the row index, which equals the index in the list given to show because rows
		 * are built in the same order.
		 */
		void onActionSelected(String title, int position);
	}
	
	public static void show(Activity activity, View  anchorView, List<String> items, 
			final OnActionSelectedListener listener)
	{
		// Each row maps the key "title" to one entry; the adapter binds only that key to the item
		// text view, so any other key would not be shown.
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		for(int i=0; i<items.size(); ++i)
		{
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("title", items.get(i));
			listData.add(row);
		}
		
		OrderActionPopup popup = new OrderActionPopup(activity,  listData, listener);
		popup.showAsDropDown(anchorView);
	}
	
	@SuppressLint("NewApi")
	public OrderActionPopup(Activity activity,
			final List<Map<String, Object>> data,
			final OnActionSelectedListener listener) {
		super(activity);
		
		// 加载菜单布局
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.order_menu_fgt, null);

		// 设置列表项的点击事件
		ListView listView = (ListView) contentView
				.findViewById(R.id.right_menu_list);

		SimpleAdapter adapter = new SimpleAdapter(activity, data,
				R.layout.right_menu_list_item, new String[] { "title" },
				new int[] { R.id.tv_item });
		listView.setAdapter(adapter);

		// With a null listener a click does nothing and the popup stays open.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null)
				{
					String itemText = data.get(position).get("title").toString();
					listener.onActionSelected(itemText, position);
					dismiss();
				}
			}
		});
		
		int screenHeight =  activity.getWindowManager().getDefaultDisplay()
				.getHeight(); // 获取屏幕高度
		// A 1080 px wide display gives a popup 1080 / 2 + 50 = 590 px wide.
		int screenWidth =  activity.getWindowManager().getDefaultDisplay()
				.getWidth(); // 获取屏幕宽度

		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(screenWidth / 2 + 50);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体背景透明
		this.setBackgroundDrawable(new ColorDrawable(0));
		
		// 点击弹窗以外区域时关闭弹窗
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// A touch on the content view that ends above the top of pop_layout counts as
				// outside the menu: with pop_layout's top at 40, a release at y = 10 dismisses.
				// Returning true consumes every touch this listener receives.
				int popupTop = contentView.findViewById(R.id.pop_layout)
						.getTop(); // 弹窗位置

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {// ※※点击弹窗以外区域消失
					if (y < popupTop)
						dismiss();
				}
				return true;
			}
		});
	}
	
	
	/**
	 * Items come out in a fixed order: MSG_TO_BUYER, then DELIVER_TO_OTHER or CANCEL_DELIVER, then
	 * REFUND, and the list may be empty. subcontractor must be non-null when the delivery branch
	 * reaches it, and userAccount must be non-null when orderIdentify is not 3.
	 */
	public static List<String> buildBuyerActions(String userAccount, OrderDetail orderDetail)
	{
		List<String> items = new ArrayList<String>();
		boolean bCanDeliverToOther = false;
		boolean bCanCancelDeliver = false;
		
		if (orderDetail.orderState != 3)
		{
			// Together with the state check, the message entry is left out only for state 3, or
			// for a personal-deal subcontract with deliverStatus 2 and deliverIdentity 1.
			if (orderDetail.identity != OrderDetail.OrderIdentity.EnIdentity_Subcontract_Personal_Deal 
					|| orderDetail.deliverStatus != 2  
					|| orderDetail.deliverIdentity != 1)
			{
				items.add(MSG_TO_BUYER);
			}
		}
		
		// Delivery options need state 1, partTime other than 1 and a DD sale; a state-2 order, for
		// example, never gets either.
		if (orderDetail.orderState == 1
				&& orderDetail.partTime != 1 
				&& orderDetail.saleType == ProductInfo.SaleType.SaleType_DD)
		{
			UserInfo info = GameApp.getUserManager(null).getUserInfo();
			if (info != null && info.subcontractEnabled == true)
			{   
				// The if/else makes DELIVER_TO_OTHER and CANCEL_DELIVER mutually exclusive: owners
				// in the normal or refused state may hand off, and other non-personal-deal
				// identities with a subcontractor set may cancel.
				if (orderDetail.identity == OrderDetail.OrderIdentity.EnIdentity_Owner_Normal 
						|| orderDetail.identity == OrderDetail.OrderIdentity.EnIdentity_Owner_Subcontract_Refuse)
				{
					bCanDeliverToOther = true;
				}
				else if (orderDetail.identity != OrderDetail.OrderIdentity.EnIdentity_Subcontract_Personal_Deal && orderDetail.subcontractor.length() > 0)
				{
					bCanCancelDeliver = true;
				}
			}
			
			if (orderDetail.orderIdentify != 3)
			{
				// This runs after the flag is set, so it clears the flag for the owner's own API
				// orders even when subcontracting is enabled; it does not touch bCanCancelDeliver.
				if (userAccount.equals(orderDetail.ownerAccount) && orderDetail.isApiOrder())
				{ // 是接口单
					bCanDeliverToOther = false;
				}
				if (orderDetail.subcontractor.length() > 0)
				{ // 有外派处理
					
				}
			}
		}
		
		if (bCanDeliverToOther)
		{
			items.add(DELIVER_TO_OTHER);
		}
		if (bCanCancelDeliver)
		{
			items.add(CANCEL_DELIVER);
		}
		
		if (orderDetail.identity != OrderDetail.OrderIdentity.EnIdentity_Subcontract_Personal_Deal)
		{
			if (orderDetail.orderState == 1)
			{
			}

			// Refund appears for every non-personal-deal order except in states 99, 100 and 3.
			if (orderDetail.orderState != 99 
					&& orderDetail.orderState != 100
					&& orderDetail.orderState != 3
					)
			{
				items.add(REFUND);
			}
		}
		
		return items;
	}
	
	/**
	 * State 0 yields only DELETE_ORDER; any other state yields REWARD, plus MSG_TO_SELLER unless
	 * the state is 3, so state 3 gives just REWARD.
	 */
	public static List<String> buildSellerActions(OrderDetail orderDetail)
	{
		List<String> items = new ArrayList<String>();
		if (orderDetail.orderState == 0)
		{
			items.add(DELETE_ORDER);
		}
		else
		{
			items.add(REWARD);
			if (orderDetail.orderState != 3)
			{
				items.add(MSG_TO_SELLER);
			}
		}
	
		return items;
	}
	
}
