/*
 * Binds SettingFragment's fields for ButterKnife. The constructor looks up the two views by id and
 * fills the thirteen string fields from the resources of the inflated view's context. unbind nulls
 * the two view fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.lannomex.thermometer.ui.fragment;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;

public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;

    @UiThread
    public SettingFragment_ViewBinding(SettingFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is of another type, and
        // names the quoted field in the message.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.head_content, "field 'mTitle'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.setting_recycler, "field 'mRecyclerView'", RecyclerView.class);

        // Strings are read once from the resources of the inflated view's context, so they match
        // that context's locale and configuration.
        Resources res = source.getContext().getResources();
        target.mTitleUnit = res.getString(R.string.str_setting_unit);
        target.mTitleMode = res.getString(R.string.str_setting_mode);
        target.mTitleHigh = res.getString(R.string.str_setting_high);
        target.mTitleLow = res.getString(R.string.str_setting_low);
        target.mTitleDisconnect = res.getString(R.string.str_setting_disconnect);
        target.mTitleClear = res.getString(R.string.str_setting_clear);
        target.mTitleRestore = res.getString(R.string.str_setting_restore);
        target.mOptionC = res.getString(R.string.str_c);
        target.mOptionF = res.getString(R.string.str_f);
        target.mOptionLocal = res.getString(R.string.str_setting_mode_local);
        target.mOptionRemote = res.getString(R.string.str_setting_mode_remote);
        target.mOptionOn = res.getString(R.string.str_on);
        target.mOptionOff = res.getString(R.string.str_off);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The views are released; the strings assigned to the fragment stay in place.
        SettingFragment target = this.target;
        // A null target means unbind already ran, so the repeated call fails here instead of
        // clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mRecyclerView = null;
    }
}
