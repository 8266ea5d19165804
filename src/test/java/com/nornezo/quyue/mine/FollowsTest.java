/*
 * Checks user 1's follow list. Two follow marks seeded in the store give two rows, and each row
 * opens the matching home page: an ordinary user's centre or enterprise 11's page. The follow icon
 * on a row removes the mark at the server and a second tap puts it back, leaving the other follow
 * untouched.
 */
package com.nornezo.quyue.mine;

import static com.nornezo.quyue.Screens.signIn;
import static com.nornezo.quyue.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.ui.activity.CorpIdActivity;
import com.nornezo.quyue.ui.activity.MineFollowActivity;
import com.nornezo.quyue.ui.activity.UserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FollowsTest extends ServerTestBase {

    @Test
    public void theFollowListOpensEachRowAndUnfollowsOnTheServer() {
        server.store().marks.add("1|follow|user|11");
        server.store().marks.add("1|follow|user|2");
        signIn("1");
        MineFollowActivity follows = Robolectric.buildActivity(MineFollowActivity.class,
                new Intent().putExtra("userId", "1")).setup().get();
        RecyclerView list = follows.findViewById(R.id.rv);
        // Rows come from a server reply, so the count is awaited before layout binds views whose
        // text can be read.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        Screens.layout(follows);
        // Row 0 is user 2, an ordinary user, whose nickname is the row's first text.
        assertEquals("山城阿梅", Screens.texts(row(list, 0)).get(0));

        row(list, 0).performClick();
        Intent user = Screens.started(follows, UserCenterActivity.class);
        assertEquals("2", user.getStringExtra("userId"));
        // Row 1 is enterprise 11, which opens CorpIdActivity with an int focusUserId instead of
        // the string userId used for a user.
        row(list, 1).performClick();
        Intent enterprise = Screens.started(follows, CorpIdActivity.class);
        assertEquals(11, enterprise.getIntExtra("focusUserId", 0));

        // The first tap drops the follow of user 2 and the second restores it; each change is
        // awaited in the store.
        row(list, 0).findViewById(R.id.ivFollow).performClick();
        waitFor(() -> !server.store().marked("1", "follow", "user", "2"));
        row(list, 0).findViewById(R.id.ivFollow).performClick();
        waitFor(() -> server.store().marked("1", "follow", "user", "2"));
        assertTrue(server.store().marked("1", "follow", "user", "11"));
    }
}
