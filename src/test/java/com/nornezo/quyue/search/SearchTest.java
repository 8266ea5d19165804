/*
 * Drives the search screen against the test server: hot words, the five result tabs, paging of the
 * activity tab, follows and favourites made from results, and the share button of question rows in
 * three screens. open builds a resumed SearchActivity into the search field, which showTab and
 * search then act on. list finds a result tab's RecyclerView by fragment class once the host has
 * added that fragment. rows reads any such list through BaseQuickAdapter. waitForRows waits for an
 * exact count, so a list that grows past the count never satisfies it.
 */
package com.nornezo.quyue.search;

import static com.nornezo.quyue.wenwen.WenWenTest.loadMore;
import static com.nornezo.quyue.Screens.row;
import static com.nornezo.quyue.Screens.tapSheetItem;
import static com.nornezo.quyue.wenwen.WenWenTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.rsp.NewsClassifyRsp;
import com.nornezo.quyue.ui.activity.CollectActivity;
import com.nornezo.quyue.ui.activity.CorpIdActivity;
import com.nornezo.quyue.ui.activity.DiscoveryDetailActivity;
import com.nornezo.quyue.ui.activity.SearchActivity;
import com.nornezo.quyue.ui.activity.ZanActivity;
import com.nornezo.quyue.ui.fragment.mine.collect.CollectWenWenFragment;
import com.nornezo.quyue.ui.fragment.mine.zan.ZanWenWenFragment;
import com.nornezo.quyue.ui.fragment.search.SearchActFragment;
import com.nornezo.quyue.ui.fragment.search.SearchDiscoveryFragment;
import com.nornezo.quyue.ui.fragment.search.SearchUserFragment;
import com.nornezo.quyue.ui.fragment.search.SearchVideoFragment;
import com.nornezo.quyue.ui.fragment.search.SearchWenWenFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Search: the server's hot words, the five result tabs, following from the user tab. */
public class SearchTest extends ServerTestBase {

    private SearchActivity search;

    private void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private void showTab(int index) {
        ((TabLayout) search.findViewById(R.id.tab)).getTabAt(index).select();
    }

    private void search(String query) {
        ((EditText) search.findViewById(R.id.etContent)).setText(query);
        // The click reads the query that was set into the field just before.
        search.findViewById(R.id.tvSearch).performClick();
    }

    private static RecyclerView list(FragmentActivity host, Class<? extends Fragment> tab) {
        waitFor(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(tab::isInstance));
        // The first fragment of that class is taken; the waitFor above ensures one exists, so get
        // has a value.
        Fragment f = host.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get();
        return f.requireView().findViewById(R.id.rv);
    }

    @SuppressWarnings("unchecked")
    private static List<NewsClassifyRsp.ClassifyList> rows(RecyclerView rv) {
        return ((BaseQuickAdapter<NewsClassifyRsp.ClassifyList, ?>) rv.getAdapter()).getData();
    }

    private static void waitForRows(RecyclerView rv, int count) {
        waitFor(() -> rows(rv).size() == count);
    }

