/*
 * Connects a SettingAdapter option row holder to its six views: title, summary, arrow, the two
 * choice texts and the panel that holds them. The constructor finds each id under the source view
 * and stores it in the holder, throwing if one is missing or of another type. unbind nulls all six
 * fields and can run only once.
 */
package com.lannomex.thermometer.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;

public class SettingAdapter$OptionHolder_ViewBinding implements Unbinder {
  private SettingAdapter.OptionHolder target;

  @UiThread
  public SettingAdapter$OptionHolder_ViewBinding(SettingAdapter.OptionHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.setting_option_title, "field 'mTitle'", TextView.class);
    target.mResult = Utils.findRequiredViewAsType(source, R.id.setting_option_result, "field 'mResult'", TextView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.setting_option_arrow, "field 'mArrow'", ImageView.class);
    target.mOptionDefault = Utils.findRequiredViewAsType(source, R.id.setting_option_default, "field 'mOptionDefault'", TextView.class);
    target.mOptionCustom = Utils.findRequiredViewAsType(source, R.id.setting_option_custom, "field 'mOptionCustom'", TextView.class);
    // The panel is a LinearLayout, and OptionHolder.updateExpanded shows or hides it as a whole.
    target.mOptionView = Utils.findRequiredViewAsType(source, R.id.setting_option, "field 'mOptionView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingAdapter.OptionHolder target = this.target;
    // target is nulled before the fields are cleared, so any later unbind stops here with an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mResult = null;
    target.mArrow = null;
    target.mOptionDefault = null;
    target.mOptionCustom = null;
    target.mOptionView = null;
  }
}
