/*
 * Fills a page's promise and requirement sections from either an order or a product notice,
 * showing each section only when its text is non-empty.
 */
package com.telralor.game.ui.user.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.master.notice.NoticeInfo;
import com.telralor.game.worker.R;

public class OrderNoticeBinder {
	
	/**
	 * Both fields must be non-null. An empty string leaves that section at whatever visibility the
	 * layout already has, since nothing here hides it.
	 */
	public static void bindOrderNotice(View pageView, OrderDetail orderDetail) {
		// 交易须知
		if (orderDetail.promise.length() > 0) {
			LinearLayout layout_note = (LinearLayout) pageView.findViewById(R.id.order_promise_ll);
			layout_note.setVisibility(View.VISIBLE);

			TextView text_note = (TextView) layout_note.findViewById(R.id.order_promise_tv);
			text_note.setText(orderDetail.promise);
		}

		if (orderDetail.requirement.length() > 0) {
			LinearLayout layout_note = (LinearLayout) pageView.findViewById(R.id.order_require_ll);
			layout_note.setVisibility(View.VISIBLE);

			TextView text_note = (TextView) layout_note.findViewById(R.id.order_require_tv);
			text_note.setText(orderDetail.requirement);
		}
	}
	

	/**
	 * Uses the same view ids and rules as bindOrderNotice but reads from a NoticeInfo, so both
	 * methods write into the same views.
	 */
	public static void bindProductNotice(View pageView, NoticeInfo noticeInfo) {
		// 交易须知
		if (noticeInfo.promise.length() > 0) {
			LinearLayout layout_note = (LinearLayout) pageView.findViewById(R.id.order_promise_ll);
			layout_note.setVisibility(View.VISIBLE);

			TextView text_note = (TextView) layout_note.findViewById(R.id.order_promise_tv);
			text_note.setText(noticeInfo.promise);
		}

		if (noticeInfo.requirement.length() > 0) {
			LinearLayout layout_note = (LinearLayout) pageView.findViewById(R.id.order_require_ll);
			layout_note.setVisibility(View.VISIBLE);

			TextView text_note = (TextView) layout_note.findViewById(R.id.order_require_tv);
			text_note.setText(noticeInfo.requirement);
		}
	}
}
