/*
 * Robolectric tests of the account tab, uploads, remote mode and cloud records, each run against a
 * new CloudServer that the thermometer.server system property points at. No Bluetooth scan is
 * used: connect and posted GattOperation events feed connection and characteristic changes
 * straight to the app. Helpers drive the UI, then poll with waitFor, which idles the main looper
 * and sleeps so the app's HTTP calls can complete. Outcomes are read from the latest toast or
 * dialog text.
 */
package com.lannomex.thermometer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.lannomex.thermometer.event.GattOperation;
import com.lannomex.thermometer.event.MeasurementEvent;
import com.lannomex.thermometer.model.Account;
import com.lannomex.thermometer.model.Config;
import com.lannomex.thermometer.service.BluetoothLeService;
import com.lannomex.thermometer.stubs.CloudServer;
import com.lannomex.thermometer.ui.activity.MainActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The cloud account, uploads, remote mode and cloud records against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private CloudServer server;
    private MainActivity main;

    /** The answers to the app's uploads (MeasurementEvent type 0), as HomeFragment gets them. */
    public static class Uploads {
        /**
         * Copy-on-write, so waitFor can read its size on the test thread while another thread adds
         * to it.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onTemperatureEvent(MeasurementEvent event) {
            // Only type 0 events count; each adds the event's value.
            if (event.getType() == 0) codes.add(event.getValue());
        }
    }

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start(0);
        // The app reads this property per request; accountTabRegistersLogsInAndOut changes it
        // mid-test and relies on that.
        System.setProperty("thermometer.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void accountTabRegistersLogsInAndOut() throws Exception {
        main = Host.launch().get();
        // Tab 1 is the account tab.
        tab(1);
        // refused before sending: "ann" is still free afterwards
        assertEquals(str(R.string.str_account_empty), submit(R.id.account_register, "ann", "", null));
        assertEquals(str(R.string.str_account_empty), submit(R.id.account_login, "", "pw1", null));
        // A full name and password registers; registering the same name again, even with another
        // password, fails.
        assertEquals(str(R.string.str_account_register_success), submit(R.id.account_register, "ann", "pw1", null));
        assertEquals(str(R.string.str_account_register_failed), submit(R.id.account_register, "ann", "pw2", null));
        // Login first asks for the phone permission; a denial ends in a dialog, not a toast, so
        // submit isn't used here.
        main.findViewById(R.id.account_login).performClick();
        Host.answerPermissions(main, false);
        waitFor(() -> str(R.string.str_account_phone_denied).equals(dialogText()));
        assertEquals(str(R.string.str_account_phone_denied), dialogText());
        // A wrong password, with the permission granted this time when the app asks again.
        assertEquals(str(R.string.str_account_login_failed), submit(R.id.account_login, "ann", "pw2", () -> Host.answerPermissions(main, true)));
        assertEquals(str(R.string.str_account_login_success), submit(R.id.account_login, "ann", "pw1", null));
        assertEquals(main.getString(R.string.str_account_logged_in, "ann"), text(R.id.account_user));
        // After login a UDID is saved with the account and is checked against a fixed value.
        assertEquals("356938035643809", Account.loadAccount(main).getAccountUdid());
        // Logout removes the saved account and shows the form again.
        assertEquals(str(R.string.str_account_logout_over), submit(R.id.account_logout, "", "", null));
        assertFalse(Account.isAccountSaved(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.account_form).getVisibility());
        // A base URL the server has no handler for: the app reports a server error.
        System.setProperty("thermometer.server", server.baseUrl() + "/elsewhere");
        assertEquals(str(R.string.str_error_server), submit(R.id.account_login, "ann", "pw1", null));
        HttpServer blank = serve(ex -> send(ex, 200, "{}"));    // JSON without msg
        System.setProperty("thermometer.server", "http://127.0.0.1:" + blank.getAddress().getPort());
        // A reply without msg gives the network-error toast, the same toast as no reply at all.
        assertEquals(str(R.string.str_error_network), submit(R.id.account_login, "ann", "pw1", null));
        blank.stop(0);
        // With both servers stopped, the connection itself fails: network error again.
        server.stop();
        assertEquals(str(R.string.str_error_network), submit(R.id.account_register, "bob", "pw", null));
    }

    @Test
    public void readingsAreUploadedAndComeBackInRemoteModeAndCloudRecords() throws Exception {
        main = Host.launch().get();
        tab(1);
        submit(R.id.account_register, "ann", "pw1", null);
        assertEquals(str(R.string.str_account_login_success), submit(R.id.account_login, "ann", "pw1", () -> Host.answerPermissions(main, true)));
        tab(0);
        // Nothing uploaded yet, so the cloud query finds no data.
        assertEquals(str(R.string.str_home_no_data_cloud), cloudRecords());
        Uploads uploads = new Uploads();
        EventBus.getDefault().register(uploads);

        BluetoothGatt gatt = connect();
        // The offline record is dated 20 s before now.
        Calendar then = Calendar.getInstance();
        then.add(Calendar.SECOND, -20);
        // A stored-reading notification: two value bytes, then the time stamp as
        // DateUtils.parseTimestamp reads it, year low byte first and the day one less than the
        // calendar day.
        EventBus.getDefault().post(new GattOperation(4, gatt, characteristic(BluetoothLeService.OFFLINE_DATA_CHARACTERISTIC,
                (byte) 0xAC, (byte) 0x0D, (byte) then.get(Calendar.YEAR), (byte) (then.get(Calendar.YEAR) >> 8),
                (byte) then.get(Calendar.MONTH), (byte) (then.get(Calendar.DAY_OF_MONTH) - 1), (byte) then.get(Calendar.HOUR_OF_DAY),
                (byte) then.get(Calendar.MINUTE), (byte) then.get(Calendar.SECOND))));
        // One upload answer, for the offline reading.
        waitFor(() -> uploads.codes.size() == 1);
        assertEquals(str(R.string.str_home_query_complete_true), cloudRecords());
        // KEY_MODE off selects remote mode, and a new activity picks it up at launch.
        Config.saveBoolean(main, "KEY_MODE", false);
        MainActivity remote = Host.launch().get();
        // The remote activity shows the data-timeout status.
        waitFor(() -> str(R.string.str_home_data_timeout).equals(text(remote, R.id.thermometer_status)));
        assertEquals(str(R.string.str_home_data_timeout), text(remote, R.id.thermometer_status));

        // A second link on the first activity; its return is ignored and the earlier gatt carries
        // the next notification.
        connect();
        // A live temperature notification, which is uploaded too.
        EventBus.getDefault().post(new GattOperation(4, gatt, characteristic(BluetoothLeService.TEMPERATURE_CHARACTERISTIC,
                (byte) 0, (byte) 0x49, (byte) 0x0E, (byte) 0, (byte) 0xFE)));
        waitFor(() -> uploads.codes.size() == 2);
        EventBus.getDefault().unregister(uploads);
        assertEquals(Arrays.asList(4, 4), uploads.codes); // both answered "save"
        assertEquals(str(R.string.str_home_query_complete_true), cloudRecords());
        // The record chart of the first activity now holds both readings, the offline one and the
        // live one.
        LineData day = ((LineChart) main.findViewById(R.id.record_chart)).getData();
        assertEquals(2, day.getEntryCount());
        assertEquals(35f, day.getYMin(), 0.001f);
        assertEquals(36.57f, day.getYMax(), 0.001f);
        // A new launch, still in remote mode, shows the latest cloud reading on its home page.
        main = Host.launch().get();
        waitFor(() -> "36.57".equals(text(R.id.thermometer_result)));
        assertEquals("36.57", text(R.id.thermometer_result));
    }

    @Test
    public void remoteModeAndCloudRecordsNeedAnAccount() throws Exception {
        // Set on the application before launch, so the activity starts in remote mode.
        Config.saveBoolean(Host.app(), "KEY_MODE", false);
        main = Host.launch().get();
        // Remote mode with no saved account shows the not-logged-in status.
        waitFor(() -> str(R.string.str_home_not_login).equals(text(R.id.thermometer_status)));
        assertEquals(str(R.string.str_home_not_login), text(R.id.thermometer_status));
        // History refuses too, with the same text in a dialog.
        main.findViewById(R.id.current_more).performClick();
        Host.idle(Duration.ofMillis(100));
        assertEquals(str(R.string.str_home_not_login), dialogText());
    }

    /** Home's History, then its Cloud option: the query dialog's outcome. Back to the live page. */
    private String cloudRecords() throws Exception {
        main.findViewById(R.id.current_more).performClick();
        Host.idle(Duration.ofMillis(100));
        main.findViewById(R.id.head_option).performClick();
        // The query is over once the dialog no longer shows the querying text.
        waitFor(() -> !str(R.string.str_home_querying).equals(dialogText()));
        // The back arrow returns to the live page; the dialog text is read after that.
        main.findViewById(R.id.head_arrow).performClick();
        return dialogText();
    }

    /** The thermometer links as BluetoothLeService reports it. */
    private BluetoothGatt connect() {
        // The shadow adapter's device is connected directly; no scan result is involved.
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .connectGatt(main, false, new BluetoothGattCallback() { });
        // Operation 0 carries a status and a new state, here a successful connection.
        EventBus.getDefault().post(new GattOperation(0, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED, gatt));
        Host.idle(Duration.ofMillis(100));
        return gatt;
    }

    private static BluetoothGattCharacteristic characteristic(java.util.UUID uuid, byte... value) {
        // Properties and permissions are 0; the handler gets the UUID and the value set here.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, 0, 0);
        c.setValue(value);
        return c;
    }

    private void tab(int index) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_navigation)).getChildAt(0)).getChildAt(index).performClick();
        Host.idle(Duration.ofMillis(100));
    }

    /** Types into the account form, clicks, answers the phone permission if asked; the toast shown. */
    private String submit(int button, String name, String password, Runnable answer) throws Exception {
        ((EditText) main.findViewById(R.id.account_name)).setText(name);
        ((EditText) main.findViewById(R.id.account_password)).setText(password);
        // Reset so the wait below sees only this click's toast.
        ShadowToast.reset();
        main.findViewById(button).performClick();
        // The permission answer has to come after the click that makes the app ask.
        if (answer != null) answer.run();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A server of the test's own on a free loopback port. */
    static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A non-empty body is sent with its fixed length; an empty one would give length 0, which
        // this API treats as chunked.
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms simulated idle and 50 ms real sleep; on timeout it returns
        // quietly, so callers assert afterwards.
        for (int i = 0; i < 100; i++) {
            Host.idle(Duration.ofMillis(100));
            if (condition.getAsBoolean()) break;
            Thread.sleep(50);
        }
    }

    private String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : dialog.getContentView().getText().toString();
    }

    private String str(int id) {
        return Host.app().getString(id);
    }

    private String text(int id) {
        return text(main, id);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
