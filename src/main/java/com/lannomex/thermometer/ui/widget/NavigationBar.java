/*
 * Tab bar: a vertical layout holding one horizontal white container into which NavigationTab views
 * are added with equal widths. Each tab's position is its index in that container, and
 * currentPosition tracks the selected one. It starts at 0 to match the tab that NavigationTab
 * selects on position 0. Tab clicks go through the registered OnTabSelectedListener, which is told
 * of a reselection or of a select and unselect pair while the bar moves the highlight. The
 * selected position is saved and restored with instance state.
 */
package com.lannomex.thermometer.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NavigationBar extends LinearLayout {

    private List<NavigationTab> tabs;
    private LinearLayout.LayoutParams tabParams;

    private OnTabSelectedListener listener;
    private LinearLayout tabContainer;

    private int currentPosition;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.tabs = new ArrayList<>();
        currentPosition = 0;
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundColor(Color.WHITE);
        tabContainer.setOrientation(HORIZONTAL);

        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // One LayoutParams object with zero width and weight 1 is shared by every tab, so the tabs
        // split the width equally.
        tabParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        tabParams.weight = 1;
    }

    public NavigationBar addTab(final NavigationTab tab) {
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set a click does nothing, not even moving the highlight.
                if (listener != null) {
                    int position = tab.getPosition();
                    if (currentPosition == position) {
                        listener.onTabReselected(position);
                    } else {
                        // onTabSelected gets the new and old positions, then onTabUnselected gets
                        // the old one; currentPosition changes only afterwards, so
                        // getCurrentItemPosition still returns the old tab inside both callbacks.
                        listener.onTabSelected(position, currentPosition);
                        tab.setSelected(true);

                        listener.onTabUnselected(currentPosition);
                        tabs.get(currentPosition).setSelected(false);

                        currentPosition = position;
                    }
                }
            }
        });
        // The position is taken from the child count before the tab is added, so the first tab
        // gets 0 and NavigationTab.setPosition selects it.
        tab.setPosition(tabContainer.getChildCount());
        tab.setLayoutParams(tabParams);
        tabContainer.addView(tab);
        tabs.add(tab);
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(final int position) {
        // Posted so the click runs after work already queued on the container; it follows the
        // normal click path, so the listener is notified, and position must be the index of an
        // added tab.
        tabContainer.post(new Runnable() {
            @Override
            public void run() {
                tabContainer.getChildAt(position).performClick();
            }
        });
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }


    /**
     * Saved state holding the selected tab position
     */

    private static class SavedState extends BaseSavedState {

        private int savedPosition;

        SavedState(Parcelable superState, int position) {
            super(superState);
            savedPosition = position;
        }

        /**
         * Reads in the same order writeToParcel writes: superclass state first, then the position.
         */
        SavedState(Parcel in) {
            super(in);
            savedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedPosition);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, currentPosition);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the state made by onSaveInstanceState; the highlight is moved directly, without
        // calling the listener.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (currentPosition != savedState.savedPosition) {
            tabContainer.getChildAt(currentPosition).setSelected(false);
            tabContainer.getChildAt(savedState.savedPosition).setSelected(true);
        }
        currentPosition = savedState.savedPosition;
    }


    public interface OnTabSelectedListener {

        void onTabUnselected(int position);

        void onTabSelected(int position, int prevPosition);

        void onTabReselected(int position);
    }
}
