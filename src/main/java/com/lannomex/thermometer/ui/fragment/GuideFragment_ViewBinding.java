/*
 * Connects GuideFragment's view fields and its onClick method to the inflated layout. The
 * constructor finds each required view by id and casts it to the field's type, assigning the five
 * fields in turn. It routes the arrow and the four menu entries to target.onClick. References to
 * the clicked views are kept only so that unbind can detach their listeners.
 */
package com.lannomex.thermometer.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;

public class GuideFragment_ViewBinding implements Unbinder {

    private GuideFragment target;

    private View headArrowView;
    private View updatesView;
    private View instructionsView;
    private View problemView;
    private View storeView;

    @UiThread
    public GuideFragment_ViewBinding(GuideFragment target, View source) {
        this.target = target;
        target.mSwitcher = Utils.findRequiredViewAsType(source, R.id.guide_switcher, "field 'mSwitcher'", ViewSwitcher.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.guide_recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.mVersion = Utils.findRequiredViewAsType(source, R.id.guide_version, "field 'mVersion'", TextView.class);
        View view;
        // The arrow is both a field and a click target, so it is looked up once, then cast to
        // ImageView and kept for unbind.
        view = Utils.findRequiredView(source, R.id.head_arrow, "field 'mArrow' and method 'onClick'");
        target.mArrow = Utils.castView(view, R.id.head_arrow, "field 'mArrow'", ImageView.class);
        headArrowView = view;
        // The debouncing listener drops rapid repeat clicks before forwarding the view to the
        // fragment's shared onClick, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.head_content, "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.guide_updates, "method 'onClick'");
        updatesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.guide_instructions, "method 'onClick'");
        instructionsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.guide_problem, "method 'onClick'");
        problemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.guide_store, "method 'onClick'");
        storeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, because target is cleared on the first call. Fields are set to
        // null and listeners removed, so the views no longer call into the fragment.
        GuideFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mSwitcher = null;
        target.mRecyclerView = null;
        target.mVersion = null;
        target.mArrow = null;
        target.mTitle = null;
        headArrowView.setOnClickListener(null);
        headArrowView = null;
        updatesView.setOnClickListener(null);
        updatesView = null;
        instructionsView.setOnClickListener(null);
        instructionsView = null;
        problemView.setOnClickListener(null);
        problemView = null;
        storeView.setOnClickListener(null);
        storeView = null;
    }
}
