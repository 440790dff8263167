/*
 * Shows a grid of entries for the play-with-partners area and opens the screen behind a tapped
 * entry. loadItems builds the items from a flat table, and GridAdapter renders each one with its
 * icon and title. Each view is tagged with its item so the click handler can find it. A tap goes
 * through openItemWithLogin, which sends a logged-out user to the login screen and continues to
 * launchTarget only after a successful login.
 */
package com.telralor.game.ui.playwithpartners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.ImageLoader;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import java.util.ArrayList;

public class PwplFragment extends FragmentRoot {
    View rootView;
    GridView gridView;
    GridAdapter gridAdapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout's root attributes are not resolved against a container.
        rootView = inflater.inflate(R.layout.pwpl_page, null);

        setupGridView();
        setupTitle();

        loadItems();

        return rootView;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitle();
    }

    private void setupTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("\u966a\u73a9\u966a\u7ec3");
        titleBar.showBackButton();
    }

    private void setupGridView() {
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setFocusable(false);

        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);

        // set column 3, 4
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth is in pixels. A 320-pixel display gets 3 columns, and a 1080-pixel one
        // gets 4.
        int nWidth = wm.getDefaultDisplay().getWidth();
        int nNumColumns = 4;
        if (nWidth < 360) {
            nNumColumns = 3;
        }
        gridView.setNumColumns(nNumColumns);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 1.5, 5 dp gives 7.5
     * + 0.5 = 8.
     */
    public int dpToPx(float dp) {
        return (int)(dp * (this.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private ArrayList<PwplItem> items = new ArrayList<PwplItem>();

    private class GridAdapter extends BaseAdapter {
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public PwplItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Recycled views are reused as they are, and bindItemView overwrites the tag, title,
            // icon and click listener on every bind.
            if (convertView == null) {
                convertView = inflateItemView();
            }
            bindItemView(convertView, position);
            return convertView;
        }

        private View inflateItemView() {
            return LayoutInflater.from(getActivity()).inflate(
                    R.layout.pwpl_page_grid_oneitem, null);
        }

        private void bindItemView(View view, int position) {

            PwplItem item = getItemAt(position);
            ImageView icon = (ImageView) view.findViewById(R.id.item_img);

            // The click handler reads the item back from this tag, so it always gets the item most
            // recently bound to the view.
            view.setTag(item);

            if (item.iconRes != 0) {
                String strUri = "drawable://" + item.iconRes;
                ImageLoader.load(strUri, icon, false);
            }

            TextView title = (TextView) view.findViewById(R.id.item_name);
            title.setText(item.title);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PwplItem item = (PwplItem) view.getTag();
                    openItem(item);
                }
            });
        }
    }

    enum PwplItemId {
        Item_Id_None,

        Item_Id_ApprovePlay,
        Item_Id_ReleasePlay,
    }

    /**
     * One grid entry. Its type is TYPE_NONE or TYPE_ALT, and loadItems only ever sets TYPE_NONE.
     */
    class PwplItem {
        static final int TYPE_NONE = 0;                 // normal item
        static final int TYPE_ALT = 1;

        PwplItemId itemId = PwplItemId.Item_Id_None;
        String title = "";                  // item title
        int iconRes = 0;                    // item icon
        int type;                           // TYPE_NONE or TYPE_ALT

        public PwplItem() {
            type = TYPE_NONE;
        }

        /**
         * Copy constructor. It copies all four fields by copyFrom.
         */
        public PwplItem(PwplItem item) {
            copyFrom(item);
        }

        public void copyFrom(PwplItem item) {
            itemId = item.itemId;
            title = item.title;
            iconRes = item.iconRes;
            type = item.type;
        }
    }

    private void loadItems() {
        items.clear();

        // groups of three: item id, title, icon resource
        Object[] src =
                {
                        PwplItemId.Item_Id_ApprovePlay, "", R.drawable.home_approve_play,
                        PwplItemId.Item_Id_ReleasePlay, "", R.drawable.home_releas_play,
                };

        // Six entries give 2 groups. For i = 1, j = 3, so the item is read from src[3], src[4] and
        // src[5]. Any leftover entries short of a full triple are ignored.
        int nGroupCount = src.length / 3;
        for (int i = 0; i < nGroupCount; i++) {
            PwplItem item = new PwplItem();

            int j = i * 3;
            item.itemId = (PwplItemId) src[j];
            item.title = (String) src[j + 1];
            item.iconRes = (Integer) src[j + 2];
            item.type = PwplItem.TYPE_NONE;

            items.add(item);
        }
    }

    private void openItemWithLogin(final PwplItemId itemId) {
        // items that can be opened without logging in
        PwplItemId[] noLoginIds =
                {
                };


        boolean bNeedLogin = true;
        for (int i = 0; i < noLoginIds.length; i++) {
            if (itemId == noLoginIds[i]) {
                bNeedLogin = false;
                break;
            }
        }

        if (bNeedLogin && GameApp.getSession(null).isLoggedIn() == false) {
            // The listener is one-shot: it removes itself as the first step in handling any
            // result.
            setActivityResultListener(new FragmentRoot.ActivityResultListener() {
                @Override
                public boolean onResult(int requestCode, int resultCode, Intent data) {
                    setActivityResultListener(null);
                    // Only the login request with RESULT_OK continues to the target. Any other
                    // result just removes the listener.
                    if (requestCode == LoginActivity.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
                        launchTarget(itemId);
                    }
                    return false;
                }
            });

            LoginActivity.startLogin(getActivity(), PwplFragment.this);
            // The return stops the target from opening now. The listener opens it later if the
            // login succeeds.
            return;
        }
        launchTarget(itemId);
    }

    private void openItem(PwplItem item)
    {
        this.openItemWithLogin(item.itemId);
    }

    /**
     * Item_Id_None matches neither branch, so it opens nothing. Both targets are fragments hosted
     * by CommonFragmentActivity.
     */
    private void launchTarget(PwplItemId itemId) {
        if (itemId == PwplItemId.Item_Id_ApprovePlay) {
            CommonFragmentActivity.startFragment(getActivity(), VerdictAuthGameFragment.class.getName());
        }
        else if (itemId == PwplItemId.Item_Id_ReleasePlay) {
            CommonFragmentActivity.startFragment(getActivity(), PublishPwSettingPriceFragment.class.getName());
        }
    }
}
