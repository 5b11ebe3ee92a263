package com.selvilix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvilix.util.Md5Utils;
import com.selvilix.util.PreferenceHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** Shared pieces of the app's tests: the stand-in server, waiting on the main looper, the profile. */
public final class AppTest {

    /**
     * A check that may throw, polled by await between runs of the main looper.
     */
    public interface Condition {
        boolean met() throws Exception;
    }

    private AppTest() {
    }

    /** Starts the stand-in server on a free port and points the app's settings at it. */
    public static StandInServer startServer() throws Exception {
        return startServer(Files.createTempDirectory("stand-in").toFile());
    }

    /** The same, serving the files in folder (GET /video/NAME answers folder/video/NAME). */
    public static StandInServer startServer(File folder) throws Exception {
        // Port 0 lets the server take any free port, so address() has to be read after
        // construction.
        StandInServer server = new StandInServer(0, folder);
        System.setProperty("ledon.server", server.address());
        System.setProperty("ledon.video", server.address() + "/video");
        return server;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void await(Condition condition) throws Exception {
        // The condition is checked after each idle and before the deadline test, so one that
        // becomes true on the last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every task already queued on the main looper, so callbacks posted from
            // server or Bluetooth threads take effect before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep gives those threads time to post more work instead of spinning the
            // loop.
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until a toast with this text shows. */
    public static void awaitToast(final String text) throws Exception {
        await(new Condition() {
            public boolean met() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static PreferenceHelper prefs() {
        // Each call makes a fresh helper over the application context, so tests read and write the
        // same store the app uses.
        return new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /** Stores a complete profile, as a logged-in user has. */
    public static void storeProfile(String height, String weight, String birthday, int sex) {
        PreferenceHelper prefs = prefs();
        prefs.putString("height", height);
        prefs.putString("weight", weight);
        prefs.putString("birthday", birthday);
        prefs.putInt("sex", sex);
    }

    /** Registers an account on the server as RegisterActivity does; returns the answer. */
    public static String register(StandInServer server, String name, String password) throws Exception {
        // The password is hashed before sending, and the hash, not the plain text, goes into the
        // signature.
        String psw = Md5Utils.md5(password);
        // Seconds since the epoch; the same reading is sent as time and used in sign, so both have
        // to come from this one value.
        long time = System.currentTimeMillis() / 1000;
        return post(server.address() + "/userregister", "accountName", name, "accountPassword", psw,
                "time", String.valueOf(time), "sign", Md5Utils.md5(name + psw + time + "SIGN_SALT_PLACEHOLDER"));
    }

    /** Posts a form and returns the body of the answer. */
    public static String post(String url, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields alternate name and value; an odd count would read past the end at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send the form as a POST body.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // Opening the input completes the request; an error status makes it throw instead of
        // returning a body.
        InputStream in = connection.getInputStream();
        String body = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return body;
    }
}
