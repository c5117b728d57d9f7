/*
 * Robolectric tests of the guide tab inside MainActivity: the version check, APK download and
 * hand-off to the installer, the permission and error dialogs, failed downloads and the guide's
 * sub-pages. setUp starts a CloudServer, points the thermometer.server property at it and opens
 * tab 4. Tests click through the guide and use await, which idles and sleeps until a dialog with
 * the expected title shows. A built APK of this app is read from target/resources.ap_ and
 * published, and a copy with its manifest package renamed serves as another app's APK.
 */
package com.lannomex.thermometer;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.stubs.CloudServer;
import com.lannomex.thermometer.ui.activity.MainActivity;
import com.lannomex.thermometer.ui.widget.NavigationBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guide tab (job 11) driven inside MainActivity against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private CloudServer server;
    private MainActivity main;
    /**
     * Root view of the GuideFragment, looked up by its tag once the tab is shown.
     */
    private View guide;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("thermometer.server", server.baseUrl());
        main = Host.launch().get();
        ((NavigationBar) main.findViewById(R.id.main_navigation)).setCurrentItem(4);
        // A full simulated second, so the fragment transaction is done before the lookup by tag.
        Host.idle(Duration.ofSeconds(1));
        guide = main.getFragmentManager().findFragmentByTag("GuideFragment").getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void click(View view) {
        // Each click is followed by a simulated second so posted work and animations settle.
        view.performClick();
        Host.idle(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    /** Waits (bounded) until the latest dialog shows with the title. */
    private MaterialDialog await(int title) throws InterruptedException {
        // At most 100 rounds of 100 ms idle and 100 ms sleep; only a showing MaterialDialog with
        // exactly that title matches, and otherwise it fails with the title in the message.
        for (int i = 0; i < 100; i++) {
            Host.idle(Duration.ofMillis(100));
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof MaterialDialog && d.isShowing()
                    && ((MaterialDialog) d).getTitleView().getText().toString().equals(main.getString(title))) {
                return (MaterialDialog) d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + main.getString(title));
    }

    /** The user's answer to the system request the guide fragment made; a denial makes Android offer the rationale next. */
    @Test
    public void newerVersionIsDownloadedVerifiedAndHandedToTheInstaller() throws Exception {
        // aapt's package of the app's manifest and resources is an APK of this app
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        // Version code 2 counts as new; version code 1, published in the next test, does not.
        server.publishApk(2, "2.0", apk);
        click(guide.findViewById(R.id.guide_updates));
        // Grants the storage permission the guide asks for.
        Host.answerPermissions(main, true);
        MaterialDialog dialog = await(R.string.str_guide_version_new);
        assertEquals("2.0", dialog.getContentView().getText().toString());
        View update = dialog.getActionButton(DialogAction.POSITIVE);
        // The update button is laid out and shown, not just present.
        assertTrue(update.isShown() && update.getWidth() > 0);
        assertEquals(main.getString(R.string.str_update), ((TextView) update).getText().toString());
        click(update);

        MaterialDialog install = await(R.string.str_guide_download_complete);
        // The first dialog reported the download progress and reached 100.
        assertEquals(100, dialog.getCurrentProgress());
        click(install.getActionButton(DialogAction.POSITIVE));
        // The install intent opens the downloaded file through the app's file provider and grants
        // read access to it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = intent.getData();
        assertEquals("content://com.lannomex.thermometer.util.UemiFileProvider/download/thermometer_v2.apk", uri.toString());
        // Querying the content URI gives the file's size, which equals the published APK's length.
        try (Cursor c = main.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(apk.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void permissionAndUpdateErrorsShowTheirDialogs() throws Exception {
        View updates = guide.findViewById(R.id.guide_updates);
        click(updates);
        // A denied storage request leads to the permission-denied dialog.
        Host.answerPermissions(main, false);
        for (String p : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // With a rationale due, the next attempt shows the guide's own request dialog before
            // asking the system.
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(p, true); // as after a denial
        }
        click(await(R.string.str_permission_denied).getActionButton(DialogAction.POSITIVE));
        click(updates);
        click(await(R.string.str_permission_request).getActionButton(DialogAction.POSITIVE));
        Host.answerPermissions(main, true);
        // nothing published: the version list is empty
        click(await(R.string.str_error_server).getActionButton(DialogAction.POSITIVE));

        // Version 1 is not newer, so the guide reports no updates.
        server.publishApk(1, "1.0", new byte[]{1});
        click(updates);
        click(await(R.string.str_guide_no_updates).getActionButton(DialogAction.POSITIVE));

        // an APK of another app: this app's package with its manifest's package renamed
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream("target/resources.ap_"));
             ZipOutputStream out = new ZipOutputStream(other)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Only AndroidManifest.xml is copied into the new package; every other entry is
                // left out.
                if (!e.getName().equals("AndroidManifest.xml")) continue;
                // ISO-8859-1 maps each byte to one char and back, so the binary XML passes the
                // string replace unchanged apart from the match.
                String xml = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                // The package name is matched as UTF-16LE bytes; both names have the same length,
                // so the manifest's offsets stay valid.
                String from = new String("thermometer".getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1);
                String to = new String("thermometex".getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1);
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(xml.replace(from, to).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        server.publishApk(3, "3.0", other.toByteArray());
        click(updates);
        click(await(R.string.str_guide_version_new).getActionButton(DialogAction.POSITIVE));
        // The APK with the other package ends in the download-error text.
        MaterialDialog failed = await(R.string.str_guide_download_failed);
        assertEquals(main.getString(R.string.str_guide_download_error), failed.getContentView().getText().toString());
        View confirm = failed.getActionButton(DialogAction.NEGATIVE);
        // The negative button is laid out and shown; it closes the failure dialog.
        assertTrue(confirm.isShown() && confirm.getWidth() > 0);
        click(confirm);

        // With the server stopped, the version check fails with a network error.
        server.stop();
        click(updates);
        await(R.string.str_error_network);
    }

    @Test
    public void failedDownloadsLeaveNoFile() throws Exception {
        AtomicInteger downloads = new AtomicInteger();
        HttpServer site = CloudTest.serve(ex -> {
            // The version XML points apkUrl back at this server's own port.
            if (ex.getRequestURI().getPath().endsWith(".xml")) {
                CloudTest.send(ex, 200, "<update><information><versionCode>9</versionCode><versionName>9.0</versionName><apkUrl>http://127.0.0.1:"
                        + ex.getLocalAddress().getPort() + "/thermometer_v9.apk</apkUrl></information></update>");
            } else if (downloads.getAndIncrement() > 0) {
                CloudTest.send(ex, 404, "not found");
            } else {
                ex.sendResponseHeaders(200, 1000);    // the link drops after 10 of 1000 bytes
                ex.getResponseBody().write(new byte[10]);
                ex.close();
            }
        });
        System.setProperty("thermometer.server", "http://127.0.0.1:" + site.getAddress().getPort());
        File apk = new File(Environment.getExternalStorageDirectory(), "thermometer_v9.apk");
        // Two attempts, a cut-off body and then a 404; neither may leave the file on external
        // storage.
        for (int attempt = 0; attempt < 2; attempt++) {
            click(guide.findViewById(R.id.guide_updates));
            // The permission is asked for only on the first attempt; once granted it stays
            // granted.
            if (attempt == 0) Host.answerPermissions(main, true);
            click(await(R.string.str_guide_version_new).getActionButton(DialogAction.POSITIVE));
            MaterialDialog failed = await(R.string.str_guide_download_failed);
            assertEquals(main.getString(R.string.str_guide_download_failed_tips), failed.getContentView().getText().toString());
            assertFalse(apk.exists());
            click(failed.getActionButton(DialogAction.POSITIVE));
        }
        site.stop(0);
    }

    @Test
    public void subPagesShowTheirContentAndReturnToTheMenu() throws Exception {
        RecyclerView recycler = (RecyclerView) guide.findViewById(R.id.guide_recycler);
        click(guide.findViewById(R.id.guide_instructions));
        assertEquals(main.getString(R.string.str_guide_instructions), text(R.id.head_content));
        // The instructions page lists three image rows.
        assertEquals(3, recycler.getAdapter().getItemCount());
        View row = recycler.getChildAt(0);
        assertEquals(main.getString(R.string.str_guide_image_features), ((TextView) row.findViewById(R.id.guide_image_title)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.guide_image_content)).getDrawable() != null);
        // The back arrow returns to the About menu.
        click(guide.findViewById(R.id.head_arrow));
        assertEquals(main.getString(R.string.str_guide_about), text(R.id.head_content));
        assertTrue(guide.findViewById(R.id.guide_updates).isShown());

        click(guide.findViewById(R.id.guide_problem));
        // The problems page lists fifteen numbered entries, the first numbered 1.
        assertEquals(15, recycler.getAdapter().getItemCount());
        row = recycler.getChildAt(0);
        assertEquals("1", ((TextView) row.findViewById(R.id.guide_string_id)).getText().toString());
        assertEquals(main.getString(R.string.str_cp_01_title), ((TextView) row.findViewById(R.id.guide_string_title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.guide_string_content)).getText().length() > 0);
        // The back key also returns to the About menu.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.str_guide_about), text(R.id.head_content));
        assertTrue(guide.findViewById(R.id.guide_updates).isShown());

        click(guide.findViewById(R.id.guide_store));
        // The store entry asks for confirmation, then opens a web page.
        click(await(R.string.str_guide_online_store).getActionButton(DialogAction.POSITIVE));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://item.jd.com/13188573341.html", intent.getDataString());
    }
}
