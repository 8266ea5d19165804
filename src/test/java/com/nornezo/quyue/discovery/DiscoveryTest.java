/*
 * Tests the discovery tab. openTab opens it through Screens, finds the icon row in the list
 * adapter's header, and waits until both the items and the icons are loaded. Expected values are
 * computed from the server's store: icon names in their stored order, and the titles of the ten
 * newest block 402 articles by pubdate. Other cases refresh after an icon is removed on the server
 * and open a detail screen directly by id.
 */
package com.nornezo.quyue.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nornezo.quyue.R;
import com.nornezo.quyue.Screens;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.rsp.ApkProductRsp;
import com.nornezo.quyue.network.rsp.NewsClassifyRsp;
import com.nornezo.quyue.ui.activity.DiscoveryDetailActivity;
import com.nornezo.quyue.ui.adapter.discovery.DiscoveryIconAdapter;
import com.nornezo.quyue.ui.fragment.DiscoveryFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DiscoveryTest extends ServerTestBase {

    private DiscoveryFragment page;
    private DiscoveryIconAdapter icons;

    private void openTab() {
        page = Screens.openTab("发现", DiscoveryFragment.class);
        // The icon row lives in the adapter's header view rather than the page layout, so it is
        // looked up through getHeaderLayout.
        RecyclerView iconRow = page.getMAdapter().getHeaderLayout().findViewById(R.id.rv);
        icons = (DiscoveryIconAdapter) iconRow.getAdapter();
        waitFor(() -> page.getMAdapter().getData().size() > 0 && icons.getData().size() > 0);
    }

    private static List<String> iconNames(JsonArray contents) {
        return contents.asList().stream().map(c -> c.getAsJsonObject().get("name").getAsString()).collect(Collectors.toList());
    }

    private List<String> shownIcons() {
        return icons.getData().stream().map(ApkProductRsp.Content::getName).collect(Collectors.toList());
    }

    private JsonArray serverIcons() {
        // Returns the store's own JsonArray, so removing from it changes the store's data in
        // place.
        return server.store().data.getAsJsonObject("products").getAsJsonArray("find").get(0).getAsJsonObject()
                .getAsJsonArray("contentList");
    }

    @Test
    public void theTabShowsTheServersIconsAndItemsAndARowOpensItsDetail() {
        openTab();
        assertEquals("发现好物", ((TextView) page.getMAdapter().getHeaderLayout().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(iconNames(serverIcons()), shownIcons());
        // Filters to block 402, sorts the pubdate strings in descending order and keeps the first
        // ten, the size of the first page.
        List<String> newest = server.store().all("articles").stream()
                .filter(a -> a.get("block").getAsInt() == 402)
                .sorted(Comparator.comparing((JsonObject a) -> a.get("pubdate").getAsString()).reversed())
                .limit(10).map(a -> a.get("title").getAsString()).collect(Collectors.toList());
        assertEquals(newest, page.getMAdapter().getData().stream().map(NewsClassifyRsp.ClassifyList::getTitle)
                .collect(Collectors.toList()));

        RecyclerView rows = page.requireView().findViewById(R.id.rv);
        // Header rows come first in the RecyclerView, so data index 1 sits at position header
        // count plus 1. The intent's id extra must then match that item.
        Screens.row(rows, page.getMAdapter().getHeaderLayoutCount() + 1).performClick();
        Intent detail = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals(DiscoveryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(page.getMAdapter().getData().get(1).getId(), detail.getIntExtra("id", 0));
    }

    @Test
    public void aRefreshShowsTheIconRowOfTheNewAnswer() {
        openTab();
        // The first icon is dropped from the store after the first answer has already been shown.
        serverIcons().remove(0);
        ((SmartRefreshLayout) page.requireView().findViewById(R.id.srl)).autoRefresh();
        // Running a second of virtual time lets the refresh layout start its refresh before
        // polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls until the icon count matches the store's new size, one less than before, and then
        // compares the names in order.
        waitFor(() -> icons.getData().size() == serverIcons().size());
        assertEquals(iconNames(serverIcons()), shownIcons());
    }

    @Test
    public void theDetailShowsTheItem() {
        // The detail screen is built straight from an intent carrying id 3002, without going
        // through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoveryDetailActivity.class).putExtra("id", 3002);
        DiscoveryDetailActivity detail = Robolectric.buildActivity(DiscoveryDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.tvNewsTitle);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("高山云雾绿茶上新，一口回甘", title.getText().toString());
        assertEquals("云岭茶业", ((TextView) detail.findViewById(R.id.tvTips)).getText().toString());
        // The body is loaded as data with a base URL, so the check reads Robolectric's record of
        // that call.
        String body = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("茶园海拔八百米"));
    }
}
