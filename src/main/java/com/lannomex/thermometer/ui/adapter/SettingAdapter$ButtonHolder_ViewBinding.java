/*
 * Connects a SettingAdapter button row holder to its one text view. The constructor finds the view
 * by id under the source, throwing if it is missing or of another type, and unbind nulls it.
 */
package com.lannomex.thermometer.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;

public class SettingAdapter$ButtonHolder_ViewBinding implements Unbinder {
  private SettingAdapter.ButtonHolder target;

  @UiThread
  public SettingAdapter$ButtonHolder_ViewBinding(SettingAdapter.ButtonHolder target, View source) {
    this.target = target;

    target.mButton = Utils.findRequiredViewAsType(source, R.id.setting_button, "field 'mButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingAdapter.ButtonHolder target = this.target;
    // A second unbind finds target already null and throws, since it is cleared before the field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButton = null;
  }
}
