/*
 * Feeds a grid of icon-and-title cells from a list of GridItem, padding the count up to a full
 * last row when a column count is set. bindItem picks the icon source from iconKey: a named
 * drawable resource, an http URL, or a file under the item's local directory, with a placeholder
 * when none applies. Each cell holds two icon views, a normal one and a fixed-size one. In
 * fixed-size mode, placeholders and loader-fetched images go into the fixed-size view, which is
 * sized by one drawable size cached the first time cacheDrawableSize runs. That cached size is
 * shared by every cell for the rest of the adapter's life.
 */
package com.telralor.game.ui.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ui.TipsTextView;
import com.telralor.game.master.game.common.LocalPathUtil;
import com.telralor.game.util.ResourceUtil;
import com.telralor.game.worker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

	/**
	 * localDir and tipsText default to empty strings. iconKey may be a drawable name, an http URL
	 * or a local file name.
	 */
	public static class GridItem {
		public String title;
		public String iconKey;
        public String localDir = "";
        public String tipsText = "";

		private Object tag;

		public void setTag(Object tag) {
			this.tag = tag;
		}

		public Object getTag() {
			return this.tag;
		}
	}

    // 使用固定尺寸模式 - 当grid item为固定图片时, 所有的item尺寸一致
    private boolean fixedSizeMode = true;
    /**
     * -1 means no size is cached yet. The first measured drawable then fixes both values for good.
     */
    private int cachedWidth = -1, cachedHeight = -1;

	private Context context;
	private ArrayList<GridItem> items;
	private DisplayImageOptions imageOptions;

	public ImageGridAdapter(Context context, ArrayList<GridItem> items) {
		this.context = context;
		this.items = items;
		// RGB_565 decodes loaded bitmaps at 16 bits per pixel, without alpha.
		this.imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private int columns = 0;

	public void setColumns(int columns) {
		this.columns = columns;
	}

    public void setFixedSizeMode(boolean fixedSizeMode) {
        this.fixedSizeMode = fixedSizeMode;
    }

	@Override
	public int getCount() {
		int count = this.items.size();
		if (this.columns > 0) {
			// For example, 10 items in 4 columns give ((9 / 4) + 1) * 4 = 12 cells. With 0 items,
			// -1 / 4 truncates to 0, giving one blank row of 4.
			count = ((count - 1) / this.columns + 1) * this.columns;
		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		return getItemAt(index);
	}

	public GridItem getItemAt(int index) {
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
		if (view == null || getItemAt(index) == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			item = (ViewGroup) inflater.inflate(R.layout.gridview_item, null);
		} else {
			item = (ViewGroup) view;
		}

		GridItem gridItem = getItemAt(index);
		if (gridItem == null) {
			item.setBackgroundColor(Color.WHITE); // 空白格, 用白色填充
		} else {
			this.bindItem(item, gridItem);

			TextView textView = (TextView) item.findViewById(R.id.title);
			textView.setText(gridItem.title);
		}

		return item;
	}

    /**
     * 根据grid item的iconKey字段和是否远程来设置显示图标
     */
    private void bindItem(ViewGroup item, GridItem gridItem) {
        TipsTextView iconView = (TipsTextView)item.findViewById(R.id.icon);
        TipsTextView fixSizeIconView = (TipsTextView)item.findViewById(R.id.fix_size_icon);

        iconView.setTipsText(gridItem.tipsText);
        fixSizeIconView.setTipsText(gridItem.tipsText);

        int resId = -1;
        boolean useImageLoader = false;
        boolean showImage = false;
        String imagePath = "";

        // For a non-empty key, the lookup tries a drawable resource by name, then an http URL,
        // then a file under localDir. A null or empty key falls through to the placeholder.
        if (gridItem.iconKey != null && gridItem.iconKey.length() > 0) {
            resId = ResourceUtil.getIdentifier(this.context, "drawable", gridItem.iconKey);

            if (resId != -1) {
                showImage = true;
                useImageLoader = false;
            } else if (gridItem.iconKey.startsWith("http")) {
                imagePath = gridItem.iconKey;
                showImage = true;
                useImageLoader = true;
            } else {  // use local file
                imagePath = LocalPathUtil.getLocalPath(gridItem.localDir, gridItem.iconKey);
                File file = new File(imagePath);
                if (file.exists()) {
                    if (imagePath.startsWith("/")) {
                        imagePath = "file://" + imagePath;
                    }
                    showImage = true;
                    useImageLoader = true;
                } else {
                    // A missing file leaves showImage false, so the placeholder is shown.
                    showImage = false;
                    useImageLoader = true;
                }
            }
        }

        if (!showImage) {
            // In fixed-size mode, reassigning iconView sends the placeholder into the fixed-size
            // view. Otherwise the placeholder goes into the normal icon view.
            if (this.fixedSizeMode) {
                iconView.setVisibility(View.GONE);
                setIconVisible(fixSizeIconView, true);

                iconView = fixSizeIconView;
            } else {
                iconView.setVisibility(View.VISIBLE);
                setIconVisible(fixSizeIconView, false);
            }
            iconView.getImageView().setImageResource(R.drawable.pictures_no);
        } else {
            if (!useImageLoader) {
                iconView.getImageView().setImageResource(resId);
            } else {
                // Loaded images go into the fixed-size view in fixed-size mode and into the normal
                // view otherwise.
                ImageLoader.getInstance().displayImage(imagePath, this.fixedSizeMode ? fixSizeIconView.getImageView() : iconView.getImageView(), this.imageOptions);
            }

            if (this.fixedSizeMode) {
                if (useImageLoader) {
                    // For loaded images, the size of the ah_gold drawable is what gets cached and
                    // applied to the fixed-size view.
                    this.cacheDrawableSize(fixSizeIconView, R.drawable.ah_gold);

                    iconView.setVisibility(View.GONE);
                    setIconVisible(fixSizeIconView, true);
                } else {
                    // Resource icons are shown in the normal view, but their size is still cached
                    // when nothing is cached yet.
                    this.cacheDrawableSize(fixSizeIconView, resId);

                    iconView.setVisibility(View.VISIBLE);
                    setIconVisible(fixSizeIconView, false);
                }
            } else {
                iconView.setVisibility(View.VISIBLE);
                setIconVisible(fixSizeIconView, false);
            }
        }
    }

    /**
     * 缓存未知尺寸的drawable大小
     */
    private void cacheDrawableSize(TipsTextView iconView, int resId) {
        if (!this.fixedSizeMode) {
            return;
        }

        // Only the first call measures. Later calls keep that first size even for a different
        // resId, so whichever drawable is measured first sizes every fixed-size view.
        if (this.cachedWidth == -1) {
            Resources r = GameApp.getInstance().getResources();
            Drawable d = r.getDrawable(resId);

            this.cachedWidth = d.getIntrinsicWidth();
            this.cachedHeight = d.getIntrinsicHeight();
        }
    }

    private void setIconVisible(TipsTextView iconView, boolean visible) {
        // 设置缓存的尺寸
        if (this.fixedSizeMode && visible && this.cachedWidth != -1) {
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            // setLayoutParams runs only when the size differs, so a view that is already the right
            // size is not laid out again.
            if (lp.width != this.cachedWidth || lp.height != this.cachedHeight) {
                lp.width = this.cachedWidth;
                lp.height = this.cachedHeight;
                iconView.setLayoutParams(lp);
            }
        }
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
