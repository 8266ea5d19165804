/*
 * Tests UserCenterActivity and the lists on enterprise 11's page against the test server. open
 * signs in user 1, opens a user centre and waits for its questions and icons, keeping the follow
 * button in follow for later checks. corp and corpLists open the enterprise page and collect its
 * three lists once they hold rows. Tests cover following from a centre, an enterprise follow
 * showing on an open centre, a grid left empty when product groups are trimmed, refresh replies
 * after the page is destroyed, and failed refreshes.
 */
package com.nornezo.quyue.mine;

import static com.nornezo.quyue.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonArray;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.bean.MessageEvent;
import com.nornezo.quyue.ui.activity.CollectActivity;
import com.nornezo.quyue.ui.activity.CorpIdActivity;
import com.nornezo.quyue.ui.activity.UserCenterActivity;
import com.nornezo.quyue.ui.fragment.mine.user.UserCenterActFragment;
import com.nornezo.quyue.ui.fragment.mine.user.UserCenterNewsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UserCentreTest extends ServerTestBase {
    /**
     * The follow button of the centre most recently opened by open; each open replaces it.
     */
    private TextView follow;

    /** User 1 opens the user centre of the given user (users 1 and 2 have three questions each) and waits for it. */
    private UserCenterActivity open(String userId) {
        signIn("1");
        // Name and avatar extras are empty, so the name shown must come from the server's reply,
        // which the first test waits for.
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, new Intent()
                .putExtra("userId", userId).putExtra("nick_name", "").putExtra("avatar", "")).setup().get();
        RecyclerView asked = centre.findViewById(R.id.wenwenRv);
        RecyclerView icons = centre.findViewById(R.id.rv);
        // Questions and icons fill from separate replies, so both counts are awaited together.
        waitFor(() -> asked.getAdapter().getItemCount() == 3 && icons.getAdapter().getItemCount() == 8);
        follow = centre.findViewById(R.id.tvFollow);
        return centre;
    }

    @Test
    public void theUserCentreShowsTheUsersQuestionsAndFollows() {
        UserCenterActivity centre = open("2");
        waitFor(() -> "山城阿梅".contentEquals(((TextView) centre.findViewById(R.id.tvUserName)).getText()));
        Screens.layout(centre);
        assertTrue(Screens.texts(centre.findViewById(R.id.wenwenRv)).contains("腊肉买回来怎么保存比较好？"));
        // User 2 starts unfollowed; the label changes at once on click, and the store's mark is
        // awaited after.
        assertEquals("+  关注", follow.getText().toString());
        follow.performClick();
        assertEquals("√ 已关注", follow.getText().toString());
        waitFor(() -> server.store().marked("1", "follow", "user", "2"));

        // The favourites link passes the viewed user's id, 2, not the signed-in user's.
        centre.findViewById(R.id.cmlCollect).performClick();
        Intent favourites = Screens.started(centre, CollectActivity.class);
        assertEquals("2", favourites.getStringExtra("userId"));

        // On the signed-in user's own centre the follow button is hidden.
        open("1");
        assertEquals(View.GONE, follow.getVisibility());
    }

    @Test
    public void aFollowOnAnEnterprisePageShowsAsFollowingWhenItCloses() {
        open("2");
        // The enterprise page opens over user 2's centre, whose button stays in follow.
        ActivityController<CorpIdActivity> corp = Robolectric.buildActivity(CorpIdActivity.class,
                new Intent().putExtra("focusUserId", 11)).setup();
        TextView fans = corp.get().findViewById(R.id.tvFans);
        waitFor(() -> "1268粉丝".contentEquals(fans.getText()));
        corp.get().findViewById(R.id.llUserFollow).performClick();
        // Only pause and stop run on the enterprise page; the open centre's button is then
        // expected to read as followed.
        corp.pause().stop();
        assertEquals("√ 已关注", follow.getText().toString());
    }

    @Test
    public void productsWithoutAnAppStoreGroupLeaveTheGridEmpty() {
        // only the first group (isTop 8), which the screen drops
        JsonArray groups = server.store().data.getAsJsonObject("products").getAsJsonArray("products");
        while (groups.size() > 1) groups.remove(1);
        signIn("1");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("userId", "2")).setup().get();
        // An empty grid gives no condition to wait on, so a fixed settle is used before the count
        // is checked.
        settle(1500);
        assertEquals(0, ((RecyclerView) centre.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /** Opens enterprise 11's page and gives its news, video and activity lists once they show rows. */
    private static List<RecyclerView> corpLists(ActivityController<CorpIdActivity> corp) {
        // Four tabs show the page's data has arrived; layout then lets the pager create the list
        // fragments.
        waitFor(() -> ((SlidingTabLayout) corp.get().findViewById(R.id.tab)).getTabCount() == 4);
        Screens.layout(corp.get());
        List<RecyclerView> lists = new ArrayList<>();
        for (Fragment f : corp.get().getSupportFragmentManager().getFragments()) {
            // Fragments with no view or no rv list are passed over, and exactly three lists must
            // remain.
            if (f.getView() != null && f.getView().findViewById(R.id.rv) != null) {
                lists.add(f.requireView().findViewById(R.id.rv));
            }
        }
        assertEquals(3, lists.size());
        // Waits until every list holds a row, so callers can read each list's first row.
        waitFor(() -> lists.stream().noneMatch(l -> Screens.rows(l).isEmpty()));
        return lists;
    }

    private static ActivityController<CorpIdActivity> corp() {
        signIn("1");
        return Robolectric.buildActivity(CorpIdActivity.class, new Intent().putExtra("focusUserId", 11)).setup();
    }

    @Test
    public void enterpriseListsTakeARefreshThatAnswersAfterThePageClosed() throws Exception {
        ActivityController<CorpIdActivity> corp = corp();
        List<RecyclerView> lists = corpLists(corp);
        // First rows are kept before each refresh; after the page is destroyed, every list must
        // show a different first row, proving each late reply was applied.
        List<Object> firsts = new ArrayList<>();
        for (RecyclerView list : lists) {
            firsts.add(Screens.rows(list).get(0));
            Screens.pull(list, true);
        }
        corp.pause().stop().destroy();
        waitFor(() -> lists.stream().allMatch(l -> !firsts.contains(Screens.rows(l).get(0))));
    }

    @Test
    public void aFailedRefreshKeepsTheLoadedRowsAndAChangeBeyondThemIsLeftAlone() throws Exception {
        List<RecyclerView> lists = corpLists(corp());
        // While refusing, the server fails every refresh sent below.
        server.setRefusing(true);
        for (RecyclerView list : lists) {
            Screens.pull(list, true);
        }
        settle(1000);
        for (RecyclerView list : lists) {
            // The refresh layout around each list must stay visible after the failure, so the rows
            // already loaded remain shown.
            assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        }
        // as the activity (10003) and article (10002) details post on closing
        assertEquals(List.of(), com.nornezo.quyue.Screens.post(new MessageEvent(1, 10003, 50, 1), UserCenterActFragment.class));
        assertEquals(List.of(), com.nornezo.quyue.Screens.post(new MessageEvent(1, 10002, 50, 1), UserCenterNewsFragment.class));
    }
}
