package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An image with a small tip text over its top right corner.
 */
public class TipsTextView extends FrameLayout
{
	private final ImageView imageView;
	private final TextView tipsView;

	public TipsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tipsView = new TextView(context);
		addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	public void setTipsText(String text) {
		tipsView.setText(text);
	}

	public ImageView getImageView() {
		return imageView;
	}
}
