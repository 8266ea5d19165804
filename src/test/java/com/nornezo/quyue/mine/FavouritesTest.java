/*
 * Exercises user 1's favourites (CollectActivity) and likes (ZanActivity) screens against the mark
 * store of the test server. openTab builds a screen on one pager tab and waits for rows or a given
 * text. openNews adds a news list fragment over an opened likes screen. Both leave the latest
 * activity in screen and its controller in controller, which later steps use to read started
 * intents and to end the lifecycle. Tests seed marks as "1|kind|type|id" strings, then check
 * opening rows, undoing through the share sheet, empty tabs, replies that land after the screen is
 * destroyed, ignored change events and a retried load-more.
 */
package com.nornezo.quyue.mine;

import static com.nornezo.quyue.Screens.signIn;
import static com.nornezo.quyue.Screens.post;
import static com.nornezo.quyue.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.bean.MessageEvent;
import com.nornezo.quyue.ui.activity.CollectActivity;
import com.nornezo.quyue.ui.activity.DiscoveryDetailActivity;
import com.nornezo.quyue.ui.activity.WenWenDetailActivity;
import com.nornezo.quyue.ui.activity.ZanActivity;
import com.nornezo.quyue.ui.fragment.mine.collect.CollectNewsFragment;
import com.nornezo.quyue.ui.fragment.mine.collect.CollectWenWenFragment;
import com.nornezo.quyue.ui.fragment.mine.zan.ZanActFragment;
import com.nornezo.quyue.ui.fragment.mine.zan.ZanNewsFragment;
import com.nornezo.quyue.ui.fragment.mine.zan.ZanWenWenFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends ServerTestBase {
    /**
     * The activity most recently opened by openTab; each call replaces it, and openNews adds its
     * page on top of it.
     */
    private AppCompatActivity screen;
    /**
     * Controller of that same activity, kept so a test can pause, stop and destroy it while
     * replies are still pending.
     */
    private ActivityController<? extends AppCompatActivity> controller;

    /** Opens user 1's favourites or likes screen on the given tab; waits for the text (null: for a row). */
    private RecyclerView openTab(Class<? extends AppCompatActivity> type, int tab, String shown) {
        signIn("1");
        controller = Robolectric.buildActivity(type, new Intent().putExtra("userId", "1")).setup();
        screen = controller.get();
        ((ViewPager2) screen.findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        Screens.layout(screen);
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which is
        // the position here, so "f" + tab finds the selected page; it only exists after the layout
        // above.
        RecyclerView list = screen.getSupportFragmentManager().findFragmentByTag("f" + tab).requireView()
                .findViewById(R.id.rv);
        // Layout runs again inside the wait because rows that arrive later only get views after
        // another layout pass; with shown null any adapter row is enough, otherwise the text must
        // be visible.
        waitFor(() -> {
            Screens.layout(screen);
            return shown == null ? !Screens.rows(list).isEmpty() : Screens.texts(list).contains(shown);
        });
        return list;
    }

    /** The favourite or liked news page, which no screen shows, put over the likes screen (with a liked question). */
    private RecyclerView openNews(Fragment page) {
        // Tab 0 of the likes screen, opened with at least one row, so the news page is added over
        // a loaded activity.
        openTab(ZanActivity.class, 0, null);
        // commitNow adds the page synchronously, so requireView works on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.requireView().findViewById(R.id.rv);
        waitFor(() -> !Screens.rows(list).isEmpty());
        return list;
    }

    /**
     * Prefixes each item with user 1 before adding it to the store, so "f|news|1001" becomes
     * "1|f|news|1001".
     */
    private static void mark(String... items) {
        for (String item : items) {
            server.store().marks.add("1|" + item);
        }
    }

    @Test
    public void favouritesAndLikesSetElsewhereShowInTheirTabs() {
        server.store().marks.add("1|f|question|5002");
        server.store().marks.add("1|l|find|3001");
        // Tab 0 of favourites lists questions; the text awaited is question 5002's title, seeded
        // just above.
        RecyclerView questions = openTab(CollectActivity.class, 0, "第一次去山里露营，需要准备哪些装备？");
        row(questions, 0).performClick();
        Intent detail = Screens.started(screen, WenWenDetailActivity.class);
        assertEquals(5002, detail.getIntExtra("id", 0));

        // undone through the row's share sheet, which also offers the WeChat share
        row(questions, 0).findViewById(R.id.share).performClick();
        // The share click opens a dialog whose own list holds the sheet's items; the test calls
        // that list's click listener directly instead of tapping views.
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        BaseQuickAdapter<?, ?> items = (BaseQuickAdapter<?, ?>) sheet.getAdapter();
        items.getOnItemClickListener().onItemClick(items, sheet, 0);
        // Item 0 is the WeChat share, which ends in a toast here because the client is not
        // installed.
        waitFor(() -> "您还未安装微信客户端！".equals(ShadowToast.getTextOfLatestToast()));
        // Item 3 removes the favourite; the store losing the mark is awaited, and reopening the
        // tab must then show the empty text.
        items.getOnItemClickListener().onItemClick(items, sheet, 3);
        waitFor(() -> !server.store().marked("1", "f", "question", "5002"));
        openTab(CollectActivity.class, 0, "还没有收藏相关问问");

        // Tab 1 of the likes screen lists liked finds; find 3001 was seeded above.
        RecyclerView finds = openTab(ZanActivity.class, 1, "这款山核桃礼盒，开口脆香不费手");
        row(finds, 0).performClick();
        Intent found = Screens.started(screen, DiscoveryDetailActivity.class);
        assertEquals(3001, found.getIntExtra("id", 0));
    }

    @Test
    public void anEmptyFavouritesTabSaysFavourites() {
        openTab(CollectActivity.class, 0, "还没有收藏相关问问");
        openTab(ZanActivity.class, 0, "还没有点赞相关问问");
    }

    @Test
    public void aListsReplyThatComesAfterItsScreenClosedIsStillTaken() throws Exception {
        // Every type gets both a favourite and a like, so each of the five lists on both screens
        // has a row.
        for (String item : List.of("question|5002", "find|3001", "activity|2001", "video|4001", "news|1001")) {
            mark("f|" + item, "l|" + item);
        }
        for (int tab = 0; tab < 5; tab++) {
            for (Class<? extends AppCompatActivity> type : List.of(CollectActivity.class, ZanActivity.class)) {
                // Tabs 0 to 3 are pager tabs; index 4 stands for the news page, using the likes or
                // the favourites news fragment to match type.
                RecyclerView list = tab < 4 ? openTab(type, tab, null) : openNews(type == ZanActivity.class
                        ? ZanNewsFragment.Companion.newInstance("1") : CollectNewsFragment.Companion.newInstance("1"));
                // The first row object is held by identity; a new reply replaces the adapter's
                // data, so another object at index 0 shows the refresh reply was applied.
                Object first = Screens.rows(list).get(0);
                Screens.pull(list, true);
                // The screen is destroyed right after the refresh is sent, so its reply reaches a
                // list whose activity is gone and must still be applied.
                controller.pause().stop().destroy();
                waitFor(() -> Screens.rows(list).get(0) != first);
            }
        }
    }

    @Test
    public void aChangeForARowBeyondTheListIsLeftAlone() {
        // One mark for each list opened below, so every list holds exactly one row.
        mark("f|question|5002", "l|question|5002", "l|activity|2001", "l|news|1001", "f|news|1001");
        openTab(CollectActivity.class, 0, null);
        openTab(ZanActivity.class, 0, null);
        openTab(ZanActivity.class, 2, null);
        openNews(ZanNewsFragment.Companion.newInstance("1"));
        openNews(CollectNewsFragment.Companion.newInstance("1"));
        // as the question and activity details (10003) and the article detail (10002) post on closing
        List<Class<?>> lists = List.of(CollectWenWenFragment.class, ZanWenWenFragment.class, ZanActFragment.class,
                ZanNewsFragment.class, CollectNewsFragment.class);
        // Each list holds a single row, so these events point past its end; post must return an
        // empty list for all five fragment classes.
        assertEquals(List.of(), post(new MessageEvent(1, 10003, 50, 1), lists.toArray(new Class<?>[0])));
        assertEquals(List.of(), post(new MessageEvent(1, 10002, 50, 1), lists.toArray(new Class<?>[0])));
    }

    @Test
    public void aFailedLoadMoreOfLikesIsAskedForAgain() throws Exception {
        // Twelve liked activities, 2001 to 2012, more than the first load shows, so a load-more is
        // needed to see them all.
        for (int id = 2001; id <= 2012; id++) {
            mark("l|activity|" + id);
        }
        RecyclerView acts = openTab(ZanActivity.class, 2, null);
        // With the server refusing, the load-more fails; waitForAnswer lets that failure arrive
        // before the server accepts calls again.
        server.setRefusing(true);
        Screens.pull(acts, false);
        waitForAnswer();
        server.setRefusing(false);
        // The second load-more must ask for the page that failed; all 12 rows arriving shows the
        // page was not skipped.
        Screens.pull(acts, false);
        waitFor(() -> Screens.rows(acts).size() == 12);
    }
}
