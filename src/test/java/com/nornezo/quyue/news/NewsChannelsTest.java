/*
 * Checks where the news tab's channels come from. On a first start the server's list fills the
 * tabs and TabSortKeeper, and on a later start the order saved on the device is used. Closing the
 * tab before the channel reply arrives must not stop that reply from filling the fragment's
 * unselected channels.
 */
package com.nornezo.quyue.news;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.nornezo.quyue.LaunchTest;
import com.nornezo.quyue.Screens;
import com.nornezo.quyue.network.rsp.ClassifyRsp;
import com.nornezo.quyue.ui.fragment.news.NewsClassifyFragment;
import com.nornezo.quyue.ui.fragment.news.NewsFragment;
import com.nornezo.quyue.utils.TabSortKeeper;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NewsChannelsTest extends NewsTestBase {

    @Test
    public void theServersDefaultChannelsComeFirstThenTheSavedOrderWins() {
        NewsFragment news = newsTabWithChannels();
        assertEquals(List.of("推荐", "三农", "科技", "文旅"), tabTitles(news));
        assertEquals(4, news.getFragments().size());
        assertEquals(NewsClassifyFragment.class, news.getFragments().get(3).getClass());
        assertEquals(List.of("美食", "健康"), names(TabSortKeeper.INSTANCE.getUnSelectChannel()));
        // a later start: the order saved on the device wins over the server's
        List<ClassifyRsp.NewsTab> mine = saved(TabSortKeeper.INSTANCE.getSelectChannel());
        Collections.reverse(mine);
        // The reversed list is written back as JSON, the form TabSortKeeper holds, before a fresh
        // launch reads it.
        TabSortKeeper.INSTANCE.setSelectChannel(new Gson().toJson(mine));
        assertEquals(List.of("文旅", "科技", "三农", "推荐"), tabTitles(newsTabWithChannels()));
    }

    @Test
    public void channelsArrivingAfterTheTabIsClosedAreStillSorted() {
        newsTabWithChannels();
        // The first launch stores the channels. This NewsFragment is closed before its reply
        // comes, and the wait passes only once that late reply has still filled its unselected
        // channels.
        NewsFragment closed = Screens.closedBeforeItsReply(LaunchTest.launch(), new NewsFragment());
        waitFor(() -> closed.getMUnSelectedChannels().size() > 0);
    }
}
