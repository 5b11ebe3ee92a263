package com.selvilix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.rensaRio.update.Updater;
import com.selvilix.AppTest;
import com.selvilix.ledongymnasium.StartActivity;
import com.selvilix.ledonmobiledevice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The daily update check of the start screen, down to the install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Static, so the slow build and signing run once for the whole class.
     */
    private static File apk1, apk2, otherKeyApk;
    /**
     * Certificate exported from the release keystore; the installed package is given it as its
     * only signature.
     */
    private static byte[] releaseCert;

    private StandInServer server;
    private File updates;
    private PackageInfo installed;

    /** Release apks of this app, versions 1 and 2, signed as releases are: aapt, keytool, apksigner. */
    @BeforeClass
    public static void makeReleases() throws Exception {
        File dir = Files.createTempDirectory("releases").toFile();
        // Both release versions are signed with one key, while otherKeyApk gets a different key
        // but the same version code 2.
        apk1 = release(dir, 1, "release");
        apk2 = release(dir, 2, "release");
        otherKeyApk = release(dir, 2, "other");
        run(dir, "keytool", "-exportcert", "-keystore", "release.jks", "-storepass", "secret123",
                "-alias", "key", "-file", "release.cer");
        releaseCert = Files.readAllBytes(new File(dir, "release.cer").toPath());
    }

    private static File release(File dir, int code, String key) throws Exception {
        File apk = new File(dir, key + "-" + code + ".apk");
        // Packages the app's manifest and resources with the version code replaced and the name
        // set to "1." plus code minus 1. For code 2 that gives "1.1", which the offer dialog is
        // expected to show.
        run(dir, "aapt", "package", "-f", "-M", new File("src/main/AndroidManifest.xml").getAbsolutePath(),
                "-S", new File("src/main/res").getAbsolutePath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath(),
                "--version-code", "" + code, "--version-name", "1." + (code - 1), "--replace-version");
        // The keystore is generated only on first use, so apk1 and apk2 share one release key.
        if (!new File(dir, key + ".jks").exists()) {
            run(dir, "keytool", "-genkeypair", "-keystore", key + ".jks", "-storepass", "secret123",
                    "-keypass", "secret123", "-alias", "key", "-dname", "CN=" + key, "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650");
        }
        // v4 signing is turned off, so apksigner writes no separate .idsig file next to the apk.
        run(dir, "apksigner", "sign", "--v4-signing-enabled", "false", "--ks", key + ".jks",
                "--ks-pass", "pass:secret123", "--ks-key-alias", "key", apk.getPath());
        return apk;
    }

    private static void run(File dir, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(dir).inheritIO().start();
        // A non-zero exit fails the class setup, with the command line as the message.
        assertEquals(String.join(" ", command), 0, process.waitFor());
    }

    @Before
    public void installVersionOne() throws Exception {
        server = AppTest.startServer();
        updates = new File(server.folder, "update");
        updates.mkdirs();
        freshUpdater();

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The package manager's own mutable record is changed, so version, signature and source
        // path are what the updater reads back.
        installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg);
        installed.versionCode = 1;
        installed.signatures = new Signature[] {new Signature(releaseCert)};
        // The installed apk is apk1, the base that a patch from version 1 to version 2 applies to.
        installed.applicationInfo.sourceDir = apk1.getPath();
        // 50000 free blocks on the data directory leave room for downloads; the short-of-disk case
        // lowers this to 1.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    /** As in a fresh app process: a new updater, which reads the server setting. */
    private static void freshUpdater() throws Exception {
        // Clearing the static field makes the next check create a new Updater, which picks up a
        // changed server address.
        Field instance = Updater.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void publish(File apk, int code) throws Exception {
        // Published files are named app-<code>.apk in the update folder.
        Files.copy(apk.toPath(), new File(updates, "app-" + code + ".apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private void announce(int code) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(updates, "release.properties"));
        // UTF-8 is needed for the notes text; code 3 announces version name 1.2.
        out.write(("versionCode=" + code + "\nversionName=1." + (code - 1) + "\nnotes=更快的连接\n").getBytes("UTF-8"));
        out.close();
    }

    /** The start screen on a day it has not checked yet. */
    private StartActivity start() {
        // The stored check day is cleared first; otherwise a second start on the same day would
        // not check at all.
        RuntimeEnvironment.getApplication().getSharedPreferences("rensaRio_update.xml", 0).edit().clear().commit();
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static AlertDialog awaitDialog(final String text) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        // Scans every dialog shown so far, keeps the last showing AlertDialog whose message
        // contains the text, and polls until one is found.
        AppTest.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                    if (message != null && message.toString().contains(text)) {
                        found[0] = (AlertDialog) dialog;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent awaitInstall(final Activity start) throws Exception {
        final Intent[] install = new Intent[1];
        AppTest.await(() -> {
            // Each poll consumes one started intent, so the loop ends at the first start after the
            // offer.
            install[0] = shadowOf(start).getNextStartedActivity();
            return install[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The install intent must view the file with the apk MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        return install[0];
    }

    private StartActivity confirmOffer() throws Exception {
        StartActivity start = start();
        // The first toast of a check is the checking text, shown before the offer dialog appears.
        assertEquals(start.getString(R.string.checking), ShadowToast.getTextOfLatestToast());
        AlertDialog offer = awaitDialog("1.1");
        assertTrue(shadowOf(offer).getMessage().toString().contains("更快的连接"));
        // The offer shows the notes from release.properties and a size in KB.
        assertTrue(shadowOf(offer).getMessage().toString().contains("KB"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return start;
    }

    @Test
    public void wholeApkIsDownloadedCheckedAndInstalledOncePerDay() throws Exception {
        announce(2);
        publish(apk2, 2);
        StartActivity start = confirmOffer();
        Intent install = awaitInstall(start);
        File downloaded = new File(install.getData().getPath());
        assertEquals(PatchDirectory.getPatchDirectory() + "rensaRio_ledonmobiledevice.apk", downloaded.getPath());
        assertArrayEquals(Files.readAllBytes(apk2.toPath()), Files.readAllBytes(downloaded.toPath()));
        // The check stores the day of the month under DATE_GAME.
        assertEquals(Calendar.getInstance().get(Calendar.DATE), start
                .getSharedPreferences("rensaRio_update.xml", 0).getInt("DATE_GAME", -1));

        ShadowToast.reset();
        // A second start on the same day shows no toast, so no check was made.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(0, ShadowToast.shownToastCount());
        downloaded.delete();
    }

    @Test
    public void smartModePatchesTheInstalledApk() throws Exception {
        announce(2);
        // With both versions published, the update is built by patching the installed apk1. The
        // rebuilt file must equal apk2, and the patch file must be gone afterwards.
        publish(apk1, 1);
        publish(apk2, 2);
        StartActivity start = confirmOffer();
        Intent install = awaitInstall(start);
        File rebuilt = new File(install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(apk2.toPath()), Files.readAllBytes(rebuilt.toPath()));
        assertFalse(new File(PatchDirectory.getPatchDirectory() + "rensaRio_app.patch").exists());
        rebuilt.delete();
    }

    @Test
    public void patchThatCannotBeAppliedIsReported() throws Exception {
        announce(2);
        publish(apk1, 1);
        publish(apk2, 2);
        // A patch from 1 to 2 whose content is not a patch at all must end in the package-error
        // dialog.
        Files.write(new File(updates, "app-1-2.patch").toPath(), "not a patch".getBytes("UTF-8"));
        StartActivity start = confirmOffer();
        awaitDialog(start.getString(R.string.updatePackageError));
    }

    @Test
    public void noUpdateShortOfDiskCancelAndNetError() throws Exception {
        start();
        AppTest.awaitToast(RuntimeEnvironment.getApplication().getString(R.string.noUpdateNecessary));

        announce(2);
        publish(apk2, 2);
        // One free block is too little for the update, so the short-of-disk dialog is shown
        // instead of an offer.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        start();
        awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.shortOfDisk));

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        start();
        // The negative button declines the offer, which is reported with a toast.
        awaitDialog("1.1").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTest.awaitToast(RuntimeEnvironment.getApplication().getString(R.string.updateCanceled));

        String address = System.getProperty("ledon.server");
        // Nothing listens on port 1, so the request fails; the old address is put back in finally
        // for the tests that follow.
        System.setProperty("ledon.server", "http://127.0.0.1:1");
        try {
            // A fresh updater is needed here so that the changed address is read.
            freshUpdater();
            start();
            AppTest.awaitToast(RuntimeEnvironment.getApplication().getString(R.string.netError));
        } finally {
            System.setProperty("ledon.server", address);
        }
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        // Version 3 is announced but app-3.apk is never published, so the confirmed download
        // fails.
        announce(3);
        confirmOfferOfVersion("1.2");
        awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.downloadInterrupt));
    }

    private void confirmOfferOfVersion(String version) throws Exception {
        start();
        awaitDialog(version).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void apkOfThatVersionAlreadyDownloadedIsOfferedForInstall() throws Exception {
        announce(2);
        publish(apk2, 2);
        File kept = new File(PatchDirectory.getPatchDirectory() + "rensaRio_ledonmobiledevice.apk");
        // A copy of apk2 already in the patch directory is found, so installing is offered without
        // downloading it again.
        Files.copy(apk2.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        StartActivity start = start();
        awaitDialog(start.getString(R.string.lastVersionHasFound)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(kept.getPath(), awaitInstall(start).getData().getPath());
        kept.delete();
    }

    @Test
    public void apkSignedByAnotherKeyIsRefused() throws Exception {
        announce(2);
        publish(otherKeyApk, 2);
        StartActivity start = confirmOffer();
        awaitDialog(start.getString(R.string.signFailure));
        // the installer is not opened
        assertNull(shadowOf(start).getNextStartedActivity());
        new File(PatchDirectory.getPatchDirectory() + "rensaRio_ledonmobiledevice.apk").delete();
    }

    @Test
    public void anotherPackageIsCheckedAgainstItsOwnSigner() throws Exception {
        announce(2);
        publish(apk2, 2);
        // The host app now has an unrelated signature, while the target package carries the
        // release certificate that apk2 is signed with. Passing the check therefore shows the
        // target's own signer is used.
        installed.signatures = new Signature[] {new Signature("0102")};
        PackageInfo target = new PackageInfo();
        target.packageName = "com.example.target";
        target.versionCode = 1;
        target.signatures = new Signature[] {new Signature(releaseCert)};
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(target);
        ComponentName main = new ComponentName(target.packageName, "Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The target package gets a launcher activity, like an installed app.
        pm.addIntentFilterForActivity(main, launcher);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // UpdateManager is built directly, hosted by a plain Activity and aimed at the target
        // package, with no StartActivity involved.
        new UpdateManager(host, "ledonmobiledevice", target.packageName).checkVersion(null);
        awaitDialog("1.1").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        new File(awaitInstall(host).getData().getPath()).delete();
    }
}
