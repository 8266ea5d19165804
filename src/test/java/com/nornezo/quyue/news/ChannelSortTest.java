/*
 * Drives the news tab's channel sort dialog with simulated taps and drags on its grid, then checks
 * the feed's tab titles and what TabSortKeeper stores. openSortDialogInEditMode must run first,
 * because it fills the news and grid fields that every other helper reads. Touches reach the grid
 * as MotionEvents aimed at a channel view's centre. All events of one gesture share a down time,
 * so the grid treats them as a single gesture.
 */
package com.nornezo.quyue.news;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.nornezo.quyue.R;
import com.nornezo.quyue.ui.adapter.news.ChannelAdapter;
import com.nornezo.quyue.ui.fragment.news.NewsFragment;
import com.nornezo.quyue.utils.TabSortKeeper;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChannelSortTest extends NewsTestBase {
    private NewsFragment news;
    private RecyclerView grid;

    /** Opens the sort dialog from the news tab and switches it to edit mode. */
    private void openSortDialogInEditMode() {
        news = newsTabWithChannels();
        news.requireView().findViewById(R.id.ivSort).performClick();
        advance(100);
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        editButton().performClick();
        advance(500);
    }

    private View editButton() {
        // Adapter position 0 is the header row whose button switches edit mode; saveAndClose
        // clicks the same button again.
        return ((ChannelAdapter.HeaderHolder) grid.findViewHolderForAdapterPosition(0)).getBtn();
    }

    private void touch(int action, long downTime, View at) {
        touch(action, downTime, at, 0);
    }

    private void touch(int action, long downTime, View at, float dx) {
        // The point is the view's centre in the grid's coordinates, shifted sideways by dx, so a
        // negative dx lands a little left of centre.
        float x = at.getLeft() + at.getWidth() / 2f + dx, y = at.getTop() + at.getHeight() / 2f;
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
    }

    private View channel(int position) {
        return grid.getLayoutManager().findViewByPosition(position);
    }

    private void tap(int position) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, channel(position));
        touch(MotionEvent.ACTION_UP, down, channel(position));
        advance(500);
    }

    /** A long press on one of my channels, then a drag leftwards over the others, a little past the one at to. */
    private void drag(int from, int to) {
        // The target view is read before any move reorders the grid.
        View target = channel(to);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, channel(from));
        // Holding for the long-press timeout plus the tap timeout, with 100 ms to spare, turns the
        // press into a long press before the first move.
        advance(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        for (int step = from - 1; step >= to; step--) {
            touch(MotionEvent.ACTION_MOVE, down, channel(step), -10);
            advance(100);
        }
        touch(MotionEvent.ACTION_UP, down, target, -10);
        advance(500);
    }

    private void saveAndClose() {
        editButton().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.back).performClick();
        advance(500);
    }

    @Test
    public void editedChannelsAreSavedAndTheFeedTabsFollow() {
        openSortDialogInEditMode();
        // 我的频道 推荐 三农 科技 文旅, 频道推荐 美食 健康
        tap(1);
        // After tap(1) takes 推荐 out of my channels, this tap adds 健康 as the fourth of mine, as the
        // final assertions show. drag(4, 1) then carries it from position 4 to the front, giving
        // 健康 三农 科技 文旅 and leaving 推荐 and 美食 unselected.
        tap(7);
        drag(4, 1);
        saveAndClose();
        assertEquals(List.of("健康", "三农", "科技", "文旅"), tabTitles(news));
        assertEquals("[推荐, 美食]", names(TabSortKeeper.INSTANCE.getUnSelectChannel()).toString());
    }

    @Test
    public void savingWithNoChannelOfMineIsRefused() {
        openSortDialogInEditMode();
        String mine = TabSortKeeper.INSTANCE.getSelectChannel();
        for (int i = 0; i < 4; i++) {
            // Each tap on position 1 removes the first of my channels and moves the next one up
            // into its place, so four taps empty all four.
            tap(1);
        }
        saveAndClose();
        assertEquals("保存失败，我的频道需添加至少一个频道～", ShadowToast.getTextOfLatestToast());
        assertEquals(mine, TabSortKeeper.INSTANCE.getSelectChannel());
        assertEquals(List.of("推荐", "三农", "科技", "文旅"), tabTitles(news));
    }
}
