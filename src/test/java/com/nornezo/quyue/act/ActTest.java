/*
 * Tests the activities tab. openTab sets the user id, opens the tab through Screens and waits for
 * the first page of rows. The cases check a row's text, paging, and a favourite made from a row's
 * share sheet reaching the server. They also post an event for a position past the list. Finally
 * they check the detail screen, whose row flag reads 1 after the favourite and 0 once the detail
 * is destroyed.
 */
package com.nornezo.quyue.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornezo.quyue.R;
import com.nornezo.quyue.Screens;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.bean.MessageEvent;
import com.nornezo.quyue.network.rsp.NewsClassifyRsp;
import com.nornezo.quyue.ui.activity.ActDetailActivity;
import com.nornezo.quyue.ui.adapter.act.ActAdapter;
import com.nornezo.quyue.ui.fragment.ActFragment;
import com.nornezo.quyue.utils.AcKeeper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ActTest extends ServerTestBase {

    private ActFragment page;
    private RecyclerView list;
    private ActAdapter rows;

    /** Signs user 1 in as the login screen does, then opens the activities tab. */
    private void openTab() {
        // Only the user id is stored, and the server records favourites under that id, 1.
        AcKeeper.setUserId("1");
        page = Screens.openTab("活动", ActFragment.class);
        list = page.requireView().findViewById(R.id.rv);
        rows = (ActAdapter) list.getAdapter();
        waitFor(() -> rows.getData().size() > 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListPagesAndARowsFavouriteReachesTheServer() {
        // Removing pubdate from article 2002 in the store before the tab loads makes that row the
        // undated case checked below.
        server.store().find("articles", "2002").remove("pubdate");
        openTab();
        // The first answer fills ten rows.
        assertEquals(10, rows.getData().size());
        View first = Screens.row(list, 0);
        assertEquals("2025春季乡村马拉松报名开启", text(first, R.id.tvTitle));
        assertEquals("2025年06月17日", text(first, R.id.tvDate));
        assertEquals("赛道途经油菜花田和古村落，设全程、半程和五公里欢乐跑三个项目。", text(first, R.id.tvContent));

        ((SmartRefreshLayout) page.requireView().findViewById(R.id.srl)).autoLoadMore();
        // autoLoadMore starts after the refresh layout's animation, so a second of virtual time is
        // run before polling. Ten rows plus the next page make 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows.getData().size() == 12);
        // an activity without a date shows none
        int undated = rows.getData().indexOf(rows.getData().stream().filter(r -> r.getId() == 2002).findFirst().get());
        assertEquals("", text(Screens.row(list, undated), R.id.tvDate));

        // Row 0's more button opens the share sheet, and item 3 marks the favourite. The server
        // records it for user 1 under activity 2001, the first row's id.
        first.findViewById(R.id.llMore).performClick();
        Screens.tapSheetItem(3);
        waitFor(() -> server.store().marked("1", "f", "activity", "2001"));
    }

    @Test
    public void aFavouriteChangeForARowBeyondTheListIsSkipped() {
        // Position 50 lies past the ten loaded rows. Screens.post returns only what ActFragment
        // subscribers threw, so an empty list means the event was skipped without an exception.
        openTab();
        // ActDetailActivity and WenWenDetailActivity post this on close, with the row's position in their list
        assertEquals(List.of(), Screens.post(new MessageEvent(1, 10003, 50, 1), ActFragment.class));
    }

    @Test
    public void theDetailShowsTheActivityAndItsClosingEventUpdatesTheRow() {
        openTab();
        Screens.row(list, 1).performClick();
        Intent intent = shadowOf(page.requireActivity()).getNextStartedActivity();
        NewsClassifyRsp.ClassifyList item = rows.getData().get(1);
        // The row's adapter position travels as the pos extra, which the closing event uses to
        // reach that row.
        assertEquals(1, intent.getIntExtra("pos", -1));
        ActivityController<ActDetailActivity> detail = Robolectric.buildActivity(ActDetailActivity.class, intent).setup();
        View screen = detail.get().getWindow().getDecorView();
        // The title fills in only once the detail request is answered.
        waitFor(() -> text(screen, R.id.tvNewsTitle).length() > 0);
        assertEquals(item.getTitle(), text(screen, R.id.tvNewsTitle));
        assertEquals("全部活动", text(screen, R.id.tvTips));

        screen.findViewById(R.id.tvMore).performClick();
        Screens.tapSheetItem(3);
        waitFor(() -> server.store().marked("1", "f", "activity", String.valueOf(item.getId())));
        assertEquals(1, item.get_isfavorite());
        // Destroying the detail posts its closing event, and the row's favourite flag then reads
        // 0.
        detail.pause().stop().destroy();
        assertEquals(0, item.get_isfavorite());
    }
}
