/*
 * Fills DeviceFragment's three view fields from its inflated layout when constructed, and clears
 * them on unbind; it wires no click handlers.
 */
package com.lannomex.thermometer.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;

/**
 * Binds DeviceFragment's title, device list and empty-state text.
 */
public class DeviceFragment_ViewBinding implements Unbinder {
    private DeviceFragment target;

    @UiThread
    public DeviceFragment_ViewBinding(DeviceFragment target, View source) {
        this.target = target;

        // Throws at bind time when an id is missing or its view has another type, so a layout
        // mismatch shows up immediately.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.head_content, "field 'mTitle'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.device_recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmpty = Utils.findRequiredViewAsType(source, R.id.device_empty, "field 'mEmpty'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceFragment target = this.target;
        // A second unbind throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mRecyclerView = null;
        target.mEmpty = null;
    }
}
