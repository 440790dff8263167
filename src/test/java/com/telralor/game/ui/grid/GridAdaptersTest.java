/*
 * Tests for the auction, PC game and image grid adapters on a plain activity, with no backend.
 * Each adapter pads its count up to a whole number of rows: the padding cells have a null item and
 * a white background, as assertBlankLast checks. Each test binds real items and checks the text,
 * colour and icon a cell shows. The last test passes a used cell as the convert view for a padding
 * position and checks that nothing of the earlier item is left in it.
 */
package com.telralor.game.ui.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ui.TipsTextView;
import com.telralor.game.worker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GridAdaptersTest
{
	/**
	 * JUnit builds a new test instance for every test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	/** The last cell of the padded grid is a white blank. */
	private static void assertBlankLast(BaseAdapter adapter, int count) {
		// The count includes the padding, so it is the next multiple of the column count.
		assertEquals(count, adapter.getCount());
		assertNull(adapter.getItem(count - 1));
		View blank = adapter.getView(count - 1, null, null);
		// The cast fails unless the blank's background is a plain colour drawable.
		assertEquals(Color.WHITE, ((ColorDrawable) blank.getBackground()).getColor());
	}

	@Test
	public void auctionGridPadsRowsAndBindsTitles() {
		ArrayList<AuctionGridAdapter.AuctionItem> items = new ArrayList<AuctionGridAdapter.AuctionItem>();
		for (String title : new String[] {"金币", "装备", "坐骑"}) {
			AuctionGridAdapter.AuctionItem item = new AuctionGridAdapter.AuctionItem();
			item.title = title;
			items.add(item);
		}
		AuctionGridAdapter adapter = new AuctionGridAdapter(activity, items, ScaleType.FIT_XY);
		// 3 items in 2 columns fill 2 rows, giving 4 cells with the last one blank.
		adapter.setColumns(2);
		assertBlankLast(adapter, 4);
		View cell = adapter.getView(2, null, null);
		assertEquals("坐骑", text(cell, R.id.title));
		assertEquals(ScaleType.FIT_XY, ((android.widget.ImageView) cell.findViewById(R.id.pcgame_icon)).getScaleType());
	}

	@Test
	public void pcGameGridPadsRowsAndColoursSubtitles() {
		ArrayList<PcGameGridAdapter.PcGameItem> items = new ArrayList<PcGameGridAdapter.PcGameItem>();
		// One item with no colour and one with red, to check the default and the set colour.
		for (Integer colour : new Integer[] {null, Color.RED}) {
			PcGameGridAdapter.PcGameItem item = new PcGameGridAdapter.PcGameItem();
			item.title = "魔兽";
			item.subtitle = "点卡";
			item.textColor = colour;
			items.add(item);
		}
		PcGameGridAdapter adapter = new PcGameGridAdapter(activity, items);
		// 2 items in 3 columns give one row of 3 cells.
		adapter.setColumns(3);
		assertBlankLast(adapter, 3);
		View cell = adapter.getView(0, null, null);
		assertEquals("魔兽 点卡", text(cell, R.id.title) + " " + text(cell, R.id.subtitle));
		// An item without a colour gets a blue subtitle.
		assertEquals(Color.BLUE, ((TextView) cell.findViewById(R.id.subtitle)).getCurrentTextColor());
		// The first cell is reused as the convert view, so red here shows that each item's own
		// colour replaces the earlier one.
		cell = adapter.getView(1, cell, null);
		assertEquals(Color.RED, ((TextView) cell.findViewById(R.id.subtitle)).getCurrentTextColor());
	}

	/**
	 * The key serves as both title and icon key; local files are looked up under "icons" in the
	 * files dir, as the file test creates.
	 */
	private ImageGridAdapter imageGrid(String... iconKeys) {
		ArrayList<ImageGridAdapter.GridItem> items = new ArrayList<ImageGridAdapter.GridItem>();
		for (String key : iconKeys) {
			ImageGridAdapter.GridItem item = new ImageGridAdapter.GridItem();
			item.title = key;
			item.iconKey = key;
			item.localDir = "icons";
			items.add(item);
		}
		return new ImageGridAdapter(activity, items);
	}

	/** Which icon view shows ("icon" or "fixed") and the bundled drawable it shows (0 if none). */
	private static String icon(View cell) {
		// Whichever of the two icon views is visible decides what the cell shows.
		boolean fixed = cell.findViewById(R.id.fix_size_icon).getVisibility() == View.VISIBLE;
		TipsTextView view = cell.findViewById(fixed ? R.id.fix_size_icon : R.id.icon);
		// 0 when no drawable is set; otherwise the resource id the drawable was created from.
		int res = view.getImageView().getDrawable() == null ? 0
				: shadowOf(view.getImageView().getDrawable()).getCreatedFromResId();
		return (fixed ? "fixed " : "icon ") + res;
	}

	@Test
	public void imageGridPadsRowsAndShowsBundledDrawable() {
		// "ah_gold" matches a bundled drawable; "missing.png" matches nothing.
		ImageGridAdapter adapter = imageGrid("ah_gold", "missing.png");
		adapter.setColumns(3);
		assertBlankLast(adapter, 3);
		View cell = adapter.getView(0, null, null);
		assertEquals("ah_gold", text(cell, R.id.title));
		// A bundled drawable is shown in the plain icon view.
		assertEquals("icon " + R.drawable.ah_gold, icon(cell));
	}

	@Test
	public void imageGridLoadsUrlOrLocalFileElsePlaceholder() throws Exception {
		// An empty a.png exists under files/icons, so the local-file lookup finds it.
		File dir = new File(activity.getFilesDir(), "icons");
		dir.mkdirs();
		new FileOutputStream(new File(dir, "a.png")).close();
		// The URL points at port 1 on the loopback address, where nothing answers.
		ImageGridAdapter adapter = imageGrid("http://127.0.0.1:1/a.png", "a.png", "missing.png");
		// In the default mode the URL, local-file and missing icons all use the fixed-size view;
		// the URL cell shows no drawable when it is bound.
		assertEquals("fixed 0", icon(adapter.getView(0, null, null)));
		// The empty local file yields no drawable either.
		assertEquals("fixed 0", icon(adapter.getView(1, null, null)));
		// An icon found neither as bundled, URL nor file falls back to the pictures_no
		// placeholder.
		assertEquals("fixed " + R.drawable.pictures_no, icon(adapter.getView(2, null, null)));
		// With fixed-size mode off, the placeholder moves to the plain icon view.
		adapter.setFixedSizeMode(false);
		assertEquals("icon " + R.drawable.pictures_no, icon(adapter.getView(2, null, null)));
	}

	@Test
	public void paddingCellShowsNothingOfARecycledItem() {
		AuctionGridAdapter.AuctionItem auction = new AuctionGridAdapter.AuctionItem();
		auction.title = "金币";
		AuctionGridAdapter auctions = new AuctionGridAdapter(activity, new ArrayList<>(Arrays.asList(auction)), ScaleType.FIT_XY);
		auctions.setColumns(2);
		PcGameGridAdapter.PcGameItem game = new PcGameGridAdapter.PcGameItem();
		game.title = "魔兽";
		game.subtitle = "点卡";
		PcGameGridAdapter games = new PcGameGridAdapter(activity, new ArrayList<>(Arrays.asList(game)));
		games.setColumns(2);
		ImageGridAdapter images = imageGrid("ah_gold");
		images.setColumns(2);
		for (BaseAdapter adapter : new BaseAdapter[] {auctions, games, images}) {
			// The cell bound to item 0 is handed back for the padding position, which must clear
			// its title.
			View blank = adapter.getView(1, adapter.getView(0, null, null), null);
			assertEquals("", text(blank, R.id.title));
		}
		// The PC game padding clears the subtitle as well.
		assertEquals("", text(games.getView(1, games.getView(0, null, null), null), R.id.subtitle));
		// The image padding is shown in the plain icon view with no drawable.
		assertEquals("icon 0", icon(images.getView(1, images.getView(0, null, null), null)));
	}
}
