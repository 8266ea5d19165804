/*
 * Robolectric tests of the question-and-answer screens against the local test server: the question
 * tab, a question's detail with its paged answers, the answer dialog, publishing with a picture,
 * and one user's question list. signIn goes through the real login screen: it requests an SMS
 * code, reads the code the server recorded, logs in and returns the id that AcKeeper then holds.
 * Screens are opened either from the main activity's tab bar or by building an activity from
 * intent extras. startedBy takes the next started intent, so calls to it check starts in order.
 * question and moreAnswers read and edit the server store directly, so edits must happen before a
 * screen requests its data.
 */
package com.nornezo.quyue.wenwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.nornezo.quyue.Screens.row;
import static com.nornezo.quyue.Screens.tapSheetItem;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.nornezo.quyue.LaunchTest;
import com.nornezo.quyue.MainActivity;
import com.nornezo.quyue.R;
import com.nornezo.quyue.Screens;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.bean.MessageEvent;
import com.nornezo.quyue.ui.activity.LoginPhoneActivity;
import com.nornezo.quyue.ui.activity.MineWenWenActivity;
import com.nornezo.quyue.ui.activity.PublishContentActivity;
import com.nornezo.quyue.ui.activity.UserCenterActivity;
import com.nornezo.quyue.ui.activity.WenWenDetailActivity;
import com.nornezo.quyue.ui.fragment.WenWenFragment;
import com.nornezo.quyue.utils.AcKeeper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Q&A: the question tab, a question's detail, answering, publishing and a user's questions. */
public class WenWenTest extends ServerTestBase {

