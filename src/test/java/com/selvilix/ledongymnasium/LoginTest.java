/*
 * Drives LoginActivity end to end against a server started fresh for each test. The tests type
 * into the form, click login, then wait until the activity asks to start its next screen. They
 * check which screen follows: StartActivity when the account already has a profile,
 * CompleteInfoActivity when it does not. They also check what lands in PreferenceHelper, the form
 * and network checks, and how the remember and auto-login boxes behave. LoginCallback is also fed
 * every server return code directly. After each finished or refused attempt, loginIdle must be
 * true again so the button works once more.
 */
package com.selvilix.ledongymnasium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.selvilix.AppTest;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.Md5Utils;
import com.selvilix.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Started before each test and stopped after it, so accounts registered in one test never
     * reach another.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTest.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a new LoginActivity, fills both fields and clicks login. The synchronous form checks
     * leave their toast at once. A server reply comes later, so callers either await a started
     * activity or await a toast.
     */
    private LoginActivity typeAndLogin(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_useraccount)).setText(account);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.user_login).performClick();
        return login;
    }

    /**
     * The one-element array lets the anonymous Condition keep the intent it saw.
     * getNextStartedActivity removes the intent from Robolectric's queue, so the kept copy is the
     * one compared after AppTest.await sees met() return true.
     */
    private void awaitStarted(final LoginActivity login, String activity) throws Exception {
        final Intent[] next = new Intent[1];
        AppTest.await(new AppTest.Condition() {
            public boolean met() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(activity, next[0].getComponent().getClassName());
    }

    @Test
    public void loginWithCompleteProfileOpensStartAndStoresIt() throws Exception {
        AppTest.register(server, "runner01", "secret1");
        // the profile is completed once, as CompleteInfoActivity posts it
        long time = System.currentTimeMillis() / 1000;
        // The sign is the MD5 of user id, birth, sex, weight, height, the time in seconds and a
        // key, joined in that order. That order is not the order the parameters are sent in, so
        // both must be kept as they are here.
        AppTest.post(server.address() + "/updateUser", "userinforUserId", "1", "userinforSex", "0",
                "userinforHeight", "168", "userinforWeight", "55", "userinforBirth", "19920315", "time", "" + time,
                "sign", Md5Utils.md5("1" + "19920315" + "0" + "55" + "168" + time + "SIGN_SECRET_PLACEHOLDER"));

        // The profile was posted for user 1, and the userId assertion below expects the same 1 for
        // the account registered above.
        LoginActivity login = typeAndLogin("runner01", "secret1");
        awaitStarted(login, StartActivity.class.getName());

        PreferenceHelper prefs = AppTest.prefs();
        // These are read only after awaitStarted, so the login reply has already been handled when
        // the toast and preferences are checked.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("userId"));
        assertEquals("168", prefs.getString("height"));
        assertEquals("55", prefs.getString("weight"));
        assertEquals("19920315", prefs.getString("birthday"));
        // Sex is stored as an int, while height, weight and birthday stay strings, matching the
        // posted values 0, "168", "55" and "19920315".
        assertEquals(0, prefs.getInt("sex"));
        // both boxes are ticked by default: auto-login is kept, so the next start skips the form
        assertEquals(1, prefs.getInt("login"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void newAccountWithoutProfileOpensCompleteInfo() throws Exception {
        AppTest.register(server, "newbie01", "secret1");
        // No profile was posted for this account, so the reply leads to CompleteInfoActivity and
        // no height is stored, which leaves the preference null.
        LoginActivity login = typeAndLogin("newbie01", "secret1");
        awaitStarted(login, CompleteInfoActivity.class.getName());
        assertNull(AppTest.prefs().getString("height"));
    }

    @Test
    public void formChecksAndNoNetwork() throws Exception {
        // Each of these is refused before any request. The toast is read straight after the click
        // with no waiting, which shows the checks run synchronously.
        typeAndLogin("", "secret1");
        assertEquals("当前账号为空", ShadowToast.getTextOfLatestToast());
        typeAndLogin("runner01", "");
        assertEquals("当前密码为空", ShadowToast.getTextOfLatestToast());
        // "run" is refused as a malformed account, unlike "runner01". loginIdle is still true
        // afterwards, so the same activity can try again.
        LoginActivity login = typeAndLogin("run", "secret1");
        assertEquals("当前账号不符合规范，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(login.loginIdle);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next click on the same activity shows the network message.
        // Its fields still hold "run", so the network check must come before the account-format
        // check.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.user_login).performClick();
        assertEquals("当前网络不可用，请确保网络连接通畅", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedPasswordRefillsTheFormAndLogsInAgain() throws Exception {
        AppTest.register(server, "runner01", "secret1");
        // what an earlier login with the remember box off leaves behind
        AppTest.prefs().putString("personInfo", "");
        // The remember box is left ticked here, so this login saves "account/md5(password)" into
        // personInfo.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // keep the password, but no auto-login
        ((android.widget.CheckBox) first.findViewById(R.id.use_autoLogin)).setChecked(false);
        ((EditText) first.findViewById(R.id.login_useraccount)).setText("runner01");
        ((EditText) first.findViewById(R.id.login_userpassword)).setText("secret1");
        // Auto-login was unticked, so the stored login flag must be 0 even though the credentials
        // are remembered.
        first.findViewById(R.id.user_login).performClick();
        awaitStarted(first, CompleteInfoActivity.class.getName());
        assertEquals(0, AppTest.prefs().getInt("login"));
        assertEquals("runner01/" + Md5Utils.md5("secret1"), AppTest.prefs().getString("personInfo"));

        // A new activity refills both fields from personInfo. The password field holds the MD5
        // hash, not the typed text.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("runner01", ((EditText) second.findViewById(R.id.login_useraccount)).getText().toString());
        assertEquals(Md5Utils.md5("secret1"),
                ((EditText) second.findViewById(R.id.login_userpassword)).getText().toString());
        // Clicking with the refilled hash must still reach CompleteInfoActivity, the same screen
        // the first login reached.
        second.findViewById(R.id.user_login).performClick();
        awaitStarted(second, CompleteInfoActivity.class.getName());
    }

    @Test
    public void savedAutoLoginSkipsTheForm() {
        PreferenceHelper prefs = AppTest.prefs();
        // With login set to 1, setup alone starts the next screen, with no typing or click. No
        // height is stored yet, so that screen is CompleteInfoActivity.
        prefs.putInt("login", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(CompleteInfoActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Once a profile is stored, the same flag leads to StartActivity, and the form activity
        // finishes itself.
        AppTest.storeProfile("170", "65", "1990-01-01", 1);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void everyReturnCodeHasItsMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The callback is built straight from the activity and three strings, with no server
        // involved. onSuccess runs on the test thread, so each toast can be read at once.
        LoginCallback callback = new LoginCallback(login, "runner01", "md5", "saved");
        String[][] codes = {{"1", "携带参数错误"}, {"2", "用户名不存在"}, {"3", "请求超时"},
                {"4", "账户名和密码为空"}, {"5", "密码不正确"}, {"99", "服务器异常"}};
        for (String[] code : codes) {
            // Setting loginIdle to false before each reply imitates a request in flight, so the
            // later assertion proves that each code resets it.
            login.loginIdle = false;
            callback.onSuccess(new ResponseInfo<String>("{\"ret\":\"" + code[0] + "\"}"));
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
            assertTrue(login.loginIdle);
        }
        login.loginIdle = false;
        // A body that is not JSON shows no checked message but must still reset loginIdle.
        // onFailure shows the general login-failed toast.
        callback.onSuccess(new ResponseInfo<String>("not json"));
        assertTrue(login.loginIdle);
        callback.onFailure(new HttpException(0, "refused", null), "refused");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
}
