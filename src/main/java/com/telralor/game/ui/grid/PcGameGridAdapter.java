/*
 * Feeds a grid of cells, each with an icon, a title and a colored subtitle, from a list of
 * PcGameItem. When a column count is set, the count is padded up to fill the last row. Padding
 * positions have no item and are drawn as white blank cells. PictureLoader loads icons from each
 * item's URL, and a scale type is applied only when the three-argument constructor was given one.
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

public class PcGameGridAdapter extends BaseAdapter {

    /**
     * Callers can attach any object through tag and read it back, and the adapter itself never
     * reads it.
     */
    public static class PcGameItem {
        public String iconUrl;
        public String title;
        public String subtitle;
        /**
         * Boxed so that null can mean no color, in which case getView uses Color.BLUE for the
         * subtitle.
         */
        public Integer textColor;

        private Object tag;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return this.tag;
        }
    }


	private Context context;
	private ArrayList<PcGameItem> items;
    /**
     * Null unless the three-argument constructor sets it. While it is null, bindItem leaves the
     * icon's scale type from the layout.
     */
    ScaleType scaleType = null;

	public PcGameGridAdapter(Context context, ArrayList<PcGameItem> items) {
		this.context = context;
		this.items = items;
	}

    public PcGameGridAdapter(Context context, ArrayList<PcGameItem> items, ScaleType scaleType) {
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
            // For example, 5 items in 2 columns give ((4 / 2) + 1) * 2 = 6 cells, one of them
            // blank. With 0 items, -1 / 2 truncates to 0, giving one blank row of 2.
            count = ((count - 1) / this.columns + 1) * this.columns;
        }
		return count;
	}

	@Override
	public Object getItem(int index) {
		return getPcGameItem(index);
	}
	
	public PcGameItem getPcGameItem(int index) {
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
        if (view == null || getPcGameItem(index) == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            item = (ViewGroup) inflater.inflate(R.layout.pcgame_gridview_item, null);
        } else {
            item = (ViewGroup) view;
        }
        
        PcGameItem gridItem = getPcGameItem(index);
        if (gridItem == null) {
            item.setBackgroundColor(Color.WHITE); // 空白格, 用白色填充
        } else {
            this.bindItem(item, gridItem);
            
            TextView textView = (TextView) item.findViewById(R.id.title);
            textView.setText(gridItem.title);
            
            TextView subtitleView =  (TextView) item.findViewById(R.id.subtitle);
            subtitleView.setText(gridItem.subtitle);
            // Every bind sets a subtitle color, so a reused cell never keeps the previous item's
            // color.
            if (gridItem.textColor != null) {
                subtitleView.setTextColor(gridItem.textColor.intValue());
            } else {
                subtitleView.setTextColor(Color.BLUE);
            }
        }
		return item;
	}

	private void bindItem(ViewGroup item, PcGameItem gridItem) {
		ImageView iconView = (ImageView) item.findViewById(R.id.pcgame_icon);
        if (this.scaleType != null) {
            iconView.setScaleType(this.scaleType);
        }
		PictureLoader.load(gridItem.iconUrl, iconView);
	}
}
