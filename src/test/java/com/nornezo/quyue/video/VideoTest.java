/*
 * Robolectric tests that drive the videos tab and the video detail screen against the local test
 * server. Most tests start with openSubTab, which stores the tab strip and pager in fields and
 * returns the sub-tab fragment once its list holds data. The helper methods read names from the
 * list adapter, rebuild the expected page from the server's stored videos, search a view tree for
 * visible text, and report the URL of the current Jzvd player. Jzvd.CURRENT_JZVD is static, so it
 * is cleared before each test to keep one test's player out of the next.
 */
package com.nornezo.quyue.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nornezo.quyue.LaunchTest;
import com.nornezo.quyue.R;
import com.nornezo.quyue.Screens;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.app.Urls;
import com.nornezo.quyue.network.rsp.NewsClassifyRsp;
import com.nornezo.quyue.ui.activity.VideoDetailActivity;
import com.nornezo.quyue.ui.fragment.video.VideoFragment;
import com.nornezo.quyue.ui.fragment.video.VideoNormalFragment;
import com.nornezo.quyue.ui.fragment.video.VideoTikTokFragment;
import com.nornezo.quyue.utils.AcKeeper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VideoTest extends ServerTestBase {

    /**
     * Set by openSubTab and null until a test calls it; later assertions read the tab titles and
     * pages through these two fields.
     */
    private SlidingTabLayout tabs;
    private ViewPager pager;

    @Before
    public void forgetThePlayingVideo() {
        // The static field outlives a test, so without this line playingUrl, and any wait for it
        // to become null, could see a player left by an earlier test.
        Jzvd.CURRENT_JZVD = null;
    }

    /** Signs user 1 in as the login screen does, opens the videos tab and then its sub-tab at index. */
    private <T extends Fragment> T openSubTab(int index, Class<T> type) {
        AcKeeper.setUserId("1");
        VideoFragment page = Screens.openTab("视频", VideoFragment.class);
        tabs = page.requireView().findViewById(R.id.tab);
        pager = page.requireView().findViewById(R.id.viewPager);
        // Tab titles exist only after the server's block list is laid out, so getTitleView(index)
        // cannot be reached safely before this wait.
        waitFor(() -> tabs.getTabCount() > 0);
        Screens.tap(tabs.getTitleView(index));
        // type.cast throws ClassCastException when the page at index is a different fragment type,
        // and aSwipeFeedOpensAsTheFirstSubTab relies on that as its type check.
        T sub = type.cast(((FragmentPagerAdapter) pager.getAdapter()).getItem(index));
        // Waits for both the fragment's view and at least one row, so callers can read rows and
        // adapter data right away.
        waitFor(() -> sub.getView() != null && adapter(sub).getData().size() > 0);
        return sub;
    }

    private static BaseQuickAdapter<?, ?> adapter(Fragment sub) {
        // Expects the view with id rv to be a RecyclerView whose adapter is a BaseQuickAdapter;
        // any other adapter fails the cast.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) sub.requireView().findViewById(R.id.rv)).getAdapter();
    }

    private static List<String> names(Fragment sub) {
        return adapter(sub).getData().stream().map(v -> ((NewsClassifyRsp.ClassifyList) v).getName())
                .collect(Collectors.toList());
    }

    /**
     * Builds the page the list should show: the stored videos that pass filter, sorted by order,
     * cut to the first ten, as names.
     */
    private List<String> serverNames(Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        return server.store().all("videos").stream().filter(filter).sorted(order).limit(10)
                .map(v -> v.get("name").getAsString()).collect(Collectors.toList());
    }

    private static boolean showsText(View view, String text) {
        // Only a TextView that isShown and whose whole text equals text counts, so a label that is
        // hidden directly or through a parent does not match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // A depth-first walk of the children; the instanceof check in the condition ends the loop
        // at once for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String playingUrl() {
        // Null when no player is current, so a test can wait on this value or on CURRENT_JZVD
        // itself.
        return Jzvd.CURRENT_JZVD == null ? null : Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl().toString();
    }

    @Test
    public void theSubTabsFollowTheServersBlocks() {
        openSubTab(0, VideoNormalFragment.class);
        List<String> titles = new ArrayList<>();
        List<Class<?>> pages = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleView(i).getText().toString());
            pages.add(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        // Order and titles come from the server's blocks; index 1 is the only swipe-feed page.
        assertEquals(List.of("精选", "推荐", "排行", "直播回放"), titles);
        assertEquals(List.of(VideoNormalFragment.class, VideoTikTokFragment.class, VideoNormalFragment.class,
                VideoNormalFragment.class), pages);
    }

    @Test
    public void subTabsArrivingAfterTheTabIsClosedAreNotLaidOut() {
        // The test has no assertion: it passes as long as nothing throws while a reply is handled
        // after the fragment has closed.
        Screens.closedBeforeItsReply(LaunchTest.launch(), new VideoFragment());
        settle(1000); // the local server answers well within that
    }

    @Test
    public void aSwipeFeedOpensAsTheFirstSubTab() {
        JsonArray blocks = server.store().data.getAsJsonArray("blocks");
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).getAsJsonObject().get("id").getAsInt() == 201) {
                // blocks.set returns the element it replaces, so one statement swaps two entries:
                // with ids [200, 201], set(1, 200) returns 201, which goes into index 0 to give
                // [201, 200].
                blocks.set(i - 1, blocks.set(i, blocks.get(i - 1)));
            }
        }
        // Block 201 now comes first, and the VideoTikTokFragment cast checks that its page type
        // moved with it.
        openSubTab(0, VideoTikTokFragment.class);
        assertEquals("推荐", tabs.getTitleView(0).getText().toString());
    }

    @Test
    public void theNormalListShowsTheServersVideosAndALikeReachesTheServer() {
        VideoNormalFragment list = openSubTab(0, VideoNormalFragment.class);
        // Expected page: videos of block 202, newest pubdate first by string comparison, at most
        // ten.
        assertEquals(serverNames(v -> v.get("block").getAsInt() == 202,
                Comparator.comparing((JsonObject v) -> v.get("pubdate").getAsString()).reversed()), names(list));
        RecyclerView rows = list.requireView().findViewById(R.id.rv);
        assertTrue(showsText(Screens.row(rows, 1), "回放"));
        View row = Screens.row(rows, 0);
        // The count on the row is expected to change before the request finishes, so the assertion
        // below runs with no wait.
        row.findViewById(R.id.ivZan).performClick();
        assertEquals("38", ((TextView) row.findViewById(R.id.tvZanNumber)).getText().toString());
        // The server store should then count exactly one "l" entry for video 4005.
        waitFor(() -> server.store().count("l", "video", "4005") == 1);
    }

    @Test
    public void aRecycledRowShowsOnlyTheTipsOfItsOwnVideo() {
        VideoNormalFragment list = openSubTab(0, VideoNormalFragment.class);
        RecyclerView rows = list.requireView().findViewById(R.id.rv);
        List<?> videos = adapter(list).getData();
        for (int i = 0; i < videos.size(); i++) {
            NewsClassifyRsp.ClassifyList video = (NewsClassifyRsp.ClassifyList) videos.get(i);
            View row = Screens.row(rows, i);
            // The video's name is the assertion message. Each row shows the replay label, and its
            // length text, exactly when source_type is 2.
            assertEquals(video.getName(), video.getSource_type() == 2, showsText(row, "回放"));
            assertEquals(video.getSource_type() == 2, showsText(row, video.getLength()));
        }
    }

    @Test
    public void theRankingComesFromGetRankDataAndShowsThePlaces() {
        // the ranking's block holds no videos of its own: its rows are getRankData's
        VideoNormalFragment ranking = openSubTab(2, VideoNormalFragment.class);
        RecyclerView rows = ranking.requireView().findViewById(R.id.rv);
        assertTrue(showsText(Screens.row(rows, 0), "TOP1"));
        assertTrue(showsText(Screens.row(rows, 1), "TOP2"));
    }

    @Test
    public void aRowPlaysThroughItsPlayerAndStopsWhenScrolledAway() {
        VideoNormalFragment list = openSubTab(0, VideoNormalFragment.class);
        RecyclerView rows = list.requireView().findViewById(R.id.rv);
        String url = ((NewsClassifyRsp.ClassifyList) adapter(list).getData().get(0)).getUrl();
        // Registers a clip of 1000 ms with no preparation delay for this URL, so the shadow player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Marks Jzvd's Wi-Fi tip as already shown, so the start click goes on to playback.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        Screens.row(rows, 0).findViewById(R.id.start).performClick();
        assertEquals(url, playingUrl());
        // the surface arrives as the device's renderer would hand it over
        Jzvd.CURRENT_JZVD.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        waitFor(() -> Jzvd.CURRENT_JZVD.mediaInterface.isPlaying());
        // Moves row 0 off screen; its player is expected to stop, which leaves CURRENT_JZVD null.
        rows.scrollToPosition(9);
        waitFor(() -> Jzvd.CURRENT_JZVD == null);
    }

    @Test
    public void theSwipeFeedPlaysTheFirstVideoAndAfterASwipeTheNext() {
        VideoTikTokFragment feed = openSubTab(1, VideoTikTokFragment.class);
        List<?> videos = adapter(feed).getData();
        // The feed starts the first video by itself, with no click.
        waitFor(() -> ((NewsClassifyRsp.ClassifyList) videos.get(0)).getUrl().equals(playingUrl()));
        RecyclerView pages = feed.requireView().findViewById(R.id.rv);
        pages.smoothScrollToPosition(1);
        // Runs the main looper for two seconds so the smooth scroll can finish before the second
        // video is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ((NewsClassifyRsp.ClassifyList) videos.get(1)).getUrl().equals(playingUrl()));
    }

    @Test
    public void theDetailOpensWithItsTitleAndPlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("data", "·开幕式");
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // The shown title is a longer text that ends with the "data" extra.
        assertEquals("2020全球乡村产业生态大会·开幕式", ((TextView) detail.findViewById(R.id.tvLeft)).getText().toString());
        assertEquals(Urls.INSTANCE.getLdjVideos()[9],
                ((Jzvd) detail.findViewById(R.id.videoPlayer)).jzDataSource.getCurrentUrl().toString());
        // Exactly one header view sits above the list.
        assertEquals(1, ((BaseQuickAdapter<?, ?>) ((RecyclerView) detail.findViewById(R.id.rv)).getAdapter()).getHeaderLayoutCount());
    }
}
