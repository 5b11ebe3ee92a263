/*
 * Sets up a registered user with a stored profile, opens MainActivity with mark 0 and reaches
 * PersonalCenterFragment through the more popup. It then checks how the fragment shows, checks and
 * saves the profile. A save that passes the field checks goes to the per-test server, and its
 * reply updates the preferences. Field values are read back from the activity's EditText views.
 * ProfileUpdateCallback is also fed each return code directly. canSubmit must be true again after
 * every refused or answered save.
 */
package com.selvilix.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.selvilix.AppTest;
import com.selvilix.ledongymnasium.MainActivity;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    private StandInServer server;
    /**
     * main and center are rebuilt before each test and shared by that test's helpers.
     */
    private MainActivity main;
    private PersonalCenterFragment center;

    @Before
    public void openPersonalCenter() throws Exception {
        server = AppTest.startServer();
        AppTest.register(server, "runner01", "secret1");
        AppTest.storeProfile("170", "65", "19900101", 1);
        PreferenceHelper prefs = AppTest.prefs();
        // The userId of 1 matches the only account registered on this fresh server.
        prefs.putInt("userId", 1);
        prefs.putString("nickname", "跑者");
        prefs.putString("email", "runner@example.com");
        // MainActivity is built straight from an intent with mark 0, without going through
        // StartActivity.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("mark", 0)).setup().get();
        main.findViewById(R.id.main_more).performClick();
        // The popup is found as the application's latest popup window. The click posts a fragment
        // transaction, so the looper is idled before findFragmentById is asked.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.more_personalCenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        center = (PersonalCenterFragment) main.getFragmentManager().findFragmentById(R.id.layout_container);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String text(int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    /**
     * Sets one field, clicks save and returns the newest toast. Refused input gives its message at
     * once. Accepted input gets the server's answer later, so callers use awaitToast.
     */
    private String save(int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
        main.findViewById(R.id.user_infoSave).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheProfileAndSavesTheChosenAvatarAndFields() throws Exception {
        assertEquals("跑者", text(R.id.user_name));
        assertEquals("170", text(R.id.user_height));
        assertEquals("65", text(R.id.user_weight));
        // The birthday is stored as "19900101" but shown as "1990-01-01", and a save stores it
        // back in the dashed form.
        assertEquals("1990-01-01", text(R.id.user_birthday));
        assertTrue(center.manRadio.isChecked());

        main.findViewById(R.id.user_img).performClick();
        PopupWindow avatars = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(avatars.isShowing());
        GridView grid = (GridView) avatars.getContentView().findViewById(R.id.showImageView);
        // populateItems lays out the grid's children so that getChildAt(6) exists. Position 6 is
        // clicked with id 6.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        assertFalse(avatars.isShowing());
        // Choosing item 6 shows woman_th and closes the popup. Saving then stores 6 as imgId.
        assertEquals(R.drawable.woman_th, shadowOf(center.avatarImage.getDrawable()).getCreatedFromResId());
        center.womanRadio.setChecked(true);

        save(R.id.user_weight, "60");
        AppTest.awaitToast("修改信息成功");
        PreferenceHelper prefs = AppTest.prefs();
        assertEquals(6, prefs.getInt("imgId"));
        assertEquals(0, prefs.getInt("sex"));
        assertEquals("60", prefs.getString("weight"));
        assertEquals("1990-01-01", prefs.getString("birthday"));
        assertTrue(center.canSubmit);
    }

    @Test
    public void savingOtherFieldsKeepsTheAvatarShown() throws Exception {
        save(R.id.user_weight, "60");
        AppTest.awaitToast("修改信息成功");
        // No avatar was picked from the grid, yet the save stores imgId 4, the avatar the fragment
        // was already showing.
        assertEquals(4, AppTest.prefs().getInt("imgId"));
    }

    @Test
    public void eachFieldIsChecked() {
        // View ids are kept as strings so that ids, inputs and messages fit in one String table;
        // they are parsed back in the loop. A height of 300 or 170.5 is refused, as are a weight
        // of 20, a birthday without leading zeros or in the future, and a nickname with a space.
        String[][] wrong = {{"" + R.id.user_name, "", "昵称不能为空"},
                {"" + R.id.user_name, "跑 者", "昵称只能是汉字，字母和数字的组合，长度不可超过30，当前昵称不符合规范"},
                {"" + R.id.user_height, "300", "当前身高不符合规范"},
                {"" + R.id.user_height, "170.5", "当前身高不符合规范"},
                {"" + R.id.user_weight, "20", "当前体重不符合规范"},
                {"" + R.id.user_birthday, "1990-1-1", "当前生日不符合规范"},
                {"" + R.id.user_birthday, "2999-01-01", "当前生日不符合规范"},
                {"" + R.id.user_email, "runner@", "当前邮箱不符合规范"},
                {"" + R.id.user_email, "", "邮箱不能为空"}};
        // Only one field is wrong per save. The good text is read first and put back afterwards,
        // so the next row fails on its own field alone.
        for (String[] field : wrong) {
            int id = Integer.parseInt(field[0]);
            String good = text(id);
            assertEquals(field[2], save(id, field[1]));
            assertTrue(center.canSubmit);
            ((EditText) main.findViewById(id)).setText(good);
        }
    }

    @Test
    public void everyReturnCodeHasItsMessage() {
        // The callback wraps the fragment directly. Each reply is handled on the test thread and
        // must reset canSubmit.
        ProfileUpdateCallback callback = new ProfileUpdateCallback(center);
        String[][] codes = {{"1", "携带参数错误"}, {"2", "用户不存在"}, {"3", "请求超时"}, {"99", "服务器异常"}};
        for (String[] code : codes) {
            center.canSubmit = false;
            callback.onSuccess(new ResponseInfo<String>("{\"ret\":\"" + code[0] + "\"}"));
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
            assertTrue(center.canSubmit);
        }
        callback.onFailure(new HttpException(0, "refused", null), "refused");
        assertEquals("修改信息失败", ShadowToast.getTextOfLatestToast());
    }
}
