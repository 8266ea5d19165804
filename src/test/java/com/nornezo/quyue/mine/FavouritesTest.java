package com.nornezo.quyue.mine;

import static com.nornezo.quyue.Screens.signIn;
import static com.nornezo.quyue.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.ui.activity.CollectActivity;
import com.nornezo.quyue.ui.activity.DiscoveryDetailActivity;
import com.nornezo.quyue.ui.activity.WenWenDetailActivity;
import com.nornezo.quyue.ui.activity.ZanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends ServerTestBase {
    private AppCompatActivity screen;

    /** Opens user 1's favourites or likes screen on the given tab and waits until it shows the text. */
    private RecyclerView openTab(Class<? extends AppCompatActivity> type, int tab, String shown) {
        signIn("1");
        screen = Robolectric.buildActivity(type, new Intent().putExtra("userId", "1")).setup().get();
        ((ViewPager2) screen.findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        Screens.layout(screen);
        RecyclerView list = screen.getSupportFragmentManager().findFragmentByTag("f" + tab).requireView()
                .findViewById(R.id.rv);
        waitFor(() -> {
            Screens.layout(screen);
            return Screens.texts(list).contains(shown);
        });
        return list;
    }

    @Test
    public void favouritesAndLikesSetElsewhereShowInTheirTabs() {
        server.store().marks.add("1|f|question|5002");
        server.store().marks.add("1|l|find|3001");
        RecyclerView questions = openTab(CollectActivity.class, 0, "第一次去山里露营，需要准备哪些装备？");
        row(questions, 0).performClick();
        Intent detail = Screens.started(screen, WenWenDetailActivity.class);
        assertEquals(5002, detail.getIntExtra("id", 0));

        // undone through the row's share sheet, which also offers the WeChat share
        row(questions, 0).findViewById(R.id.share).performClick();
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        BaseQuickAdapter<?, ?> items = (BaseQuickAdapter<?, ?>) sheet.getAdapter();
        items.getOnItemClickListener().onItemClick(items, sheet, 0);
        waitFor(() -> "您还未安装微信客户端！".equals(ShadowToast.getTextOfLatestToast()));
        items.getOnItemClickListener().onItemClick(items, sheet, 3);
        waitFor(() -> !server.store().marked("1", "f", "question", "5002"));
        openTab(CollectActivity.class, 0, "还没有收藏相关问问");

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
}
