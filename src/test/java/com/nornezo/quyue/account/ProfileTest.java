/*
 * Tests the profile editing screen. openProfile stores user 1 straight into AcKeeper and then
 * builds FixUserInfoActivity. The main case edits the name, avatar, birthday and address, saves,
 * and checks both the server's stored user and AcKeeper. The other cases log out and delete the
 * account. pick drives a picker dialog by setting each NumberPicker's value, firing its listener
 * and clicking the confirm text; collect flattens the dialog's view tree for it.
 */
package com.nornezo.quyue.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.nornezo.quyue.MainActivity;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.ui.activity.FixUserInfoActivity;
import com.nornezo.quyue.utils.AcKeeper;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ProfileTest extends ServerTestBase {

    /** Signs in the server's user 1 as the login screen stores it, then opens the profile screen. */
    private static FixUserInfoActivity openProfile() {
        // Sets AcKeeper's fields directly, so no login request is made. The screen fills its name
        // and birthday from these values, as the first asserts show.
        AcKeeper.setUserInfo("1", "乡野小记", "http://www.api.example/files/avatar1.png", "1", "浙江省 杭州市",
                "1992-04-16", "", 0);
        return Robolectric.buildActivity(FixUserInfoActivity.class).setup().get();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Turns the wheels of the picker in the latest dialog to these positions and confirms. */
    private static void pick(int... positions) {
        // Works on the dialog Robolectric recorded last, so it must be called right after the tap
        // that opens the picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int wheel = 0;
        for (View v : views) {
            // Wheels are matched to positions in tree order. Pickers beyond the number of
            // positions given are left unchanged.
            if (v instanceof NumberPicker && wheel < positions.length) {
                // as a turn by hand: the value, then the wheel's listener
                NumberPicker picker = (NumberPicker) v;
                int old = picker.getValue();
                picker.setValue(positions[wheel++]);
                // setValue does not call the change listener, so the listener is read from
                // NumberPicker's private field and called with the old and new values, as a turn
                // by hand would.
                NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
                if (listener != null) {
                    listener.onValueChange(picker, old, picker.getValue());
                }
            }
        }
        // This runs after all wheels are set, and it clicks every TextView whose text is the
        // confirm label.
        for (View v : views) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
    }

    /**
     * Builds the list in pre-order, with each view added before its children.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Intent startedMain(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aSavedProfileIsWhatTheServerAnswers() throws Exception {
        FixUserInfoActivity fix = openProfile();
        EditText name = fix.findViewById(R.id.etName);
        assertEquals("乡野小记", name.getText().toString());
        assertEquals("04月16日", ((TextView) fix.findViewById(R.id.tvBirthday)).getText().toString());
        name.setText("田埂上的风");

        // avatar: storage permission, then the gallery's answer, then the upload
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the header asks for the storage permissions granted above and then opens the
        // gallery for a result. That happens as the looper runs, so the test polls for the started
        // activity.
        fix.findViewById(R.id.llHeader).performClick();
        waitFor(() -> shadowOf(fix).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult gallery = shadowOf(fix).getNextStartedActivityForResult();
        assertEquals(188, gallery.requestCode);
        Path picture = Files.createTempFile("avatar", ".png");
        // Arbitrary bytes written to a temp file. The last check downloads the saved avatar URL
        // and expects exactly these bytes back.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture, bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.toString());
        // Both the path and the crop path point at the same file.
        media.setCutPath(picture.toString());
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(media);
        // PictureSelector.putIntentResult packs the chosen media into the result intent that is
        // delivered back for the gallery request.
        shadowOf(fix).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));
        // The screen's private avatar field stays empty until the upload answers, so a non-empty
        // value means the upload finished.
        waitFor(() -> !"".equals(ReflectionHelpers.getField(fix, "avatar")));

        fix.findViewById(R.id.tvBirthday).performClick();
        // Each position is the wheel's zero-based index: year 1900 + 100 = 2000, month index 4 is
        // May and day index 19 is the 20th. The label shows 05月20日 and the server later stores
        // 2000-05-20.
        pick(2000 - 1900, 4, 19);
        assertEquals("05月20日", ((TextView) fix.findViewById(R.id.tvBirthday)).getText().toString());

        // The address picker is opened only after the screen reports that it has loaded.
        waitFor(() -> fix.isLoaded());
        fix.findViewById(R.id.etAddress).performClick();
        // Positions 2 and 1 on the province and city wheels give the address asserted below.
        pick(2, 1);
        assertEquals("广东省深圳市", ((TextView) fix.findViewById(R.id.etAddress)).getText().toString());

        fix.findViewById(R.id.tv_right).performClick();
        waitForToast("保存成功～");
        assertTrue(fix.isFinishing());
        JsonObject user = server.store().user("1");
        assertEquals("田埂上的风", user.get("nick_name").getAsString());
        assertEquals("2000-05-20", user.get("birthday").getAsString());
        assertEquals("广东省深圳市", user.get("address").getAsString());
        // Sex was not edited on screen, so the server must still hold the 1 set in openProfile.
        assertEquals("1", user.get("sex").getAsString()); // the stored sex, untouched
        String avatar = user.get("avatar").getAsString();
        assertEquals(avatar, AcKeeper.getAvatar());
        // Reading the avatar back from its URL checks that the server stored the uploaded bytes
        // unchanged.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void logOutClearsTheUser() {
        FixUserInfoActivity fix = openProfile();
        fix.findViewById(R.id.tvLoginOut).performClick();
        waitForToast("退出成功～");
        assertFalse(AcKeeper.INSTANCE.isLogin());
        // Logging out starts MainActivity with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((startedMain(fix).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void deletingRemovesTheUserFromTheServer() {
        FixUserInfoActivity fix = openProfile();
        fix.findViewById(R.id.tvClearAccount).performClick();
        waitForToast("注销成功～");
        // The server's store no longer has user 1, and AcKeeper is logged out.
        assertNull(server.store().user("1"));
        assertFalse(AcKeeper.INSTANCE.isLogin());
        startedMain(fix);

        // the server no longer knows the user: a second request fails
        openProfile().findViewById(R.id.tvClearAccount).performClick();
        waitForToast("网络错误，请稍后重试～");
        // openProfile stored user 1 in AcKeeper again, and because the server's request failed,
        // that login stays in place.
        assertTrue(AcKeeper.INSTANCE.isLogin());
    }
}
