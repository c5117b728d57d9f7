/*
 * Connects a DeviceAdapter row holder to the four views of its row and later releases them. The
 * constructor finds each id under the source view and stores the view in the matching holder
 * field, throwing if a view is missing or of another type; unbind sets those fields back to null.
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

public class DeviceAdapter$DeviceViewHolder_ViewBinding implements Unbinder {
  private DeviceAdapter.DeviceViewHolder target;

  @UiThread
  public DeviceAdapter$DeviceViewHolder_ViewBinding(DeviceAdapter.DeviceViewHolder target,
      View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mName'", TextView.class);
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.device_address, "field 'mAddress'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'mStatus'", ImageView.class);
    target.mSignal = Utils.findRequiredViewAsType(source, R.id.device_signal, "field 'mSignal'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceAdapter.DeviceViewHolder target = this.target;
    // Clearing target before the fields makes unbind work once: a second call finds null here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mAddress = null;
    target.mStatus = null;
    target.mSignal = null;
  }
}
