package com.nornezo.quyue.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornezo.quyue.utils.AcKeeper;

import java.util.ArrayList;
import java.util.List;

import localserver.Store;

/** What the Mine tests share: signing in a server user, laying a screen out, reading what it shows. */
final class Screens {
    private Screens() {
    }

    /** Stores the server's user in AcKeeper as the login screen does after `login`. */
    static void signIn(Store store, String id) {
        JsonObject u = store.user(id);
        AcKeeper.setUserInfo(id, text(u, "nick_name"), text(u, "avatar"), text(u, "sex"), text(u, "address"),
                text(u, "birthday"), text(u, "enterprise_id"), u.has("type") ? u.get("type").getAsInt() : 0);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** Measures and lays the screen out on a phone-sized window, so lists and pagers make their rows. */
    static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The next screen the activity started, which must be of this type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
