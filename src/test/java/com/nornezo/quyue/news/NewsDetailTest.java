/*
 * Opens the article detail screen directly, with the extras the feed passes, and checks its
 * header, body, like button, recommendations and share button against the test server.
 * openArticle1001 waits until both the title and the recommendation list are filled, so each test
 * starts from a loaded screen. Likes are checked in the server's store by user, kind, content type
 * and id.
 */
package com.nornezo.quyue.news;

import static com.nornezo.quyue.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornezo.quyue.R;
import com.nornezo.quyue.network.rsp.NewsClassifyRsp;
import com.nornezo.quyue.ui.activity.LoginPhoneActivity;
import com.nornezo.quyue.ui.activity.NewsWebDetailActivity;
import com.nornezo.quyue.utils.TimeUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailTest extends NewsTestBase {

    /** The detail screen as a tap on the feed's first row of channel 推荐 opens it. */
    private static NewsWebDetailActivity openArticle1001() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsWebDetailActivity.class)
                .putExtra("pos", 0).putExtra("id", 1001).putExtra("tips", "推荐");
        NewsWebDetailActivity detail = Robolectric.buildActivity(NewsWebDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.tvNewsTitle);
        // The wait needs both the title text and the recommendation rows, since the tests read
        // both.
        waitFor(() -> title.getText().length() > 0 && !detail.mAdapter.getData().isEmpty());
        return detail;
    }

    private static String text(NewsWebDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theArticleShowsWithRecommendationsAndItsLikeReachesTheServer() {
        signIn("1");
        NewsWebDetailActivity detail = openArticle1001();
        assertEquals("春耕时节无人机飞防忙，千亩麦田一天完成植保", text(detail, R.id.tvNewsTitle));
        assertEquals("推荐", text(detail, R.id.tvTips));
        // The expected date is built by the same formatFriendly call from the article's raw
        // pubdate rather than written out.
        assertEquals(TimeUtils.INSTANCE.formatFriendly("2025-06-17 23:30:00"), text(detail, R.id.tvDate));
        assertEquals("198阅", text(detail, R.id.tvPersonNumber));
        LinearLayout body = detail.findViewById(R.id.mLayout);
        // The article body is the last child of mLayout, a WebView whose loaded HTML must contain
        // a sentence of the article.
        WebView web = (WebView) body.getChildAt(body.getChildCount() - 1);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("六架植保无人机轮番起降"));

        detail.findViewById(R.id.ivZan).performClick();
        // The first tap stores a like (kind l) for user 1 on news 1001 in the server's store; the
        // second tap must remove it again.
        waitFor(() -> server.store().marked("1", "l", "news", "1001"));
        detail.findViewById(R.id.ivZan).performClick();
        waitFor(() -> !server.store().marked("1", "l", "news", "1001"));

        List<NewsClassifyRsp.ClassifyList> recommended = detail.mAdapter.getData();
        assertEquals(10, recommended.size());
        // Ten rows come back, and none of them is the article that is open.
        assertFalse(recommended.stream().anyMatch(a -> a.getId() == 1001));
        RecyclerView rv = detail.findViewById(R.id.rv);
        // adapter position 0 is the article itself (the header)
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Because the header takes position 0, the row at position 1 is recommended.get(0), and
        // the next started detail screen must carry its id.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsWebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(recommended.get(0).getId(), next.getIntExtra("id", 0));
    }

    @Test
    public void likingAsksForLoginAndSharingSaysWhenWeChatIsMissing() {
        NewsWebDetailActivity detail = openArticle1001();
        // With nobody signed in, a tap on like starts the phone login screen instead.
        detail.findViewById(R.id.ivZan).performClick();
        assertEquals(LoginPhoneActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.ivWeChat).performClick();
        waitFor(() -> "您还未安装微信客户端！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
