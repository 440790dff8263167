package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap asks the listener to turn it on or off (the listener sets the state);
 * with no listener it turns itself.
 */
public class SwitchView extends View
{
	public static final int STATE_SWITCH_OFF = 1;
	public static final int STATE_SWITCH_ON = 4;

	public interface OnStateChangedListener
	{
		void onStateOn(View view);

		void onStateOff(View view);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int state = STATE_SWITCH_OFF;
	private OnStateChangedListener listener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = state != STATE_SWITCH_ON;
				if (listener == null) {
					setState(on);
				} else if (on) {
					listener.onStateOn(SwitchView.this);
				} else {
					listener.onStateOff(SwitchView.this);
				}
			}
		});
	}

	public int getState() {
		return state;
	}

	public void setState(boolean on) {
		state = on ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
		invalidate();
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		paint.setColor(state == STATE_SWITCH_ON ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(state == STATE_SWITCH_ON ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}
}
