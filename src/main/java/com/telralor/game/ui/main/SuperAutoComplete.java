/*
 * Keeps its own list of choice strings and builds a new drop-down adapter from it after every
 * change, so the drop-down always shows the stored items. A tap on the field opens the drop-down,
 * but only when there is at least one item. The threshold is the number of typed characters needed
 * before suggestions appear. It is 0 when showAllListAlways is set and 1 otherwise, and refresh
 * re-applies it every time.
 */
package com.telralor.game.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text field with a drop-down list of choices; a tap on the field shows the list.
 */
public class SuperAutoComplete extends AutoCompleteTextView
{
    /**
     * Cleared and refilled in place, never replaced, so every adapter built in refresh is built
     * from this one list object.
     */
    private final List<String> items = new ArrayList<String>();
    private boolean showAllListAlways;

    public SuperAutoComplete(Context context) {
        this(context, null);
    }

    public SuperAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Sets up the list and the tap that shows it. */
    public void init() {
        // refresh at the end of init sets the threshold again from showAllListAlways, so the value
        // here only lasts until then.
        setThreshold(1);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no items there is nothing to show, so the tap does nothing.
                if (!items.isEmpty()) {
                    showDropDown();
                }
            }
        });
        refresh();
    }

    /** The choices; the callers' second argument (always null) is not used. */
    public void setItems(String[] items, Object unused) {
        setItems(new ArrayList<String>(Arrays.asList(items)), unused);
    }

    public void setItems(ArrayList<String> items, Object unused) {
        this.items.clear();
        this.items.addAll(items);
        refresh();
    }

    public void addItem(String item, Object unused) {
        items.add(item);
        refresh();
    }

    public void clearItems() {
        items.clear();
        refresh();
    }

    public void setShowAllListAlways(boolean showAll) {
        showAllListAlways = showAll;
        refresh();
    }

    /** Shows the choice at index in the field. */
    public void setSelectedIndex(int index) {
        // An index out of range, such as -1 or items.size(), leaves the text as it is. Passing
        // false to setText puts the text in without filtering, so setting the text does not open
        // the drop-down.
        if (index >= 0 && index < items.size()) {
            setText(items.get(index), false);
        }
    }

    public void refresh() {
        // Called after every change to items or to the flag, so the adapter and the threshold
        // always match the current state.
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, items));
        setThreshold(showAllListAlways ? 0 : 1);
    }
}
