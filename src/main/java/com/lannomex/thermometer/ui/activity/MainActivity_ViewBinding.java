/*
 * Binds MainActivity's NavigationBar. The constructor looks it up by id and stores it in
 * mNavigationBar, failing if the view is missing or of another type. unbind() clears the field and
 * the target, and a second call throws.
 */
package com.lannomex.thermometer.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.ui.widget.NavigationBar;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mNavigationBar = Utils.findRequiredViewAsType(source, R.id.main_navigation, "field 'mNavigationBar'", NavigationBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigationBar = null;
  }
}
