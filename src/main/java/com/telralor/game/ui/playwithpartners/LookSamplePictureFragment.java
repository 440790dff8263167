/*
 * Shows one sample image picked by sampleType, under a title bar with a back button and no right
 * button. Only TYPE_ID_CARD has an image. Any other type leaves the image view as the layout
 * defines it.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

/**
 * 查看示例图片
 */
public class LookSamplePictureFragment extends FragmentRoot {
    public static final int TYPE_ID_CARD = 1;

    /**
     * Defaults to the ID-card sample, so a fragment opened without setSampleType shows it.
     */
    private int sampleType = TYPE_ID_CARD;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_look_sample_picture, container, false);
        initTitleBar();
        // sampleType is read only here, when the view is created. Calling setSampleType after that
        // does not change the picture.
        if (sampleType == TYPE_ID_CARD) {
            ((ImageView) root.findViewById(R.id.iv_samplePicture)).setImageResource(R.drawable.sample_id_card);
        }
        return root;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("查看示例");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The title bar belongs to the activity, so it is set up again each time this screen
        // becomes visible.
        initTitleBar();
    }

    public void setSampleType(int sampleType) {
        this.sampleType = sampleType;
    }
}
