/*
 * Tests the app's start. launch drives SplashActivity until it finishes, checks that it started
 * MainActivity, builds that activity from the same intent and waits until the tab bar holds the
 * server's tabs; other tests reuse launch for this. The cases check the tab titles and their
 * order, the path taken when the server refuses connections, and the prompt shown on the first
 * back press.
 */
package com.nornezo.quyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.flyco.tablayout.CommonTabLayout;
import com.nornezo.quyue.ui.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends ServerTestBase {

    /** Starts the app as the launcher does and follows Splash to the main screen. */
    public static MainActivity launch() {
        // Splash finishes only after its request is answered, so the test polls isFinishing while
        // the looper runs.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        // Robolectric records the started intent but does not launch it, so the main activity is
        // built here from that same intent and keeps its extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        CommonTabLayout tabs = main.findViewById(R.id.cTabLayout);
        // The tabs come from the server's reply, so a bar with no tabs means the call has not been
        // answered yet.
        waitFor(() -> tabs.getTabCount() > 0);
        return main;
    }

    @Test
    public void splashOpensTheMainScreenWithTheServersTabs() {
        CommonTabLayout tabs = launch().findViewById(R.id.cTabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleView(i).getText().toString());
        }
        // the server's list in its order, less the entry whose pageCode the app doesn't know
        assertEquals(List.of("资讯", "发现", "活动", "视频", "问问", "我的"), titles);
    }

    @Test
    public void splashClosesWhenTheServerRefuses() {
        // With the server refusing connections, Splash still finishes, but it shows a toast and
        // starts no activity, as the null next intent below confirms.
        server.setRefusing(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        waitFor(() -> "网络连接失败，请稍后重试～".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theFirstBackPressAsksForASecond() {
        MainActivity main = launch();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> "再按一次返回键退出".equals(ShadowToast.getTextOfLatestToast()));
    }
}
