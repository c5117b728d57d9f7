/*
 * Shows a list of Device entries in a RecyclerView, one row per device with its name, address, a
 * connection icon and a signal-strength icon. The adapter owns the list and changes it only
 * through replaceWith, clearDevices and addDevice, each of which notifies the view so the rows are
 * rebuilt. onCreateViewHolder inflates a row and attaches a click handler that reports the row's
 * current position to the listener. onBindViewHolder then fills that row from the device at the
 * position, and getDevice lets a caller read the device behind a clicked position.
 */
package com.lannomex.thermometer.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.model.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private List<Device> devices = new ArrayList<>();

    public DeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the list and adds the one device, so exactly one row remains; a full refresh is
     * signalled because every position may have changed.
     */
    public void replaceWith(Device device) {
        devices.clear();
        devices.add(device);
        notifyDataSetChanged();
    }

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    public void addDevice(Device device) {
        devices.add(device);
        // The new device sits at the last index, e.g. added after two devices it is position 2, so
        // only that one row is announced as inserted.
        notifyItemInserted(devices.size() - 1);
    }

    /**
     * Reads the adapter's own list, so position must lie in 0 to getItemCount() - 1 or the list
     * throws.
     */
    public Device getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DeviceViewHolder.
        bindDeviceViewHolder((DeviceViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_device, parent, false);
        final DeviceViewHolder holder = new DeviceViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holders are reused for different devices, so the position is read when the click
                // happens rather than when the holder is made.
                int position = holder.getAdapterPosition();
                // The listener is looked up at click time, so it may be set after rows already
                // exist.
                if (listener != null) listener.onItemClick(position, view);
            }
        });
        return holder;
    }

    public void bindDeviceViewHolder(DeviceViewHolder holder, int position) {
        Device device = devices.get(position);
        // A null or empty name shows the placeholder string instead; the address below follows the
        // same rule.
        if (TextUtils.isEmpty(device.getName())) {
            holder.mName.setText(R.string.str_device_unknown_name);
        } else {
            holder.mName.setText(device.getName());
        }
        if (TextUtils.isEmpty(device.getAddress())) {
            holder.mAddress.setText(R.string.str_device_unknown_address);
        } else {
            holder.mAddress.setText(device.getAddress());
        }
        ImageView status = holder.mStatus;
        if (device.isConnected())
            status.setImageResource(R.drawable.ic_device_connect);
        else
            status.setImageResource(R.drawable.ic_device_disconnect);
        ImageView signalIcon = holder.mSignal;
        int rssi = device.getRssi();
        Log.e("Signal", "---> " + rssi);
        // Each RSSI value falls in exactly one band 10 wide: -60 and above gets four bars, then
        // three, two and one, and below -90 none; e.g. -75 fails the first two tests and gets
        // ic_device_signal_2.
        if (rssi >= -60)
            signalIcon.setImageResource(R.drawable.ic_device_signal_4);
        else if (rssi < -60 && rssi >= -70)
            signalIcon.setImageResource(R.drawable.ic_device_signal_3);
        else if (rssi < -70 && rssi >= -80)
            signalIcon.setImageResource(R.drawable.ic_device_signal_2);
        else if (rssi < -80 && rssi >= -90)
            signalIcon.setImageResource(R.drawable.ic_device_signal_1);
        else if (rssi < -90)
            signalIcon.setImageResource(R.drawable.ic_device_signal_0);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.device_name)
        TextView mName;
        @BindView(R.id.device_address)
        TextView mAddress;
        @BindView(R.id.device_status)
        ImageView mStatus;
        @BindView(R.id.device_signal)
        ImageView mSignal;

        DeviceViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView; they are null until this runs, and
            // bindDeviceViewHolder relies on them.
            ButterKnife.bind(this, itemView);
        }
    }
}
