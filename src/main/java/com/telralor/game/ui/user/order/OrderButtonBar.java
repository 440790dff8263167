/*
 * Tracks how many of three layout buttons are shown and keeps the two gap views in step with them
 * as buttons are shown one at a time or hidden. The methods rely on shownCount matching the
 * buttons actually visible, so reset puts the bar back to zero before reuse.
 */
package com.telralor.game.ui.user.order;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telralor.game.worker.R;

/**
 * Shows up to three buttons, with gaps only between visible ones. Gap i is visible when i <
 * shownCount - 1: three buttons show both gaps, two show gap0, and one shows none. After
 * hideButton, gap i follows button i and is visible when that button and a later one are.
 */
public class OrderButtonBar {
	/**
	 * Number of buttons currently visible, from 0 to 3.
	 */
	int shownCount = 0;
	int[] buttonIds = {R.id.order_btn0, R.id.order_btn1, R.id.order_btn2};
	int[] gapIds = {R.id.btn_gap0, R.id.btn_gap1};
	
	
	void hideButton(LinearLayout lnLayout, int buttonId)
	{
		View v = lnLayout.findViewById(buttonId) ; 
		if ( v != null && v.getVisibility() != View.GONE)
		{
			v.setVisibility(View.GONE);
			// Clamped at 0, so hiding a button that shownCount never counted cannot make the count
			// negative.
			--shownCount;
			if(shownCount < 0)
			{
				shownCount = 0;
			}
			
			// seen counts the visible buttons up to index i. With buttons 0 and 2 visible
			// (shownCount 2), gap0 gets seen 1 < 2 and shows, while gap1 hides because button 1 is
			// gone.
			int seen = 0;
			for (int i=0; i<gapIds.length; ++i)
			{
				 View btn = lnLayout.findViewById(buttonIds[i]);
				 boolean shown = btn != null && btn.getVisibility() == View.VISIBLE;
				 seen += shown ? 1 : 0;
				 v = lnLayout.findViewById(gapIds[i]);
				 if (v != null)
				 {
					 if (shown && seen < shownCount)
					 {
						 v.setVisibility(View.VISIBLE);
					 }
					 else
					 {
						 v.setVisibility(View.GONE);
					 }
				 }
			}
		}
		
	}
	
	void showButton(LinearLayout lnLayout, String strText, View.OnClickListener onClick)
	{
		if (shownCount >= buttonIds.length)
		{
			return ;
		}
		
		// The first button of a fresh bind hides every button and gap, so views left visible by
		// the layout or by an earlier bind are not counted.
		if (shownCount == 0)
		{
			for(int i=0; i<buttonIds.length; ++i)
			{
				View v = lnLayout.findViewById(buttonIds[i]);
				if (v != null)
				{
					v.setVisibility(View.GONE);
				}
			}
			
			for (int i=0; i<gapIds.length; ++i)
			{
				View v = lnLayout.findViewById(gapIds[i]);
				if (v != null)
				{
					v.setVisibility(View.GONE);
				}
			}
			
		}
		
		
		Button btn = null;
		// Takes the first gone button in id order; a null onClick keeps any listener that button
		// already had.
		for(int i=0; i<buttonIds.length; ++i)
		{
			View v = lnLayout.findViewById(buttonIds[i]);
			if (v != null && v.getVisibility() == View.GONE)
			{
				btn = (Button) v;
				break;
			}
		}
		
		if (btn != null)
		{
			btn.setText(strText);
			btn.setVisibility(View.VISIBLE);
			if (onClick != null)
			{
				btn.setOnClickListener(onClick);
			}
			++shownCount;
			
			for (int i=0; i<gapIds.length; ++i)
			{
				View v = lnLayout.findViewById(gapIds[i]);
				if (v != null)
				{
					if (shownCount > 0  && i < shownCount -1 )
					{
						v.setVisibility(View.VISIBLE);
					}
					else
					{
						v.setVisibility(View.GONE);
					}
				}
			}
		}
		
	}
	
	/**
	 * Unlike the other methods this one does no null checks, so every button id and gap id must
	 * exist in lnLayout.
	 */
	public void reset(LinearLayout lnLayout)
	{
		shownCount = 0;
		for (int i = 0; i<buttonIds.length; ++i)
		{
			View btn = lnLayout.findViewById(buttonIds[i]);
			btn.setVisibility(View.GONE);
		}
		
		for (int i=0; i<gapIds.length; ++i)
		{
			View v = lnLayout.findViewById(gapIds[i]);
			v.setVisibility(View.GONE);
		}
	}
}
