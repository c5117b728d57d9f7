/*
 * Connects a GuideAdapter text row holder to its number, title and content views. The constructor
 * finds each id under the source view and writes it into the holder, throwing if a view is missing
 * or of another type; unbind nulls all three fields.
 */
package com.lannomex.thermometer.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;

public class GuideAdapter$StringHolder_ViewBinding implements Unbinder {
  private GuideAdapter.StringHolder target;

  @UiThread
  public GuideAdapter$StringHolder_ViewBinding(GuideAdapter.StringHolder target, View source) {
    this.target = target;

    target.mId = Utils.findRequiredViewAsType(source, R.id.guide_string_id, "field 'mId'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.guide_string_title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.guide_string_content, "field 'mContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideAdapter.StringHolder target = this.target;
    // Because target is nulled right after this check, only the first unbind clears the fields and
    // any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mId = null;
    target.mTitle = null;
    target.mContent = null;
  }
}