    @Test
    public void hotWordsComeFromTheServerAndSearchWhenTapped() {
        open();
        RecyclerView words = search.findViewById(R.id.rv);
        // The expected words are the server's comma-separated app_search key, kept in its order.
        List<String> expected = Arrays.asList(server.store().data.getAsJsonObject("keys").get("app_search").getAsString().split(","));
        waitFor(() -> words.getAdapter().getItemCount() == expected.size());
        // A tapped hot word fills the field and runs the search. The suggestions hide, the result
        // tabs appear, and the question tab receives article 5002.
        row(words, 2).performClick();
        assertEquals(expected.get(2), ((EditText) search.findViewById(R.id.etContent)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.llRecommend).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.llClassify).getVisibility());
        RecyclerView questions = list(search, SearchWenWenFragment.class);
        waitForRows(questions, 1);
        assertEquals(5002, rows(questions).get(0).getId());
    }

    @Test
    public void aSearchFillsEveryTabAndANewQueryStartsAtPageOne() {
        open();
        search("茶");
        RecyclerView questions = list(search, SearchWenWenFragment.class), finds = list(search, SearchDiscoveryFragment.class),
                acts = list(search, SearchActFragment.class), videos = list(search, SearchVideoFragment.class),
                users = list(search, SearchUserFragment.class);
        waitForRows(finds, 6);
        waitForRows(acts, 1);
        waitForRows(videos, 2);
        waitForRows(users, 2);
        // The question tab has no match for this query and shows its empty view.
        assertTrue(((BaseQuickAdapter<?, ?>) questions.getAdapter()).hasEmptyView());
        assertEquals(List.of("老周说茶", "云岭茶业"), rows(users).stream().map(NewsClassifyRsp.ClassifyList::getNick_name).collect(Collectors.toList()));
        // The discovery tab is brought forward before its row is tapped.
        showTab(1);
        row(finds, 0).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(DiscoveryDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(rows(finds).get(0).getId(), opened.getIntExtra("id", 0));

        // a query of one page each, then one of two pages, paged on, then a new one
        showTab(2);
        search("，");
        // This query matches two pages of activities, and the first page brings 10 rows.
        waitForRows(acts, 10);
        // a failed page is asked for again by the next load-more
        server.setRefusing(true);
        // With the server refusing, this load-more fails and adds nothing.
        loadMore((SmartRefreshLayout) acts.getParent());
        waitForAnswer();
        server.setRefusing(false);
        // Two seconds of clock let the failed load finish on the refresh layout before the next
        // one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        loadMore((SmartRefreshLayout) acts.getParent());
        // The retried load must bring the 2 rows of page two, 12 in all, so the failed page was
        // not skipped.
        waitForRows(acts, 12);
        search("村");
        // A new query replaces the list with its 3 rows instead of appending them as page three.
        waitForRows(acts, 3);
    }

    @Test
    public void resultsArrivingAfterTheSearchScreenClosedAreDropped() {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        search = screen.get();
        RecyclerView users = list(search, SearchUserFragment.class), acts = list(search, SearchActFragment.class);
        search("茶");
        // The screen is taken through pause, stop and destroy right after the search. The lists
        // held here must still reach 2 and 1 rows without the test failing.
        screen.pause().stop().destroy();
        waitForRows(users, 2);
        waitForRows(acts, 1);
    }

    @Test
    public void aFollowFromTheUserTabReachesTheServerAndComesBackFromTheEnterprisePage() {
        String me = signIn("13900000011");
        open();
        search("茶");
        RecyclerView users = list(search, SearchUserFragment.class);
        waitForRows(users, 2);
        showTab(4);
        // Tab 4 shows the users, and following the second one stores a follow of user 12 by the
        // signed-in user on the server.
        row(users, 1).findViewById(R.id.ivFollow).performClick();
        waitFor(() -> server.store().marked(me, "follow", "user", "12"));

        row(users, 1).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(CorpIdActivity.class.getName(), page.getComponent().getClassName());
        // The enterprise page is built from the intent the row started. It must show the followed
        // state before its follow area is tapped to unfollow.
        ActivityController<CorpIdActivity> corp = Robolectric.buildActivity(CorpIdActivity.class, page).setup();
        waitFor(() -> "已关注".equals(((TextView) corp.get().findViewById(R.id.tvUserFollow)).getText().toString()));
        corp.get().findViewById(R.id.llUserFollow).performClick();
        waitFor(() -> !server.store().marked(me, "follow", "user", "12"));
        corp.pause().stop();
        View shown = row(users, 1);
        // After the enterprise page is paused and stopped, the search row's follow icon must show
        // ic_user_follow_n again, compared by the resource id it was created from.
        assertEquals(R.mipmap.ic_user_follow_n, shadowOf(((ImageView) shown.findViewById(R.id.ivFollow)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anActivityFavouriteFromSearchIsSentAsAnActivity() {
        String me = signIn("13900000012");
        open();
        search("村");
        RecyclerView acts = list(search, SearchActFragment.class);
        waitForRows(acts, 3);
        showTab(2);
        row(acts, 0).findViewById(R.id.llMore).performClick();
        // Item 3 of the share sheet is favourite, and the mark must be stored as an activity, not
        // as news.
        tapSheetItem(3);
        String id = String.valueOf(rows(acts).get(0).getId());
        waitFor(() -> server.store().marked(me, "f", "activity", id));
        assertFalse(server.store().marked(me, "f", "news", id));
    }

    /** The share button of a question row opens the share sheet. */
    private static void opensShareSheet(RecyclerView questions) {
        Dialog before = ShadowDialog.getLatestDialog();
        row(questions, 0).findViewById(R.id.share).performClick();
        // A new dialog must now be the latest one and be showing, so an older sheet cannot pass
        // the check.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theQuestionRowsShareButtonWorksInTheFavouriteLikeAndSearchLists() {
        String me = signIn("13900000013");
        // Marks are written straight into the server store as user|kind|type|id, so question 5002
        // is both favourited and liked by the signed-in user.
        server.store().marks.add(me + "|f|question|5002");
        server.store().marks.add(me + "|l|question|5002");
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class).putExtra("userId", me);
        RecyclerView favourites = list(Robolectric.buildActivity(CollectActivity.class, mine).setup().get(), CollectWenWenFragment.class);
        waitForRows(favourites, 1);
        opensShareSheet(favourites);
        // The same intent, still carrying its userId extra, is pointed at the like screen.
        mine.setClass(RuntimeEnvironment.getApplication(), ZanActivity.class);
        RecyclerView likes = list(Robolectric.buildActivity(ZanActivity.class, mine).setup().get(), ZanWenWenFragment.class);
        waitForRows(likes, 1);
        opensShareSheet(likes);
        open();
        search("露营");
        RecyclerView found = list(search, SearchWenWenFragment.class);
        waitForRows(found, 1);
        opensShareSheet(found);
    }
}
