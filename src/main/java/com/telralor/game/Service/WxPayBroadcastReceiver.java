package com.telralor.game.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telralor.game.master.pay.PayOrderInfo;
import com.telralor.game.ui.pay.PayGoodsFragment;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Hears the WeChat pay result that the WeChat pay assistant passes on by broadcast (extra
 * "errCode": WeChat's BaseResp.errCode) and hands it to the pay screen.
 */
public class WxPayBroadcastReceiver extends BroadcastReceiver
{
	private PayGoodsFragment payFragment;

	public void setPayFragment(PayGoodsFragment payFragment) {
		this.payFragment = payFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
		int result = errCode == BaseResp.ErrCode.ERR_OK ? PayOrderInfo.PAY_RESULT_SUCCESS
				: errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? PayOrderInfo.PAY_RESULT_CANCEL : PayOrderInfo.PAY_RESULT_FAIL;
		payFragment.onPayFinished(PayOrderInfo.PayType.EnPay_WxPay, result, "");
	}
}
