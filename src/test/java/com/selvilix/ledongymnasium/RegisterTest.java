/*
 * Exercises RegisterActivity in the two modes set by the mark extra: 1 registers a new account and
 * 0 changes a password. Each test uses a fresh server. Phone registration needs an SMS code, which
 * the test reads back from the SMSSDK log tag. The 30-second countdown on the get-code button is
 * driven by Robolectric's looper clock. Username mode needs no code, only matching passwords.
 * RegisterResponseHandler and ChangePasswordResponseHandler are also fed each return code
 * directly. Every activity opened is destroyed in @After before the server stops.
 */
package com.selvilix.ledongymnasium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.selvilix.AppTest;
import com.selvilix.ledonmobiledevice.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTest.startServer();
    }

    /**
     * Holds every controller made by open(), so teardown can destroy each page it opened.
     */
    private final List<ActivityController<RegisterActivity>> opened = new ArrayList<ActivityController<RegisterActivity>>();

    @After
    public void stopServer() {
        // a destroyed page stops hearing the SMS service, as it does in the app
        for (ActivityController<RegisterActivity> controller : opened) {
            // Destruction runs before server.stop, so no page is still alive when the server goes
            // away.
            controller.destroy();
        }
        server.stop();
    }

    /**
     * The mark extra picks the mode. setup takes the activity through create, start and resume
     * before it is returned.
     */
    private RegisterActivity open(int mark) {
        ActivityController<RegisterActivity> controller =
                Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("mark", mark)).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void fill(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the last four characters of the newest SMSSDK log line as the code. This needs at
     * least one such log line, because get on an empty list throws.
     */
    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String line = logs.get(logs.size() - 1).msg;
        return line.substring(line.length() - 4);
    }

    @Test
    public void phoneRegistrationChecksTheSmsCodeThenOpensCompleteInfo() throws Exception {
        // Opened first so the test can check that a successful registration finishes the login
        // page as well as the register page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = open(1);
        fill(register, R.id.register_account, "13812345678");
        Button getCode = (Button) register.findViewById(R.id.register_get_authcode);
        getCode.performClick();
        // One idle after the click shows 29 and makes the button unclickable. Within another 800
        // ms it shows 28, so the label counts down once per second from a 30-second start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("29", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("28", getCode.getText().toString());

        fill(register, R.id.register_password, "secret1");
        fill(register, R.id.register_confirm_password, "secret1");
        String code = smsCode();
        // Whichever of "1111" or "0000" differs from the real code is typed, so the first submit
        // always carries a wrong code.
        fill(register, R.id.register_authcode, code.equals("0000") ? "1111" : "0000");
        register.findViewById(R.id.register_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        fill(register, R.id.register_authcode, code);
        register.findViewById(R.id.register_submit).performClick();
        // awaitToast waits for the server reply. Success stores login 1 and userId 1, opens
        // CompleteInfoActivity and finishes both pages.
        AppTest.awaitToast("注册成功");
        assertEquals(CompleteInfoActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppTest.prefs().getInt("login"));
        assertEquals(1, AppTest.prefs().getInt("userId"));
        assertTrue(login.isFinishing());
        assertTrue(register.isFinishing());
    }

    @Test
    public void countdownEndsAndTheButtonWorksAgain() {
        RegisterActivity register = open(1);
        fill(register, R.id.register_account, "13812345678");
        Button getCode = (Button) register.findViewById(R.id.register_get_authcode);
        getCode.performClick();
        // Advancing the full 30 seconds ends the countdown. The label goes back to
        // user_getAuthcode and the button is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(register.getString(R.string.user_getAuthcode), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        fill(register, R.id.register_account, "12345");
        // "12345" fails the phone-number check on the get-code click itself, so the toast is there
        // with no looper idle.
        getCode.performClick();
        assertEquals("手机号码不符合规范", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usernameRegistrationNeedsMatchingPasswords() throws Exception {
        RegisterActivity register = open(1);
        // Checking the username radio turns phoneMode off. The registration below then succeeds
        // with no SMS code filled in.
        register.usernameRadio.setChecked(true);
        assertFalse(register.phoneMode);
        fill(register, R.id.register_account, "walker02");
        fill(register, R.id.register_password, "secret2");
        fill(register, R.id.register_confirm_password, "other");
        // The password mismatch is refused synchronously, before any request, so the toast can be
        // read at once.
        register.findViewById(R.id.register_submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        fill(register, R.id.register_confirm_password, "secret2");
        register.findViewById(R.id.register_submit).performClick();
        AppTest.awaitToast("注册成功");
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        // The account starts with secret1. Mode 0 sets secret2, and a later login with secret2
        // must succeed, which shows the change reached the server.
        AppTest.register(server, "runner01", "secret1");
        RegisterActivity change = open(0);
        change.usernameRadio.setChecked(true);
        fill(change, R.id.register_account, "runner01");
        fill(change, R.id.register_password, "secret2");
        fill(change, R.id.register_confirm_password, "secret2");
        change.findViewById(R.id.register_submit).performClick();
        AppTest.awaitToast("修改密码成功");
        // The change page finishes after its success toast.
        assertTrue(change.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill2(login, "runner01", "secret2");
        AppTest.awaitToast("登录成功");
    }

    @Test
    public void everyReturnCodeHasItsMessage() {
        RegisterActivity register = open(1);
        // Both handlers wrap the same activity. The messages are the same except for code 2, whose
        // wording differs between registering and changing a password.
        RegisterResponseHandler registered = new RegisterResponseHandler(register);
        ChangePasswordResponseHandler changed = new ChangePasswordResponseHandler(register);
        String[][] registerCodes = {{"1", "携带参数错误"}, {"2", "用户名已存在"}, {"3", "请求超时"}, {"99", "服务器异常"}};
        for (String[] code : registerCodes) {
            // canSubmit is set to false to imitate a pending submit, so each assertion proves the
            // reply turns it back on.
            register.canSubmit = false;
            registered.onSuccess(new ResponseInfo<String>("{\"ret\":\"" + code[0] + "\"}"));
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
            assertTrue(register.canSubmit);
        }
        String[][] changeCodes = {{"1", "携带参数错误"}, {"2", "用户名不能为空"}, {"3", "请求超时"}, {"99", "服务器异常"}};
        for (String[] code : changeCodes) {
            register.canSubmit = false;
            changed.onSuccess(new ResponseInfo<String>("{\"ret\":\"" + code[0] + "\"}"));
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
            assertTrue(register.canSubmit);
        }
        // Each handler's onFailure shows its own failure message: one for registering, one for
        // changing the password.
        registered.onFailure(new HttpException(0, "refused", null), "refused");
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
        changed.onFailure(new HttpException(0, "refused", null), "refused");
        assertEquals("修改密码失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the login form and clicks login, like LoginTest's helper. The caller awaits the
     * resulting toast.
     */
    private static void fill2(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_useraccount)).setText(account);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.user_login).performClick();
    }
}