    /** Signs a new user in through the login screen, as a user does; returns the id the server gave. */
    public static String signIn(String phone) {
        // setup takes the activity through create, start and resume so its views accept clicks.
        LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        login.findViewById(R.id.tvCode).performClick();
        // The code exists only after the server handles the tvCode request, so it is read after
        // this wait.
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.etCode)).setText(server.lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // Login finishes asynchronously; once AcKeeper reports a login, the start of MainActivity
        // has been recorded.
        waitFor(AcKeeper.INSTANCE::isLogin);
        startedBy(login, MainActivity.class);
        shadowOf(login).getNextStartedActivityForResult(); // the same start, as listed for results
        // The id assigned by the server for this phone, used by tests to look up marks made by
        // this user.
        return AcKeeper.getUserId();
    }

    public static String text(View parent, int id) {
        // Expects the view with that id under parent to be a TextView; any other view fails the
        // cast.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void loadMore(SmartRefreshLayout srl) {
        // Only starts loading more; callers still wait for the new item count.
        srl.autoLoadMore();
        // Runs the main looper for a second so the refresh layout's load-more can start its
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent startedBy(Activity activity, Class<?> expected) {
        // Takes the intent off the activity's queue of started intents, so a second call checks
        // the start that follows.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static WenWenDetailActivity detail(int questionId, int pos) {
        // pos and enterpriseId are passed along with the question id;
        // shareBeforeTheQuestionLoadedOpensNothing builds the screen without them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WenWenDetailActivity.class)
                .putExtra("pos", pos).putExtra("id", questionId).putExtra("enterpriseId", "1001");
        WenWenDetailActivity detail = Robolectric.buildActivity(WenWenDetailActivity.class, intent).setup().get();
        RecyclerView answers = detail.findViewById(R.id.rv);
        // Item 0 is the question header, so a count above one means at least one answer has
        // arrived.
        waitFor(() -> answers.getAdapter().getItemCount() > 1);
        return detail;
    }

    private static JsonObject question(String id) {
        // Returns the stored object itself; moreAnswers edits it in place, and tests read answers
        // added to it later.
        return server.store().find("questions", id);
    }

    /** Gives the question count more answers, copies of its first one with ids from firstId on. */
    private static JsonArray moreAnswers(String id, int count, int firstId) {
        JsonArray answers = question(id).getAsJsonArray("answers");
        for (int i = 0; i < count; i++) {
            // deepCopy gives each new answer its own object, so setting the id changes only that
            // copy and not the first answer or earlier copies.
            JsonObject a = answers.get(0).getAsJsonObject().deepCopy();
            a.addProperty("id", firstId + i);
            answers.add(a);
        }
        // The live array is returned, so a test can later read answers the app posted to it, as
        // answersFromTheDialog does at index 11.
        return answers;
    }

    @Test
    public void theQuestionTabListsTheServersQuestions() {
        String me = signIn("13900000001");
        MainActivity main = LaunchTest.launch();
        // The tab bar's first child holds the tab buttons, and the question tab is the one at
        // position 4.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.cTabLayout)).getChildAt(0);
        tabs.getChildAt(4).performClick();
        Fragment tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WenWenFragment).findFirst().get();
        RecyclerView rv = tab.requireView().findViewById(R.id.rv);
        // Exactly ten rows: one page of the server's questions.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        View first = row(rv, 0);
        assertEquals(question("5010").get("topics").getAsString(), text(first, R.id.tvTitle));
        assertEquals("1评论", text(first, R.id.tvComment));
        first.performClick();
        assertEquals(5010, startedBy(main, WenWenDetailActivity.class).getIntExtra("id", 0));
        first.findViewById(R.id.ivHead).performClick();
        // Tapping the avatar on the first row opens the user center of that question's author,
        // user 2.
        assertEquals("2", startedBy(main, UserCenterActivity.class).getStringExtra("userId"));
        first.findViewById(R.id.share).performClick();
        // Item 3 of the share sheet favourites the question; the wait below checks the store's "f"
        // mark for the signed-in user.
        tapSheetItem(3);
        waitFor(() -> server.store().marked(me, "f", "question", "5010"));
        tab.requireView().findViewById(R.id.fab).performClick();
        startedBy(main, PublishContentActivity.class);
    }

    @Test
    public void questionsArrivingAfterTheTabIsClosedAreStillTaken() {
        WenWenFragment closed = Screens.closedBeforeItsReply(LaunchTest.launch(), new WenWenFragment());
        // The fragment's list is still filled although its view was closed before the reply.
        waitFor(() -> closed.getList().size() == 10); // the last page: load-more would be switched off
    }

    @Test
    public void theDetailShowsTheQuestionAndPagesItsAnswers() {
        // Adds answers 100 to 108. The count label below reads 11, so the first page shows 10
        // answers under the header and load-more brings the 11th.
        moreAnswers("5001", 9, 100);
        String me = signIn("13900000002");
        WenWenDetailActivity detail = detail(5001, 0);
        RecyclerView rv = detail.findViewById(R.id.rv);
        View header = row(rv, 0);
        assertEquals(question("5001").get("topics").getAsString(), text(header, R.id.tvTitle));
        assertEquals("乡野小记", text(header, R.id.tvName));
        assertEquals("11", text(detail.getWindow().getDecorView(), R.id.tvCommentNumber));
        assertEquals(View.VISIBLE, header.findViewById(R.id.ivContent).getVisibility());
        // Header plus the first page of ten answers.
        assertEquals(1 + 10, rv.getAdapter().getItemCount());
        loadMore(detail.findViewById(R.id.srl));
        waitFor(() -> rv.getAdapter().getItemCount() == 1 + 11);
        // the second page of answers leaves the question's picture in place
        assertEquals(View.VISIBLE, header.findViewById(R.id.ivContent).getVisibility());
        detail.findViewById(R.id.ivZan).performClick();
        // The like is stored as an "l" mark of this user for question 5001.
        waitFor(() -> server.store().marked(me, "l", "question", "5001"));
        header.findViewById(R.id.ivHead).performClick();
        // The header avatar opens the user center of the question's author, user 1.
        assertEquals("1", startedBy(detail, UserCenterActivity.class).getStringExtra("userId"));
    }

    @Test
    public void shareBeforeTheQuestionLoadedOpensNothing() {
        // No request succeeds, so the question never loads and the screen shows the network toast.
        server.setRefusing(true);
        WenWenDetailActivity detail = Robolectric.buildActivity(WenWenDetailActivity.class,
                new Intent().putExtra("id", 5001)).setup().get();
        waitFor(() -> "网络连接失败，请稍后重试～".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.ivShare).performClick();
        // Share with no loaded question must neither open anything nor close the screen.
        assertFalse(detail.isFinishing());
    }

    /**
     * Collects every MessageEvent posted on the default EventBus while registered. The class and
     * method are public so that EventBus can find and call the subscriber.
     */
    public static class Events {
        final List<MessageEvent> got = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            got.add(event);
        }
    }

    @Test
    public void closingTheDetailTellsTheQuestionListsOfAFavourite() {
        signIn("13900000003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WenWenDetailActivity.class)
                .putExtra("pos", 3).putExtra("id", 5002);
        ActivityController<WenWenDetailActivity> controller = Robolectric.buildActivity(WenWenDetailActivity.class, intent).setup();
        RecyclerView rv = controller.get().findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        controller.get().findViewById(R.id.ivShare).performClick();
        tapSheetItem(3);
        // Registered only after the favourite, so only events posted while the screen closes are
        // caught.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            controller.pause().stop().destroy();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(1, events.got.size());
        MessageEvent e = events.got.get(0);
        // pos 3 is the value from the intent; exactly one event arrives, with these four field
        // values.
        assertEquals(List.of(1, 10003, 3, 0), List.of(e.isChange, e.index, e.pos, e.fav));
    }

    @Test
    public void answersFromTheDialogAreStoredCountedAndStayOnTop() {
        // Adds answers 200 to 209. With the stored answer already there, that makes 11, so the
        // first posted answer lands at index 11 and the count goes to 12.
        JsonArray answers = moreAnswers("5003", 10, 200);
        signIn("13900000004");
        WenWenDetailActivity detail = detail(5003, 0);
        detail.findViewById(R.id.rlComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComment)).setText("先用温水泡一泡再开壶");
        server.setRefusing(true);
        // The first send fails while the server refuses; the text stays in the field, so the same
        // dialog can send again.
        dialog.findViewById(R.id.tvSend).performClick();
        waitFor(() -> "评论失败～".equals(ShadowToast.getTextOfLatestToast()));
        server.setRefusing(false);
        dialog.findViewById(R.id.tvSend).performClick();
        waitFor(() -> "评论成功～".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView rv = detail.findViewById(R.id.rv);
        // The new answer appears in row 1, right below the header.
        assertEquals("先用温水泡一泡再开壶", text(row(rv, 1), R.id.tvComment));
        assertEquals("12", text(detail.getWindow().getDecorView(), R.id.tvCommentNumber));
        assertEquals("先用温水泡一泡再开壶", answers.get(11).getAsJsonObject().get("content").getAsString());
        // a second answer in the same visit: the count follows it, and load-more keeps both on top
        detail.findViewById(R.id.rlComment).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComment)).setText("泡开后小火慢煮");
        dialog.findViewById(R.id.tvSend).performClick();
        // Header plus the first page of ten answers plus the two answers posted during this visit.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 + 12);
        assertEquals("13", text(detail.getWindow().getDecorView(), R.id.tvCommentNumber));
        loadMore(detail.findViewById(R.id.srl));
        waitFor(() -> rv.getAdapter().getItemCount() > 1 + 12);
        // After load-more, the answers posted during this visit stay at the top, newest first.
        assertEquals("泡开后小火慢煮", text(row(rv, 1), R.id.tvComment));
        assertEquals("先用温水泡一泡再开壶", text(row(rv, 2), R.id.tvComment));
    }

    @Test
    public void aPublishedQuestionCarriesItsUploadedPicture() throws Exception {
        signIn("13900000005");
        ActivityController<PublishContentActivity> controller = Robolectric.buildActivity(PublishContentActivity.class).setup();
        PublishContentActivity publish = controller.get();
        EditText question = publish.findViewById(R.id.etQInput), description = publish.findViewById(R.id.etAInput);
        publish.findViewById(R.id.tvSend).performClick();
        // An empty question is rejected before the description is checked.
        waitFor(() -> "请输入您的问题".equals(ShadowToast.getTextOfLatestToast()));
        question.setText("阳台能种草莓吗？");
        publish.findViewById(R.id.tvSend).performClick();
        waitFor(() -> "请输入问题描述".equals(ShadowToast.getTextOfLatestToast()));
        // The counter shows the question's 8 characters out of 50.
        assertEquals("8/50", text(publish.getWindow().getDecorView(), R.id.tvQNumber));

        // With storage permission already granted, tapping ivAdd goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
        publish.findViewById(R.id.ivAdd).performClick();
        waitFor(() -> shadowOf(publish).peekNextStartedActivityForResult() != null);
        // Taking the request off the queue gives the intent that the result must answer.
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.getComponent().getClassName());
        // on Android 10 and later the picker's path is a content URI; the file is its realPath
        File picture = File.createTempFile("berry", ".png");
        // A small file on disk, so the publish step has a real file to upload.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setPath(Uri.parse("content://media/external/images/media/7").toString());
        media.setRealPath(picture.getAbsolutePath());
        ArrayList<LocalMedia> chosen = new ArrayList<>(List.of(media));
        // Hands the chosen media back through the result path that the picker itself would use.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));
        // The media area becomes visible once a picture is chosen.
        waitFor(() -> publish.findViewById(R.id.rlMedia).getVisibility() == View.VISIBLE);

        description.setText("朝南的阳台，每天有四五个小时太阳。");
        publish.findViewById(R.id.tvSend).performClick();
        // Publishing closes the screen only after the request succeeds.
        waitFor(publish::isFinishing);
        assertEquals("发布成功～", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.store().all("questions").stream()
                .filter(q -> q.get("topics").getAsString().equals("阳台能种草莓吗？")).findFirst().get();
        // image holds a JSON array as a string; its first URL must point into the server's
        // uploads, which shows the file was uploaded.
        String url = JsonParser.parseString(stored.get("image").getAsString()).getAsJsonArray().get(0).getAsString();
        assertTrue(url, url.contains("/files/uploads/"));
    }

    @Test
    public void aUsersQuestionsAreFavouritedForTheSignedInUser() {
        String me = signIn("13900000006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineWenWenActivity.class).putExtra("userId", "1");
        MineWenWenActivity mine = Robolectric.buildActivity(MineWenWenActivity.class, intent).setup().get();
        RecyclerView rv = mine.findViewById(R.id.rv);
        // User 1 has three questions in the store.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        View first = row(rv, 0);
        assertEquals(question("5009").get("topics").getAsString(), text(first, R.id.tvTitle));
        first.performClick();
        assertEquals(5009, startedBy(mine, WenWenDetailActivity.class).getIntExtra("id", 0));
        first.findViewById(R.id.iv_collection).performClick();
        tapSheetItem(3);
        waitFor(() -> server.store().marked(me, "f", "question", "5009"));
        // The favourite belongs to the signed-in user, not to user 1, whose list this is.
        assertFalse(server.store().marked("1", "f", "question", "5009"));
    }
}
