package com.nornezo.quyue.mine;

import static com.nornezo.quyue.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.ui.activity.CollectActivity;
import com.nornezo.quyue.ui.activity.CorpIdActivity;
import com.nornezo.quyue.ui.activity.UserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UserCentreTest extends ServerTestBase {
    private TextView follow;

    /** User 1 opens the user centre of the given user (users 1 and 2 have three questions each) and waits for it. */
    private UserCenterActivity open(String userId) {
        signIn("1");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, new Intent()
                .putExtra("userId", userId).putExtra("nick_name", "").putExtra("avatar", "")).setup().get();
        RecyclerView asked = centre.findViewById(R.id.wenwenRv);
        RecyclerView icons = centre.findViewById(R.id.rv);
        waitFor(() -> asked.getAdapter().getItemCount() == 3 && icons.getAdapter().getItemCount() == 8);
        follow = centre.findViewById(R.id.tvFollow);
        return centre;
    }

    @Test
    public void theUserCentreShowsTheUsersQuestionsAndFollows() {
        UserCenterActivity centre = open("2");
        waitFor(() -> "山城阿梅".contentEquals(((TextView) centre.findViewById(R.id.tvUserName)).getText()));
        Screens.layout(centre);
        assertTrue(Screens.texts(centre.findViewById(R.id.wenwenRv)).contains("腊肉买回来怎么保存比较好？"));
        assertEquals("+  关注", follow.getText().toString());
        follow.performClick();
        assertEquals("√ 已关注", follow.getText().toString());
        waitFor(() -> server.store().marked("1", "follow", "user", "2"));

        centre.findViewById(R.id.cmlCollect).performClick();
        Intent favourites = Screens.started(centre, CollectActivity.class);
        assertEquals("2", favourites.getStringExtra("userId"));

        open("1");
        assertEquals(View.GONE, follow.getVisibility());
    }

    @Test
    public void aFollowOnAnEnterprisePageShowsAsFollowingWhenItCloses() {
        open("2");
        ActivityController<CorpIdActivity> corp = Robolectric.buildActivity(CorpIdActivity.class,
                new Intent().putExtra("focusUserId", 11)).setup();
        TextView fans = corp.get().findViewById(R.id.tvFans);
        waitFor(() -> "1268粉丝".contentEquals(fans.getText()));
        corp.get().findViewById(R.id.llUserFollow).performClick();
        corp.pause().stop();
        assertEquals("√ 已关注", follow.getText().toString());
    }

    @Test
    public void productsWithoutAnAppStoreGroupLeaveTheGridEmpty() {
        // only the first group (isTop 8), which the screen drops
        JsonArray groups = server.store().data.getAsJsonObject("products").getAsJsonArray("products");
        while (groups.size() > 1) groups.remove(1);
        signIn("1");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("userId", "2")).setup().get();
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, ((RecyclerView) centre.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
