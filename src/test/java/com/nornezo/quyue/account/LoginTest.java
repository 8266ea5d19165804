/*
 * Drives the phone login screen against the local server. requestCode types a phone number, taps
 * the code button and reads back the code the server recorded for that number; submit types a
 * code, ticks the agreement box and taps login. requestCode stores the activity it builds in the
 * login field, so submit only works after it. The cases cover a new user signing in, a wrong code,
 * input checks made before any request, and the third-party login button when its client is
 * absent.
 */
package com.nornezo.quyue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornezo.quyue.MainActivity;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.ui.activity.LoginPhoneActivity;
import com.nornezo.quyue.utils.AcKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {
    private static final String PHONE = "13912345678";

    private LoginPhoneActivity login;

    /** Opens the login screen, asks for a code for the phone and waits for the server to issue it. */
    private String requestCode(String phone) {
        login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        login.findViewById(R.id.tvCode).performClick();
        // The code is issued asynchronously by the server, so the test polls the server's record
        // instead of the screen.
        waitFor(() -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    private void submit(String code) {
        ((EditText) login.findViewById(R.id.etCode)).setText(code);
        ((CheckBox) login.findViewById(R.id.cb)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theIssuedCodeSignsInANewUser() {
        submit(requestCode(PHONE));
        // Once a code has been sent, the code button's label starts with the resend text.
        assertTrue(((TextView) login.findViewById(R.id.tvCode)).getText().toString().startsWith("重新发送"));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The new user is found in the store by mobile number. AcKeeper must hold that user's
        // server id, and the nickname ends in the last four digits of the phone, 5678 from
        // 13912345678.
        JsonObject user = server.store().where("users", obj("mobile", PHONE)).get(0);
        assertEquals(user.get("id").getAsString(), AcKeeper.getUserId());
        assertEquals("趣友5678", AcKeeper.getNickName());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        String code = requestCode(PHONE);
        // Chooses a code that surely differs from the issued one: if the server issued 000000 the
        // test sends 111111, and otherwise it sends 000000.
        submit(code.equals("000000") ? "111111" : "000000");
        waitForToast("验证码错误");
        assertFalse(AcKeeper.INSTANCE.isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aShortPhoneOrAnUntickedAgreementIsRefused() {
        // A seven-digit number is refused before any request is made, and the code button keeps
        // its initial label, which shows that no countdown started.
        login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText("1391234");
        login.findViewById(R.id.tvCode).performClick();
        waitForToast("请输入正确的手机号～");
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.tvCode)).getText().toString());

        ((EditText) login.findViewById(R.id.etPhone)).setText(PHONE);
        // With a valid phone but the agreement box still unticked, the login button is refused
        // with its own toast.
        login.findViewById(R.id.btnLogin).performClick();
        waitForToast("请勾选用户协议～");
    }

    @Test
    public void weChatLoginReportsTheMissingClient() {
        login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb)).setChecked(true);
        // No such client is installed in the test environment, so tapping the button reports it
        // missing.
        login.findViewById(R.id.weChatLogin).performClick();
        waitForToast("您还未安装微信客户端！");
    }

    /**
     * Builds a one-property JSON object that store().where uses as its match pattern.
     */
    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
