/*
 * Pages through the first channel's feed, checks where ad rows fall among the news rows, and
 * follows taps on an article and on an ad. loadMore and waitAdvancing move the main looper's clock
 * on while waiting, so the refresh layout's delayed work gets to run. Ad rows are the ones with
 * haspic 0. The test server's store records impressions and clicks for each ad id.
 */
package com.nornezo.quyue.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nornezo.quyue.LaunchTest;
import com.nornezo.quyue.MainActivity;
import com.nornezo.quyue.R;
import com.nornezo.quyue.Screens;
import com.nornezo.quyue.network.bean.MessageEvent;
import com.nornezo.quyue.network.rsp.NewsClassifyRsp;
import com.nornezo.quyue.ui.fragment.news.NewsClassifyFragment;
import com.nornezo.quyue.ui.activity.NewsWebDetailActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NewsFeedTest extends NewsTestBase {

    private static void loadMore(View feed) {
        // The row count is taken before asking, so the wait can tell when the next page has
        // arrived.
        int before = rows(feed).size();
        ((SmartRefreshLayout) feed.findViewById(R.id.srl)).autoLoadMore();
        waitAdvancing(() -> rows(feed).size() > before);
        // The extra 2.5 s lets delayed work from the finished load run out before the next
        // load-more is requested.
        advance(2500);
    }

    /** Adapter positions of the ad rows. */
    private static List<Integer> adPositions(View feed) {
        List<Integer> out = new ArrayList<>();
        List<NewsClassifyRsp.ClassifyList> rows = rows(feed);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getHaspic() == 0) out.add(i);
        }
        return out;
    }

    @Test
    public void theFeedPagesTheChannelWithAnAdAfterEveryFiveNewsAndOpensAnArticle() {
        MainActivity main = LaunchTest.launch();
        View feed = firstFeed(main);
        assertEquals(1001, rows(feed).get(0).getId());
        loadMore(feed);
        loadMore(feed);
        // channel 推荐 has 22 articles: pages of 10, 10 and 2, then no more
        SmartRefreshLayout srl = feed.findViewById(R.id.srl);
        // After the third page, autoLoadMore returns false, so no further page is requested.
        assertFalse(srl.autoLoadMore());
        // Pages of 10, 10 and 2 give 22 news rows. An ad after each five puts ads at 5, 11, 17 and
        // 23, making 26 rows with article 1022 last, at 25.
        assertEquals(List.of(5, 11, 17, 23), adPositions(feed));
        assertEquals(26, rows(feed).size());
        assertEquals(1022, rows(feed).get(25).getId());
        RecyclerView rv = feed.findViewById(R.id.rv);
        // haspic 1 small picture, 6 big picture, 7 three pictures, 0 ad
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < 6; i++) types.add(rv.getAdapter().getItemViewType(i));
        // Row 5 is an ad and shows as view type 4; the types of the other rows follow their
        // haspic.
        assertEquals(List.of(1, 2, 1, 3, 1, 4), types);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsWebDetailActivity.class.getName(), open.getComponent().getClassName());
        // The pos extra carries the adapter position tapped, and the id extra carries the article
        // at it, 1002.
        assertEquals(1, open.getIntExtra("pos", -1));
        assertEquals(1002, open.getIntExtra("id", 0));
        assertEquals("推荐", open.getStringExtra("tips"));
        // pulled down, the feed starts again from the first page
        srl.autoRefresh();
        // A refresh leaves at most one page: 10 news rows and one ad, 11 rows.
        waitAdvancing(() -> rows(feed).size() <= 11);
        assertEquals(1001, rows(feed).get(0).getId());
    }

    @Test
    public void aFavouriteChangeForARowBeyondTheFeedIsSkipped() {
        // Position 50 lies beyond the rows of the first page, and the event for it must leave
        // Screens.post with an empty list.
        firstFeed(LaunchTest.launch());
        // NewsWebDetailActivity posts this on close, with the row's position in the list that opened it
        assertEquals(List.of(), Screens.post(new MessageEvent(1, 10002, 50, 1), NewsClassifyFragment.class));
    }

    @Test
    public void anAdStoppingInViewReportsAnImpressionAndATapReportsAClickAndOpensItsLink() {
        View feed = firstFeed(LaunchTest.launch());
        loadMore(feed);
        RecyclerView rv = feed.findViewById(R.id.rv);
        // After one load-more, position 11 is the second ad row, and the test scrolls there until
        // the list stops.
        rv.smoothScrollToPosition(11);
        waitAdvancing(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && server.store().adStats.containsKey("702"));
        // The server keeps a pair of counts for each ad id, impressions then clicks: here one
        // impression and no click.
        assertArrayEquals(new int[] {1, 0}, server.store().adStats.get("702"));
        rv.findViewHolderForAdapterPosition(11).itemView.performClick();
        waitFor(() -> server.store().adStats.get("702")[1] == 1);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.api.example/files/promo.html", link.getDataString());
    }

    @Test
    public void aSecondPageOfAdsStillFollowsFiveNewsEach() {
        // enough for eleven pages of news and two pages of 30 ads
        JsonArray articles = server.store().data.getAsJsonArray("articles");
        JsonArray ads = server.store().data.getAsJsonArray("ads");
        // A hundred copies of article 2, with new ids 5000 to 5099 and an early pubdate, give the
        // channel enough news for eleven pages.
        for (int i = 0; i < 100; i++) {
            JsonObject a = articles.get(2).getAsJsonObject().deepCopy();
            a.addProperty("id", 5000 + i);
            a.addProperty("pubdate", "2025-01-01 00:00:00");
            articles.add(a);
        }
        for (int i = 0; i < 30; i++) {
            JsonObject a = ads.get(0).getAsJsonObject().deepCopy();
            a.addProperty("id", 7100 + i);
            ads.add(a);
        }
        View feed = firstFeed(LaunchTest.launch());
        for (int page = 2; page <= 11; page++) {
            loadMore(feed);
        }
        List<Integer> everySixth = new ArrayList<>();
        // The expected ads sit at every sixth position from 5, over the whole list after ten
        // load-mores.
        for (int p = 5; p < rows(feed).size(); p += 6) {
            everySixth.add(p);
        }
        assertEquals(everySixth, adPositions(feed));
    }
}
