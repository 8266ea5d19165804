/*
 * Opens the share sheet of the feed's first article and checks its favourite, report and WeChat
 * items. openSheet launches the app only on its first call and reuses that screen and feed
 * afterwards. Each call replaces sheet with the list of the latest dialog. Items are addressed by
 * their position in the sheet.
 */
package com.nornezo.quyue.news;

import static com.nornezo.quyue.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornezo.quyue.LaunchTest;
import com.nornezo.quyue.MainActivity;
import com.nornezo.quyue.R;
import com.nornezo.quyue.network.bean.ShareBean;
import com.nornezo.quyue.ui.activity.LoginPhoneActivity;
import com.nornezo.quyue.ui.activity.ReportActivity;
import com.nornezo.quyue.ui.adapter.ShareAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsShareSheetTest extends NewsTestBase {
    /**
     * These are positions of items in the sheet's list, as ShareAdapter's data holds them.
     */
    private static final int WECHAT = 0, REPORT = 2, FAVOURITE = 3;
    private MainActivity main;
    private View feed;
    private RecyclerView sheet;

    /** The sheet of the feed's first row (article 1001), opened by its more button. */
    private void openSheet() {
        if (main == null) {
            main = LaunchTest.launch();
            feed = firstFeed(main);
        }
        RecyclerView rv = feed.findViewById(R.id.rv);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vMore).performClick();
        advance(100);
        sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
    }

    private void tapItem(int position) {
        sheet.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private ShareBean item(int position) {
        return ((ShareAdapter) sheet.getAdapter()).getData().get(position);
    }

    @Test
    public void favouritingTogglesOnTheServerAndReportOpensTheReportScreen() {
        signIn("1");
        openSheet();
        tapItem(FAVOURITE);
        waitFor(() -> "收藏成功～".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> server.store().marked("1", "f", "news", "1001"));
        // The sheet is closed with cancel, so the next openSheet builds a new one that reflects
        // the stored favourite.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();

        openSheet();
        // The reopened sheet's favourite item must reach the selected icon before the second tap,
        // and that tap then removes the mark.
        waitFor(() -> item(FAVOURITE).getIcon() == R.mipmap.ic_share_collect_s);
        tapItem(FAVOURITE);
        waitFor(() -> !server.store().marked("1", "f", "news", "1001"));

        tapItem(REPORT);
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(1001, report.getIntExtra("contentId", 0));
        assertEquals("article", report.getStringExtra("contentType"));
        // The report screen receives the article id as an int contentId and again as the String
        // enterpriseId.
        assertEquals("1001", report.getStringExtra("enterpriseId"));
    }

    @Test
    public void favouritingAsksForLoginAndSharingSaysWhenWeChatIsMissing() {
        openSheet();
        tapItem(FAVOURITE);
        // When signed out, favourite starts the login screen, and WeChat then shows a toast saying
        // the app is not installed.
        assertEquals(LoginPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapItem(WECHAT);
        waitFor(() -> "您还未安装微信客户端！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
