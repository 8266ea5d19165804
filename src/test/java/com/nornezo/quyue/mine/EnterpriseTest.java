/*
 * Checks the enterprise home page that CorpIdActivity builds for user 11 while user 1 is signed
 * in. The page's four tab titles, name and fan count come from the test server. Tapping follow and
 * like changes the counters on screen at once, and both marks are then recorded in the server's
 * store. Last, once layout lets the pager create the html tab, its WebView is expected to hold the
 * block's page, handed over through loadDataWithBaseURL.
 */
package com.nornezo.quyue.mine;

import static com.nornezo.quyue.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.flyco.tablayout.SlidingTabLayout;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.ui.activity.CorpIdActivity;
import com.nornezo.quyue.ui.fragment.mine.user.UserCenterHtmlFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EnterpriseTest extends ServerTestBase {

    /**
     * Reads a TextView's current text by id; the cast fails at once if the id names another kind
     * of view.
     */
    private static String text(CorpIdActivity corp, int id) {
        return ((TextView) corp.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomePageBuildsItsTabsAndAFollowCountsAsAFan() {
        signIn("1");
        CorpIdActivity corp = Robolectric.buildActivity(CorpIdActivity.class,
                new Intent().putExtra("focusUserId", 11)).setup().get();
        SlidingTabLayout tabs = corp.findViewById(R.id.tab);
        // The tabs and the fan count arrive in separate server replies, so both are awaited before
        // any title is read.
        waitFor(() -> tabs.getTabCount() == 4 && text(corp, R.id.tvFans).equals("1268粉丝"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleView(i).getText().toString());
        }
        assertEquals(List.of("动态", "视频", "活动", "简介"), titles);
        assertEquals("青禾农业科技", text(corp, R.id.tvName));
        assertEquals("关注", text(corp, R.id.tvUserFollow));

        // The follow click adds a fan on screen before the server answers: 1268 becomes 1269, as
        // asserted below.
        corp.findViewById(R.id.llUserFollow).performClick();
        corp.findViewById(R.id.llUserZan).performClick();
        assertEquals("1269粉丝", text(corp, R.id.tvFans));
        assertEquals("3411赞", text(corp, R.id.tvZan));
        assertEquals("已关注", text(corp, R.id.tvUserFollow));
        // The screen changes first, so the follow and ulike marks against user 11 are awaited,
        // since their requests finish later.
        waitFor(() -> server.store().marked("1", "follow", "user", "11") && server.store().marked("1", "ulike", "user", "11"));

        // the html tab shows its block's page
        Screens.layout(corp);
        // The html fragment only exists after the layout above lets the pager make it;
        // findFirst().get() fails the test if none was made.
        Fragment html = corp.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserCenterHtmlFragment).findFirst().get();
        WebView web = html.requireView().findViewById(R.id.webView);
        // The Robolectric shadow records loadDataWithBaseURL calls; null means the page has not
        // been given its content yet.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("服务农户三千余户"));
    }
}
