/*
 * Tests the Mine tab of MainActivity. tapMineTab launches the app with the privacy consent already
 * set and clicks the last tab. openMineTab first signs in user 1 and stores a stale address, so
 * the address the server sends can be told apart. Tests cover the login prompt when no one is
 * signed in, the user's name, questions and icons, where the all-questions and home page links
 * lead, the certification screen, and trimmed product data that leaves no icons.
 */
package com.nornezo.quyue.mine;

import static com.nornezo.quyue.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonArray;
import com.nornezo.quyue.LaunchTest;
import com.nornezo.quyue.MainActivity;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.ui.activity.CorpIdActivity;
import com.nornezo.quyue.ui.activity.InfoAuthActivity;
import com.nornezo.quyue.ui.activity.LoginPhoneActivity;
import com.nornezo.quyue.ui.activity.MineWenWenActivity;
import com.nornezo.quyue.ui.fragment.mine.MineFragment;
import com.nornezo.quyue.utils.AcKeeper;
import com.nornezo.quyue.utils.PrivacyPolicyKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MineTabTest extends ServerTestBase {
    /**
     * Set by tapMineTab; tests read fragments and started intents from it.
     */
    private MainActivity main;

    /** Starts the app past the consent and taps the Mine tab (the last one). */
    private void tapMineTab() {
        PrivacyPolicyKeeper.setOpen(1);
        main = LaunchTest.launch();
        // The tab views are reached through the tab layout's first child, and the last of them is
        // Mine, so its own view takes the click.
        CommonTabLayout tabs = main.findViewById(R.id.cTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tabs.getTabCount() - 1).performClick();
    }

    /** Signs in user 1 with a stale address and opens the Mine tab. */
    private Fragment openMineTab() {
        signIn("1");
        // A stale value, so the wait in a test can tell when the server's address has replaced it.
        AcKeeper.setAddress("旧地址");
        tapMineTab();
        // The Mine fragment is looked up among the activity's fragments; the assertion error below
        // fails the test if it was never added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f;
            }
        }
        throw new AssertionError("no Mine tab");
    }

    @Test
    public void theMineTabAsksForALoginFirst() {
        tapMineTab();
        // With no one signed in, the tab's first act is to start the phone login screen.
        Screens.started(main, LoginPhoneActivity.class);
    }

    @Test
    public void theMineTabShowsTheServersUserQuestionsAndIcons() {
        Fragment mine = openMineTab();
        waitFor(() -> "浙江省 杭州市".equals(AcKeeper.getAddress()));
        assertEquals("乡野小记", ((TextView) mine.requireView().findViewById(R.id.tvUserName)).getText().toString());
        RecyclerView questions = mine.requireView().findViewById(R.id.wenwenRv);
        RecyclerView icons = mine.requireView().findViewById(R.id.rv);
        // Three questions and eight icons come from separate requests; layout follows so the rows
        // have views to read.
        waitFor(() -> questions.getAdapter().getItemCount() == 3 && icons.getAdapter().getItemCount() == 8);
        Screens.layout(main);
        assertTrue(Screens.texts(icons).contains("趣悦天气"));
        assertTrue(Screens.texts(questions).contains("孩子近视度数涨得快，除了戴眼镜还能做什么？"));

        mine.requireView().findViewById(R.id.tvWenWenAll).performClick();
        Intent all = Screens.started(main, MineWenWenActivity.class);
        assertEquals("1", all.getStringExtra("userId"));

        // "个人主页": the certification page for a personal user, the enterprise page otherwise
        AcKeeper.setType(3);
        // With type 3 set, the home page link opens the enterprise page with the user's own id, 1,
        // as focusUserId.
        mine.requireView().findViewById(R.id.tvUserCenter).performClick();
        Intent home = Screens.started(main, CorpIdActivity.class);
        assertEquals(1, home.getIntExtra("focusUserId", 0));
    }

    @Test
    public void certificationInfoShowsItsTitleAndPicture() {
        // Without a type set, the same link leads to certification; the started intent is then
        // used to build that screen for real.
        openMineTab().requireView().findViewById(R.id.tvUserCenter).performClick();
        Intent next = Screens.started(main, InfoAuthActivity.class);
        InfoAuthActivity auth = Robolectric.buildActivity(InfoAuthActivity.class, next).setup().get();
        assertEquals("认证流程", ((TextView) auth.findViewById(R.id.tvLeft)).getText().toString());
        ImageView picture = auth.findViewById(R.id.iv);
        // The picture loads after the screen is set up, so its drawable is awaited rather than
        // checked at once.
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void aLoneProductGroupThatIsNotTheTopOneLeavesNoIcons() throws Exception {
        JsonArray groups = server.store().data.getAsJsonObject("products").getAsJsonArray("products");
        // The higher index is removed first, so this removal does not shift the group that index 1
        // points at.
        groups.remove(2);
        groups.remove(1);
        RecyclerView icons = openMineTab().requireView().findViewById(R.id.rv);
        // An empty grid gives no condition to wait on, so settle allows the replies time before
        // the count is checked.
        settle(1000);
        assertEquals(0, icons.getAdapter().getItemCount());
    }
}
