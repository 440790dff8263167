/*
 * Builds a list of image files from the public pictures folder and lets the user tap entries until
 * a limit is reached. Two lists run in parallel: paths holds full paths and names holds what the
 * list view shows. A tapped row's position picks the path with the same index. Taps add distinct
 * paths to selected. When their count reaches the limit read from the activity's intent, the
 * result is set and the activity finishes.
 */
package com.telralor.game.ui.main.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the pictures in the device's pictures folder. Once as many as the "SelectPicLimitKey"
 * extra allows (1 by default) are tapped, it answers RESULT_OK with their paths, joined by ';',
 * in "SelectPicKey".
 */
public class PictureSelectFragment extends FragmentRoot {

    /**
     * Same order and length as the names list given to the adapter; an item is added to both
     * together, so a list position is also an index into paths.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    /**
     * Distinct paths in the order they were first tapped.
     */
    private final ArrayList<String> selected = new ArrayList<String>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_picture_select, container, false);
        initTitleBar();
        ArrayList<String> names = new ArrayList<String>();
        // listFiles returns null when the folder is missing or cannot be read, which leaves both
        // lists empty.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            // Sorting by File order puts the rows in path order, and names in the same folder
            // follow it.
            Arrays.sort(files);
            for (File file : files) {
                // The name is lowercased, so "A.JPG" matches. matches must cover the whole name,
                // so "a.jpg.txt" is not listed.
                if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
                    paths.add(file.getAbsolutePath());
                    names.add(file.getName());
                }
            }
        }
        ListView listView = (ListView) root.findViewById(R.id.lv_pictures);
        // The tv_noPicture view is shown in place of the list when no file matched.
        listView.setEmptyView(root.findViewById(R.id.tv_noPicture));
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPicture(paths.get(position));
            }
        });
        return root;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("选择图片");
        titleBar.showBackButton();
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The title bar belongs to the activity, so this screen sets its title and back button
        // again whenever it becomes visible.
        initTitleBar();
    }

    private void selectPicture(String path) {
        // A second tap on the same picture does not count. With a limit of 2, taps on A, A and
        // then B finish with "A;B".
        if (!selected.contains(path)) {
            selected.add(path);
        }
        // The limit is read from the intent on each tap. A limit of 0 or less finishes on the
        // first tap.
        if (selected.size() >= getActivity().getIntent().getIntExtra("SelectPicLimitKey", 1)) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("SelectPicKey", TextUtils.join(";", selected)));
            getActivity().finish();
        }
    }
}
