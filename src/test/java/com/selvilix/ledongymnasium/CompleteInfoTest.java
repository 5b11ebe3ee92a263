package com.selvilix.ledongymnasium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.selvilix.AppTest;
import com.selvilix.ledonmobiledevice.R;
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
public class CompleteInfoTest {

    private StandInServer server;
    private CompleteInfoActivity info;

    @Before
    public void openPage() throws Exception {
        // The server starts first so its address is already in the system properties when the
        // activity is built.
        server = AppTest.startServer();
        AppTest.register(server, "runner01", "secret1");
        AppTest.prefs().putInt("userId", 1);
        info = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Fills the three fields, taps submit and returns the newest toast text, which names the first
     * failed check or the network message.
     */
    private String submit(String height, String weight, String birthday) {
        ((EditText) info.findViewById(R.id.completeInfo_height)).setText(height);
        ((EditText) info.findViewById(R.id.completeInfo_weight)).setText(weight);
        ((EditText) info.findViewById(R.id.completeInfo_birthday)).setText(birthday);
        info.findViewById(R.id.user_completeInfo).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void completedProfileIsPostedStoredAndStartOpens() throws Exception {
        // Checking the woman button is expected to store sex 0, as asserted below.
        info.womanButton.setChecked(true);
        submit("165", "52", "1995-06-30");
        // The answer arrives from the server thread, so the success toast is awaited before the
        // next activity and the stored values are checked.
        AppTest.awaitToast("数据传输成功");
        assertEquals(StartActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        PreferenceHelper prefs = AppTest.prefs();
        assertEquals(0, prefs.getInt("sex"));
        assertEquals("165", prefs.getString("height"));
        assertEquals("52", prefs.getString("weight"));
        assertEquals("1995-06-30", prefs.getString("birthday"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void eachFieldIsChecked() {
        assertEquals(View.INVISIBLE, info.findViewById(R.id.checkStandard_height).getVisibility());
        assertEquals("身高不能为空", submit("", "52", "1995-06-30"));
        // The height hint starts hidden, and after an empty height the weight hint is expected to
        // be visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.checkStandard_weight).getVisibility());
        assertEquals("体重不能为空", submit("165", "", "1995-06-30"));
        assertEquals("生日不能为空", submit("165", "52", ""));
        // 49 is below the accepted height, and 39 below the accepted weight.
        assertEquals("身高不符合规范", submit("49", "52", "1995-06-30"));
        assertEquals("体重不符合规范", submit("165", "39", "1995-06-30"));
        // A slash-separated date and an all-zero date both fail the format check, while a future
        // date gets its own message.
        assertEquals("生日不符合规范", submit("165", "52", "1995/06/30"));
        assertEquals("生日不符合规范", submit("165", "52", "0000-00-00"));
        assertEquals("当前生日不符合规范", submit("165", "52", "2999-01-01"));
        // Rejected input leaves ready true, so the user can submit again.
        assertTrue(info.ready);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the form is refused before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("当前网络不可用，请确保网络连接通畅", submit("165", "52", "1995-06-30"));
    }

    @Test
    public void everyReturnCodeHasItsMessage() {
        UpdateUserCallback callback = new UpdateUserCallback(new CompleteInfoSubmitListener(info));
        String[][] codes = {{"1", "携带参数错误"}, {"2", "用户不存在"}, {"3", "请求超时"}, {"99", "服务器异常"}};
        for (String[] code : codes) {
            // ready is cleared before each answer to show that every return code sets it back.
            info.ready = false;
            // Codes 1 to 3 have their own messages; any other code, here 99, falls to the
            // server-error message.
            callback.onSuccess(new ResponseInfo<String>("{\"ret\":\"" + code[0] + "\"}"));
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
            assertTrue(info.ready);
        }
        // A failed request shows the transfer-failure toast.
        callback.onFailure(new HttpException(0, "refused", null), "refused");
        assertEquals("数据传输失败", ShadowToast.getTextOfLatestToast());
    }
}
