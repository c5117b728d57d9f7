/*
 * A single tab built in code: a RelativeLayout with a thin indicator strip along the top, an icon
 * filling the space below it, and a small round badge at the icon's end that starts hidden.
 * setSelected switches both the strip colour and the icon tint between the selected and unselected
 * colours. setPosition stores the index that NavigationBar reads on click, and it selects the tab
 * when that index is 0.
 */
package com.lannomex.thermometer.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannomex.thermometer.R;

public class NavigationTab extends RelativeLayout {

    private View indicator;
    private ImageView icon;
    private View badge;

    private int position;

    private Context context;

    public NavigationTab(Context context, @DrawableRes int drawable) {
        this(context, null, drawable);
    }

    public NavigationTab(Context context, AttributeSet attrs, int iconRes) {
        this(context, attrs, 0, iconRes);
    }

    public NavigationTab(Context context, AttributeSet attrs, int defStyleAttr, int iconRes) {
        super(context, attrs, defStyleAttr);
        setup(context, iconRes);
    }

    private void setup(Context context, int iconRes) {
        this.context = context;
        setBackground(ContextCompat.getDrawable(context, R.drawable.ic_material_dark));

        // Set up indicator
        indicator = new View(context);
        indicator.setId(R.id.tab_indicator);

        // The indicator height comes from the nav_indicator_height dimension, converted to whole
        // pixels.
        final int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.nav_indicator_height);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorNavUnSelect));
        indicator.setLayoutParams(layoutParams);
        addView(indicator);

        // Set up icon
        icon = new ImageView(context);
        icon.setId(R.id.tab_icon);

        // The layoutParams variable gets a new object for each child, so every child keeps its own
        // rules.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tab_indicator);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        icon.setImageResource(iconRes);
        icon.setAdjustViewBounds(true);
        // CENTER draws the image at its own size in the middle of the area, without scaling.
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setLayoutParams(layoutParams);
        icon.setColorFilter(ContextCompat.getColor(context, R.color.colorNavUnSelect));
        addView(icon);

        // Create badge
        badge = new View(context);
        badge.setId(R.id.tab_badge);

        int size = getResources().getDimensionPixelSize(R.dimen.nav_badge_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.nav_badge_margin);

        layoutParams = new LayoutParams(size, size);
        // The badge is pinned to the icon's end edge and inset by the margin on every side.
        layoutParams.addRule(ALIGN_END, R.id.tab_icon);
        layoutParams.setMargins(margin, margin, margin, margin);

        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.colorNavBadge));
        // A corner radius equal to size, at least half of each side, rounds the square into a
        // circle.
        background.setCornerRadius(size);

        badge.setBackground(background);
        badge.setLayoutParams(layoutParams);
        // GONE keeps the badge out of layout until setShowBadge(true) is called.
        badge.setVisibility(GONE);
        addView(badge);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection uses colorNavSelected for both the indicator and the icon tint; otherwise it
        // uses colorNavUnSelect, the colour setup starts with.
        if (selected) {
            indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorNavSelected));
            icon.setColorFilter(ContextCompat.getColor(context, R.color.colorNavSelected));
        } else {
            indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorNavUnSelect));
            icon.setColorFilter(ContextCompat.getColor(context, R.color.colorNavUnSelect));
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        // Only index 0 changes selection here; any other index leaves the tab as it was.
        if (position == 0) {
            setSelected(true);
        }
    }

    public void setShowBadge(boolean showBadge) {
        if (showBadge) {
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
    }

}
