/*
 * Main screen that switches five tab fragments and keeps a Bluetooth LE thermometer link going
 * through BluetoothLeService. Once the service is bound and initialized, PollingTask sends a tick
 * every 6 s to the main-thread handler. In Bluetooth mode (scanConfig.isMode()) a tick runs a 10 s
 * scan when unconnected, and drops or probes the link when connected; otherwise it fetches the
 * realtime temperature over the network. GATT callbacks come back as GattOperation events, and
 * each successful step queues the next handler message, so link setup runs in a fixed chain:
 * temperature notification, battery read, time write, battery notification, offline data read. The
 * connected flag and the two timestamps live in ThermApplication and tie the scan callback, the
 * ticks and the events together.
 */
package com.lannomex.thermometer.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.R;
import com.lannomex.thermometer.ThermApplication;
import com.lannomex.thermometer.event.ConfigState;
import com.lannomex.thermometer.event.GattOperation;
import com.lannomex.thermometer.event.NavigationEvent;
import com.lannomex.thermometer.model.Config;
import com.lannomex.thermometer.net.ThermometerApi;
import com.lannomex.thermometer.service.BluetoothLeService;
import com.lannomex.thermometer.ui.fragment.AccountFragment;
import com.lannomex.thermometer.ui.fragment.DeviceFragment;
import com.lannomex.thermometer.ui.fragment.GuideFragment;
import com.lannomex.thermometer.ui.fragment.HomeFragment;
import com.lannomex.thermometer.ui.fragment.SettingFragment;
import com.lannomex.thermometer.ui.widget.NavigationBar;
import com.lannomex.thermometer.ui.widget.NavigationTab;
import com.lannomex.thermometer.util.AppUtils;
import com.lannomex.thermometer.util.ByteUtils;
import com.lannomex.thermometer.util.DialogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    @BindView(R.id.main_navigation)
    NavigationBar mNavigationBar;

    //蓝牙服务
    private boolean scanning = false;
    /**
     * Set when the service connects and cleared when it disconnects; handler steps 1 to 5 check it
     * before using gatt.
     */
    private BluetoothLeService bleService;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Handle from the latest GATT event; null before the first connection, set on STATE_CONNECTED
     * and refreshed by later successful events.
     */
    private BluetoothGatt gatt;
    /**
     * Chooses between Bluetooth mode and network fetching on each tick; loaded in initBluetooth
     * and replaced by ConfigState events.
     */
    private Config scanConfig;
    /**
     * Stays null until the service initializes, since the thread is created only in
     * onServiceConnected.
     */
    private Thread pollingThread;

    //主要Fragments
    private Fragment[] fragments;
    /**
     * Holds the connected flag and the last alarm and connect times, shared by the scan callback,
     * the ticks and the GATT events.
     */
    private ThermApplication app;

    //蓝牙服务的连接
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // Polling starts only here, after bleService is set, so the first tick already has a
        // service to use; if initialize() fails, the process exits instead.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!bleService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
                System.exit(0);
            } else {
                pollingThread = new Thread(new PollingTask());
                pollingThread.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    //底部导航事件
    private NavigationBar.OnTabSelectedListener navigationListener = new NavigationBar.OnTabSelectedListener() {
        // The event goes out before the fragments swap; the new tab's fragment is shown and the
        // old one hidden, so all five stay added.
        @Override
        public void onTabSelected(int newIndex, int oldIndex) {
            EventBus.getDefault().post(new NavigationEvent(0, newIndex, oldIndex));
            //切换活动Fragment
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.show(fragments[newIndex]);
            transaction.hide(fragments[oldIndex]);
            transaction.commit();
        }

        @Override
        public void onTabUnselected(int index) {
            EventBus.getDefault().post(new NavigationEvent(1, index));
        }

        @Override
        public void onTabReselected(int index) {
            EventBus.getDefault().post(new NavigationEvent(2, index));
        }
    };

    // 轮询及GATT操作的消息处理
    private Handler handler = new Handler() {
        // Runs on the main thread, because the handler is created while the activity is built
        // there. what 0 is the poll tick; 1 to 5 are the setup chain steps, each queued by the
        // step or event before it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Bluetooth mode when true; otherwise the tick only asks ThermometerApi for
                    // the current temperature.
                    if (scanConfig.isMode()) {
                        if (app.isConnected()) {
                            // Stale means no temperature value in the last 15 s, the link's start
                            // counting as one. With a 6 s tick, a silent link is dropped within
                            // about 21 s.
                            if (isConnectionStale()) {
                                // The synthetic disconnect event below runs the same reset as a
                                // real one, because EventBus delivers a MAIN subscriber's event at
                                // once when posted from the main thread.
                                bleService.disconnect();    //超时断开连接
                                app.setConnected(false);
                                EventBus.getDefault().post(new GattOperation(0, BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_DISCONNECTED, null));
                            } else {
                                gatt.readRemoteRssi();    //继续读取RSSI
                            }
                        } else {
                            // A scan is still in its 10 s window, so no new one is started; see
                            // setScanning for the timing.
                            if (scanning) {
                                Log.e(TAG, "LeScanning");
                            } else {
                                Log.e(TAG, "Start LeScan");
                                setScanning(true);
                            }
                        }
                    } else {
                        ThermometerApi.fetchRealtimeTemp(MainActivity.this);
                    }
                    break;
                }

                case 1: {
                    // Step 1, queued 500 ms after services are discovered: turn on temperature
                    // notifications, then queue the battery read 500 ms later. A failed enable
                    // drops the link, and a missing characteristic ends the chain here.
                    if (gatt != null && bleService != null) {
                        BluetoothGattService service = gatt.getService(BluetoothLeService.THERMOMETER_SERVICE);
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothLeService.TEMPERATURE_CHARACTERISTIC);
                        if (characteristic != null) {
                            if (!bleService.enableNotification(characteristic, true)) {
                                bleService.disconnect();//Enable Notification Failed
                            } else {
                                handler.sendEmptyMessageDelayed(2, 500);
                            }
                        }
                    }
                    break;
                }

                case 2: {
                    // Step 2: read the battery level. Its success comes back as event type 2,
                    // which queues step 3.
                    if (gatt != null && bleService != null) {
                        BluetoothGattService service = gatt.getService(BluetoothLeService.BATTERY_SERVICE);
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothLeService.BATTERY_CHARACTERISTIC);
                        if (characteristic != null) {
                            gatt.readCharacteristic(characteristic);
                        } else {
                            Log.e(TAG, "Battery Characteristic/BluetoothGatt is Null");
                        }
                    }
                    break;
                }

                case 3: {
                    // Step 3: write the current time to the thermometer; a successful write, event
                    // type 3, queues step 4 one second later.
                    if (gatt != null && bleService != null) {
                        BluetoothGattService service = gatt.getService(BluetoothLeService.THERMOMETER_SERVICE);
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothLeService.TIME_CHARACTERISTIC);
                        characteristic.setValue(ByteUtils.currentTimeBytes());
                        gatt.writeCharacteristic(characteristic);
                    }
                    break;
                }

                case 4: {
                    // Step 4: turn on battery notifications and, on success, queue step 5 after 5
                    // s; on failure the chain stops with a log line.
                    if (gatt != null && bleService != null) {
                        BluetoothGattService service = gatt.getService(BluetoothLeService.BATTERY_SERVICE);
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothLeService.BATTERY_CHARACTERISTIC);
                        if (characteristic != null) {
                            if (!bleService.enableNotification(characteristic, true)) {
                                Log.e(TAG, "Enable Battery Notify Failed");
                            } else {
                                Log.e(TAG, "Enable Battery Notify SUCCESS");
                                handler.sendEmptyMessageDelayed(5, 5000);
                            }
                        }
                    }
                    break;
                }

                case 5: {
                    // Step 5, the last in the chain: ask the service to read the offline data;
                    // values for that characteristic arriving as event type 4 set the last connect
                    // time.
                    if (gatt != null && bleService != null) {
                        BluetoothGattService service = gatt.getService(BluetoothLeService.THERMOMETER_SERVICE);
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothLeService.OFFLINE_DATA_CHARACTERISTIC);
                        if (characteristic != null) {
                            if (bleService.readData(characteristic, true)) {
                                Log.e(TAG, "Read Offline Data SUCCESS");
                            } else {
                                Log.e(TAG, "Read Offline Data Failed");
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    // 搜索回调
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        // Runs on a Bluetooth thread, so the state checks and the connect are moved to the main
        // thread.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e(TAG, "LeScanResult:" + device.getName() + " " + device.getAddress() + " " + rssi);
            //这里是子线程的回调，需要在Main线程中操作
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread rather than in the callback, since a tick or an
                    // event may have changed the mode or the connection in between.
                    if (scanConfig.isMode() && !app.isConnected()) {
                        String name = device.getName();
                        if (name != null && name.equals(getString(R.string.str_thermometer_name))) {
                            Log.e(TAG, "Connect:" + name + " " + device.getAddress());
                            // The flag takes connect()'s return value at once, before
                            // STATE_CONNECTED, so later scan results are ignored while the request
                            // is pending.
                            app.setConnected(bleService.connect(device.getAddress()));
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before initBluetooth means the activity is already subscribed when the
        // service starts posting GattOperation events. setupFragments reads the bar's current
        // position, so the tabs are added first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initBluetooth();
        setupNavigation();
        setupFragments(savedInstanceState);
    }

    /**
     * 初始化蓝牙Manager
     */
    private void initBluetooth() {
        // The connected flag lives in the application object, which outlives this activity, so it
        // is reset before any tick can read it.
        app = (ThermApplication) getApplication();
        app.setConnected(false);
        scanConfig = Config.loadConfig(this);
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        if (bluetoothAdapter == null) {
            // No adapter: the dialog stays open (autoDismiss false, not cancelable) until Exit,
            // and no service is bound, so polling never starts.
            DialogHelper.createBaseDialog(this).content(R.string.str_device_error_bluetooth)
                    .positiveText(R.string.str_exit).canceledOnTouchOutside(false).cancelable(false).autoDismiss(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            finish();
                            System.exit(0);
                            materialDialog.dismiss();
                        }
                    }).build().show();
        } else {
            Intent gattService = new Intent(this, BluetoothLeService.class);
            // BIND_AUTO_CREATE creates the service if needed; setup continues in
            // onServiceConnected.
            bindService(gattService, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * 初始化底部导航
     */
    private void setupNavigation() {
        // Tab order sets the indexes 0 to 4 used by fragments, the navigation events and
        // onKeyDown: home, account, device, setting, guide.
        mNavigationBar.addTab(new NavigationTab(this, R.drawable.ic_nav_home))
                .addTab(new NavigationTab(this, R.drawable.ic_nav_account))
                .addTab(new NavigationTab(this, R.drawable.ic_nav_device))
                .addTab(new NavigationTab(this, R.drawable.ic_nav_setting))
                .addTab(new NavigationTab(this, R.drawable.ic_nav_guide));
        mNavigationBar.setOnTabSelectedListener(navigationListener);
    }

    /**
     * 初始化主要Fragments
     *
     * @param savedState 状态恢复/关闭时的缓存
     */
    private void setupFragments(Bundle savedState) {
        HomeFragment homeFragment;
        AccountFragment accountFragment;
        DeviceFragment deviceFragment;
        SettingFragment settingFragment;
        GuideFragment guideFragment;
        FragmentManager fragmentManager = getFragmentManager();

        // On recreation the FragmentManager restores the fragments it had added, so they are
        // looked up by tag and reused; only one that is not found is created anew.
        if (savedState == null) {
            homeFragment = new HomeFragment();
            accountFragment = new AccountFragment();
            deviceFragment = new DeviceFragment();
            settingFragment = new SettingFragment();
            guideFragment = new GuideFragment();
        } else {
            Fragment foundHome = fragmentManager.findFragmentByTag(HomeFragment.class.getSimpleName());
            Fragment foundAccount = fragmentManager.findFragmentByTag(AccountFragment.class.getSimpleName());
            Fragment foundDevice = fragmentManager.findFragmentByTag(DeviceFragment.class.getSimpleName());
            Fragment foundSetting = fragmentManager.findFragmentByTag(SettingFragment.class.getSimpleName());
            Fragment foundGuide = fragmentManager.findFragmentByTag(GuideFragment.class.getSimpleName());
            if (foundHome == null) homeFragment = new HomeFragment();
            else homeFragment = (HomeFragment) foundHome;
            if (foundAccount == null) accountFragment = new AccountFragment();
            else accountFragment = (AccountFragment) foundAccount;
            if (foundDevice == null) deviceFragment = new DeviceFragment();
            else deviceFragment = (DeviceFragment) foundDevice;
            if (foundSetting == null) settingFragment = new SettingFragment();
            else settingFragment = (SettingFragment) foundSetting;
            if (foundGuide == null) guideFragment = new GuideFragment();
            else guideFragment = (GuideFragment) foundGuide;
        }

        fragments = new Fragment[]{homeFragment, accountFragment, deviceFragment, settingFragment, guideFragment};
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // The tag is the simple class name, so the lookup above can find the fragment after
            // recreation. A restored fragment is already added.
            if (!fragments[i].isAdded()) transaction.add(R.id.main_content, fragments[i], fragments[i].getClass().getSimpleName());
            // Only the fragment at the bar's current position is shown; the rest are added but
            // hidden, so tab switches only show and hide.
            if (i == mNavigationBar.getCurrentItemPosition()) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    /**
     * 设置搜索:true(开始搜索10秒)/false(停止搜索)
     *
     * @param enable true/false
     */
    private void setScanning(boolean enable) {
        // Starting schedules a stop 10 s later on the handler. Example: a scan starts at 0 s, the
        // tick at 6 s only logs, the stop runs at 10 s, and the tick at 12 s starts a new scan if
        // the link is still down.
        if (enable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            }, 10 * 1000);
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled, and it is consumed on every tab; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            int position = mNavigationBar.getCurrentItemPosition();
            switch (position) {
                case 0: {
                    // On the live page, the exit dialog is offered. Otherwise the home fragment
                    // gets a reselect event.
                    if (((HomeFragment) fragments[0]).isOnLivePage()) {
                        MaterialDialog dialog = DialogHelper.createBaseDialog(this)
                                .title(R.string.app_name).titleGravity(GravityEnum.CENTER)
                                .content(R.string.str_main_exit_tips, true)
                                .positiveText(R.string.str_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog,
                                                        @NonNull DialogAction dialogAction) {
                                        // With the box ticked, Bluetooth is turned off before the
                                        // process exits.
                                        if (materialDialog.isPromptCheckBoxChecked()) {
                                            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
                                            if (adapter.isEnabled()) adapter.disable();
                                        }
                                        finish();
                                        System.exit(0);
                                        materialDialog.dismiss();
                                    }
                                }).negativeText(R.string.str_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog,
                                                        @NonNull DialogAction dialogAction) {
                                        materialDialog.dismiss();
                                    }
                                }).checkBoxPrompt(getString(R.string.str_main_close_bluetooth),
                                        AppUtils.getCloseBluetooth(this),
                                        new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                // Saved at once so the next exit dialog starts with
                                                // the same choice.
                                                AppUtils.setCloseBluetooth(MainActivity.this, b);
                                            }
                                        }).build();
                        dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        dialog.show();
                    } else EventBus.getDefault().post(new NavigationEvent(2, 0));
                    break;
                }
                case 1:
                case 2:
                case 3:
                    // Back from the account, device or setting tab returns to home.
                    mNavigationBar.setCurrentItem(0);
                    break;
                case 4: {
                    // On the guide tab, back walks its pages through a reselect event and returns
                    // to home only from the first page.
                    if (((GuideFragment) fragments[4]).isOnFirstPage()) {
                        mNavigationBar.setCurrentItem(0);
                    } else EventBus.getDefault().post(new NavigationEvent(2, 4));
                    break;
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onConfigEvent(ConfigState event) {
        // Default thread mode, so this runs on the thread that posted the event. Leaving Bluetooth
        // mode drops the link, and from the next tick on the temperature comes from the network.
        scanConfig = event.getConfig();
        if (!scanConfig.isMode()) bleService.disconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(GattOperation event) {
        switch (event.getType()) {
            case 0: {
                Log.e(TAG, "ConnectionStateChange");
                switch (event.getValue()) {
                    case BluetoothGatt.STATE_CONNECTED: {
                        app.setConnected(true);    //连接成功
                        // The link counts as fresh from here until its first temperature value.
                        app.setLastAlarmTime(System.currentTimeMillis());
                        gatt = event.getGatt();
                        // Service discovery answers with event type 1, which starts the setup
                        // chain.
                        gatt.discoverServices();
                        gatt.readRemoteRssi();    //发现服务并且读取RSSI
                        break;
                    }

                    case BluetoothGatt.STATE_DISCONNECTED: {
                        // All three values are reset, so the next tick scans again and the stale
                        // rule starts over.
                        app.setConnected(false);
                        app.setLastConnectTime(0);
                        app.setLastAlarmTime(0);
                        // 连接断开，复位app状态,接着退出，继续搜索就行。
                        break;
                    }
                }
                break;
            }

            case 1: {
                Log.e(TAG, "ServicesDiscovered");
                if (event.getStatus() == BluetoothGatt.GATT_SUCCESS) {
                    gatt = event.getGatt();    //获取BluetoothGatt
                    handler.sendEmptyMessageDelayed(1, 500);
                }
                break;
            }

            case 2: {
                Log.e(TAG, "CharacteristicRead");
                if (event.getStatus() == BluetoothGatt.GATT_SUCCESS) {
                    gatt = event.getGatt();
                    // Any successful read queues step 3, the time write, one second later; the
                    // value is logged as the battery level.
                    handler.sendEmptyMessageDelayed(3, 1000);
                    Log.e(TAG, "Battery = " + ByteUtils.firstValueByte(event.getCharacteristic()));
                }
                break;
            }

            case 3: {
                Log.e(TAG, "CharacteristicWrite");
                if (event.getStatus() == BluetoothGatt.GATT_SUCCESS) {
                    gatt = event.getGatt();
                    handler.sendEmptyMessageDelayed(4, 1000);
                }
                break;
            }

            case 4: {
                // Incoming values are sorted by characteristic UUID: temperature keeps the link
                // fresh for isConnectionStale, offline data sets the last connect time, and
                // battery is only logged.
                BluetoothGattCharacteristic characteristic = event.getCharacteristic();
                if (BluetoothLeService.TEMPERATURE_CHARACTERISTIC.equals(characteristic.getUuid())) {
                    //Update LastAlarmTime
                    app.setLastAlarmTime(System.currentTimeMillis());
                } else if (BluetoothLeService.OFFLINE_DATA_CHARACTERISTIC.equals(characteristic.getUuid())) {
                    app.setLastConnectTime(System.currentTimeMillis());
                } else if (BluetoothLeService.BATTERY_CHARACTERISTIC.equals(characteristic.getUuid())) {
                    Log.e(TAG, "Receiver Battery:" + ByteUtils.firstValueByte(characteristic));
                }
                break;
            }

            case 5: {
                Log.e(TAG, "DescriptorRead");
                break;
            }

            case 6: {
                Log.e(TAG, "DescriptorWrite" + event.getStatus());
                if (event.getStatus() == BluetoothGatt.GATT_SUCCESS) {
                    // Only the handle is kept; this event queues no further step.
                    gatt = event.getGatt();
                }
                break;
            }
        }
    }

    /**
     * 通过计算告警的有效时间与当前系统时间的差大于举例修正，连接失败
     *
     * @return 连接校正
     */
    private boolean isConnectionStale() {
        // Example: last value at 100 000 ms, now 116 000 ms. 16 000 > 15 000, so the link is
        // stale. The time of STATE_CONNECTED counts as the first value; a stored 0 (connect()
        // asked, no STATE_CONNECTED yet) also counts as stale.
        return (app.getLastAlarmTime() == 0 || (System.currentTimeMillis() - app.getLastAlarmTime()) > 15 * 1000);
    }

    @Override
    protected void onDestroy() {
        // The interrupt ends PollingTask's sleep and with it the loop. Unbinding happens only when
        // initBluetooth bound the service, which it does only when an adapter was found.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (pollingThread != null) pollingThread.interrupt();
        if (bluetoothAdapter != null) unbindService(serviceConnection);
    }

    /**
     * Posts tick 0 every 6 s from a plain thread, and the handler runs the work on the main
     * thread. An interrupt (onDestroy) ends the loop.
     */
    private class PollingTask implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    handler.sendEmptyMessage(0);
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
