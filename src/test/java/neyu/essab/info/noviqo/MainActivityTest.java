/*
 * Drives MainActivity under Robolectric against a local HTTPS server whose document root is a
 * temporary folder. Each test writes the pages it needs, installs the watched package at a chosen
 * version and launches, then presses the check button, presses back or clicks dialog buttons and
 * checks text views, background colour, toasts, dialogs and started activities. waitUntil
 * alternates short sleeps with draining the main looper so posted work can land. The folder and
 * server live for the whole class, so any page a test writes stays until another write replaces
 * it.
 */
package neyu.essab.info.noviqo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * As a class rule the folder exists before startServer runs and is deleted after the class,
     * after stopServer.
     */
    @ClassRule
    public static TemporaryFolder site = new TemporaryFolder();
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for all tests, since it binds the fixed port 443 on 127.0.0.1.
        server = new StubServer(site.getRoot().toPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void serve(String path, String body) throws IOException {
        File file = new File(site.getRoot(), path);
        // Parent folders are created so nested paths such as android/index.html can be written; an
        // existing file is overwritten, which lets a test change a page mid-test.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(UTF_8));
    }

    /** Ads on: at launch, on back and on every second press; off: none. */
    private static void serveSite(String versionText, boolean ads) throws IOException {
        // The same on/off goes to both the launch and back ad switches; AdDisplayTimes is 2 with
        // ads and 0 without, and latestVersion is always 2.4.0.
        String state = ads ? "on" : "off";
        serve("app-status", "<p class=versionAddress>sample-updates</p>"
                + "<p class=downAddress>sample-updates.com/download/app.apk</p>"
                + "<p class=AdLaunchState>" + state + "</p><p class=adBackClickState>" + state + "</p>"
                + "<p class=AdDisplayTimes>" + (ads ? 2 : 0) + "</p><p class=latestVersion>2.4.0</p>");
        // versionText is put in as given, so tests can serve it with the "Version " label, without
        // it, or empty.
        serve("android/index.html", "<p class=version>" + versionText + "</p>");
    }

    /** Installs the watched app at installedVersion, launches MainActivity and, online, waits for the check. */
    static MainActivity launch(String installedVersion, boolean online) throws InterruptedException {
        PackageInfo watched = new PackageInfo();
        watched.packageName = "com.whatsapp";
        watched.versionName = installedVersion;
        // Registers com.whatsapp with the given versionName in the shadow package manager, which
        // is where the app reads the installed version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(watched);
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Must happen before setup(), because the launch itself already checks connectivity; a
        // null active network means no connection.
        if (!online) {
            shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        MainActivity activity = controller.setup().get();
        // Offline there is nothing to wait for; online it waits for the official version to be
        // filled, giving up silently at the poll limit.
        waitUntil(() -> !online || text(activity, R.id.officialVersion).length() > 0);
        return activity;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 polls with 20 ms sleeps, about 10 s plus idling; a timeout just returns, so
        // the caller's next assert reports it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        // Runs what is queued on the main looper, such as the ad listener's posted callbacks and
        // screen updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void press(MainActivity activity) {
        activity.findViewById(R.id.check_button).performClick();
    }

    private static Intent waitForInstaller(MainActivity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-slot array lets the lambda keep the intent, since
        // getNextStartedActivityForResult hands each started intent out once.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0].intent;
    }

    private static void assertScreen(MainActivity activity, int status, int button, int color) {
        assertEquals(activity.getString(status), text(activity, R.id.check_text));
        assertEquals(activity.getString(button), text(activity, R.id.check_button));
        // The background of linear1 has to be a ColorDrawable for this cast.
        assertEquals(activity.getResources().getColor(color),
                ((ColorDrawable) activity.findViewById(R.id.linear1).getBackground()).getColor());
    }

    @Test
    public void launchShowsBothVersionsAndThatAnUpdateIsOut() throws Exception {
        serveSite("Version 2.3.4", false);
        MainActivity activity = launch("2.3.3", true);

        assertEquals("2.3.3", text(activity, R.id.installedVersion));
        assertEquals("2.3.4", text(activity, R.id.officialVersion));
        assertScreen(activity, R.string.differ_condition, R.string.button_different, R.color.color_different);
        // The "Good Bye." toast is what these tests count as an ad being shown; ads are off here.
        assertFalse(ShadowToast.showedToast("Good Bye."));
    }

    @Test
    public void upToDateSaysSoAndPressingOnlyToasts() throws Exception {
        serveSite("Version 2.3.4", false);
        MainActivity activity = launch("2.3.4", true);
        assertScreen(activity, R.string.equal_condition, R.string.button_equal, R.color.color_equal);

        press(activity);
        // With equal versions a press only repeats the status text as a toast.
        assertEquals(activity.getString(R.string.equal_condition), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionIsReadWithOrWithoutItsLabelOrFromTheConfigurationPage() throws Exception {
        // An empty version page makes the official version come from the configuration's
        // latestVersion, 2.4.0.
        serveSite("", false);
        assertEquals("2.4.0", text(launch("2.3.3", true), R.id.officialVersion));

        // A configuration page without AdDisplayTimes is still read, too.
        serveSite("2.3.4", false);
        // Replaces the configuration with only versionAddress; the version page now reads "2.3.4"
        // without its label.
        serve("app-status", "<p class=versionAddress>sample-updates</p>");
        assertEquals("2.3.4", text(launch("2.3.3", true), R.id.officialVersion));
    }

    @Test
    public void withoutNetworkItToastsAtLaunchAndOnCheckAndFetchesNothing() throws Exception {
        serveSite("Version 2.3.4", false);
        MainActivity activity = launch("2.3.3", false);
        assertEquals(activity.getString(R.string.network_connection), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        press(activity);
        assertEquals(activity.getString(R.string.network_connection), ShadowToast.getTextOfLatestToast());
        // Gives any fetch time to arrive and be posted; the official version must still be empty.
        Thread.sleep(200);
        idle();
        assertEquals("", text(activity, R.id.officialVersion));
    }

    @Test
    public void downloadHandsThePackageToTheInstallerThenChecksAgain() throws Exception {
        serveSite("Version 2.3.4", true);
        serve("download/app.apk", "package bytes 2.3.4");
        MainActivity activity = launch("2.3.3", true);

        press(activity);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.progress_dialog),
                ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
        // Waits for the download to finish and the installer intent to be started.
        Intent installer = waitForInstaller(activity);
        File apk = new File(Environment.getExternalStorageDirectory(), "download/WhatsApp.apk");
        assertArrayEquals("package bytes 2.3.4".getBytes(UTF_8), Files.readAllBytes(apk.toPath()));
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Feeds RESULT_OK back as if the installer had returned.
        shadowOf(activity).receiveResult(installer, MainActivity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.againCheck), text(activity, R.id.check_text));
        assertEquals(activity.getString(R.string.button_Check), text(activity, R.id.check_button));

        // The next press checks again; no launch ad follows the installer, nor does this second press bring one.
        ShadowToast.reset();
        // The installed version is still 2.3.3, so serving 2.3.3 makes the recheck end in the
        // equal state.
        serve("android/index.html", "<p class=version>Version 2.3.3</p>");
        press(activity);
        // Right after the press, status and button both read check_condition until the fetch ends.
        assertEquals(activity.getString(R.string.check_condition), text(activity, R.id.check_text));
        assertEquals(activity.getString(R.string.check_condition), text(activity, R.id.check_button));
        waitUntil(() -> text(activity, R.id.officialVersion).equals("2.3.3"));
        assertScreen(activity, R.string.equal_condition, R.string.button_equal, R.color.color_equal);
        assertFalse(ShadowToast.showedToast("Good Bye."));
    }

    @Test
    public void aFailedOrCancelledDownloadOpensNoInstaller() throws Exception {
        serveSite("Version 2.3.4", false);
        // The server answers 404 for the missing file, so the download fails.
        new File(site.getRoot(), "download/app.apk").delete();
        MainActivity activity = launch("2.3.3", true);

        press(activity);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());

        // Cancel closes the dialog, asks for an ad and stops the download.
        serve("download/app.apk", "package bytes 2.3.4");
        press(activity);
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(progress.isShowing());
        assertTrue(ShadowToast.showedToast("Good Bye."));
        // Gives a download that was not stopped time to finish and start the installer.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backAsksBeforeClosingAndYesEndsTheProcess() throws Exception {
        serveSite("Version 2.3.4", false);
        MainActivity activity = launch("2.3.4", true);

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Closing Application", shadowOf(dialog).getTitle().toString());
        // The negative button closes only the dialog: the activity keeps running and no ad is
        // shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowToast.showedToast("Good Bye."));

        activity.onBackPressed();
        // Allows every permission but turns System.exit into a SecurityException carrying the
        // status, so the test JVM survives the exit; the expected status is 1.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Reached only if the positive button did not call System.exit.
            throw new AssertionError("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Removes the exit trap even when the assertion fails, so later tests run normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void adsShowAtLaunchOnEveryNthPressAndOnBack() throws Exception {
        serveSite("Version 2.3.4", true);
        MainActivity activity = launch("2.3.4", true);
        assertTrue(ShadowToast.showedToast("Good Bye."));

        // 2.3.4 matches 2.3.4, so a press without an ad leaves the equal-status toast as the
        // latest; with AdDisplayTimes 2, four presses should give two ads.
        int ads = 0;
        for (int i = 0; i < 4; i++) {
            press(activity);
            idle();
            ads += "Good Bye.".equals(ShadowToast.getTextOfLatestToast()) ? 1 : 0;
        }
        assertEquals(2, ads);

        ShadowToast.reset();
        // Back both shows an ad and opens the closing dialog.
        activity.onBackPressed();
        idle();
        assertTrue(ShadowToast.showedToast("Good Bye."));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
