/*
 * Feeds a grid of icon-and-title cells from a list of AuctionItem. When a column count is set, the
 * count is padded up to fill the last row. Padding positions have no item: getAuctionItem returns
 * null for them, and getView shows a white blank cell. PictureLoader loads each icon from the
 * item's URL, using the scale type given to the constructor.
 */
package com.telralor.game.ui.grid;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.telralor.game.PictureLoader;
import com.telralor.game.worker.R;

import java.util.ArrayList;

public class AuctionGridAdapter extends BaseAdapter {

    /**
     * Callers can attach any object through tag and read it back, and the adapter itself never
     * reads it.
     */
    public static class AuctionItem {
        public String iconUrl;
        public String title;
        private Object tag;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return this.tag;
        }
    }

	private Context context;
	private ArrayList<AuctionItem> items;
    /**
     * The constructor always replaces this default with the value it receives.
     */
    ScaleType scaleType = ScaleType.CENTER_INSIDE;
	
	public AuctionGridAdapter(Context context, ArrayList<AuctionItem> items, ScaleType scaleType) {
		this.context = context;
		this.items = items;
		this.scaleType = scaleType;
	}

    private int columns = 0;
    /**
     * Zero or less turns padding off.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }
	
	@Override
	public int getCount() {
        int count = this.items.size();
        if (this.columns > 0) {
            // For example, 7 items in 3 columns give ((6 / 3) + 1) * 3 = 9 cells, two of them
            // blank. With 0 items, Java's integer division makes -1 / 3 equal 0, so one blank row
            // of 3 appears.
            count = ((count - 1) / this.columns + 1) * this.columns;
        }
		return count;
	}

	@Override
	public Object getItem(int index) {
		return getAuctionItem(index);
	}
	
	public AuctionItem getAuctionItem(int index) {
        // Indices at or past the real item count are padding cells and return null.
        if (index >= this.items.size()) {
            return null;
        }
		return this.items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
        ViewGroup item = null;
        
        // A padding cell, or a call with no view to reuse, always gets a freshly inflated cell, so
        // a blank slot never shows a recycled cell's content.
        if (view == null || getAuctionItem(index) == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            item = (ViewGroup) inflater.inflate(R.layout.auction_gridview_item, null);
        } else {
            item = (ViewGroup) view;
        }
        
        AuctionItem gridItem = getAuctionItem(index);
        if (gridItem == null) {
            item.setBackgroundColor(Color.WHITE); // 空白格, 用白色填充
        } else {
            this.bindItem(item, gridItem);
            
            TextView textView = (TextView) item.findViewById(R.id.title);
            textView.setText(gridItem.title);
        }
		return item;
	}

	private void bindItem(ViewGroup item, AuctionItem gridItem) {
		ImageView iconView = (ImageView) item.findViewById(R.id.pcgame_icon);
        iconView.setScaleType(this.scaleType);
		PictureLoader.load(gridItem.iconUrl, iconView);
	}
}
