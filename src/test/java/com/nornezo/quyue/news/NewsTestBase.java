package com.nornezo.quyue.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornezo.quyue.LaunchTest;
import com.nornezo.quyue.MainActivity;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.rsp.ClassifyRsp;
import com.nornezo.quyue.network.rsp.NewsClassifyRsp;
import com.nornezo.quyue.ui.adapter.news.NewsClassifyAdapter;
import com.nornezo.quyue.ui.fragment.news.NewsFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Ways into the news screens for the tests: the news tab of a started app, its channel feeds, a signed-in user. */
public abstract class NewsTestBase extends ServerTestBase {

    static NewsFragment newsTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                return (NewsFragment) f;
            }
        }
        throw new AssertionError("no news tab");
    }

    /** The news tab of a freshly started app, once its channel tabs are in. */
    static NewsFragment newsTabWithChannels() {
        NewsFragment news = newsTab(LaunchTest.launch());
        waitFor(() -> !tabTitles(news).isEmpty());
        return news;
    }

    static List<String> tabTitles(NewsFragment news) {
        TabLayout tabs = news.requireView().findViewById(R.id.tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The feed view of the news tab's first channel, once its first page is in. */
    static View firstFeed(MainActivity main) {
        NewsFragment news = newsTab(main);
        waitFor(() -> !news.getFragments().isEmpty() && news.getFragments().get(0).getView() != null);
        View page = news.getFragments().get(0).requireView();
        waitFor(() -> rows(page).size() >= 10);
        return page;
    }

    static List<NewsClassifyRsp.ClassifyList> rows(View feed) {
        RecyclerView rv = feed.findViewById(R.id.rv);
        return ((NewsClassifyAdapter) rv.getAdapter()).getData();
    }

    /** Lets the main looper's clock run on, for animations and delayed posts. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** waitFor, with the main looper's clock running on meanwhile. */
    static void waitAdvancing(BooleanSupplier condition) {
        waitFor(() -> {
            advance(100);
            return condition.getAsBoolean();
        });
    }

    /** A channel list as TabSortKeeper keeps it. */
    static List<ClassifyRsp.NewsTab> saved(String json) {
        return new Gson().fromJson(json, new TypeToken<List<ClassifyRsp.NewsTab>>() {}.getType());
    }

    static List<String> names(String savedJson) {
        List<String> out = new ArrayList<>();
        for (ClassifyRsp.NewsTab tab : saved(savedJson)) out.add(tab.getBlock_name());
        return out;
    }
}
