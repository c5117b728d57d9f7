/*
 * Connects a GuideAdapter image row holder to its title text and its image. The constructor looks
 * up each id under the source view and stores it in the holder, throwing if a view is missing or
 * of another type; unbind nulls both fields.
 */
package com.lannomex.thermometer.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;

public class GuideAdapter$ImageHolder_ViewBinding implements Unbinder {
  private GuideAdapter.ImageHolder target;

  @UiThread
  public GuideAdapter$ImageHolder_ViewBinding(GuideAdapter.ImageHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.guide_image_title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.guide_image_content, "field 'mContent'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideAdapter.ImageHolder target = this.target;
    // target is cleared before the fields, so a second unbind finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mContent = null;
  }
}
