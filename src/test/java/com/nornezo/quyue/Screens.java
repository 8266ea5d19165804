package com.nornezo.quyue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.robolectric.shadows.ShadowDialog;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;
import com.nornezo.quyue.utils.AcKeeper;

/** Reaching the app's screens as a user does: a main tab by its title, a tab tapped, a list row. */
public final class Screens {

    private Screens() {
    }

    /** Starts the app, taps the main tab with this title and gives the page it shows. */
    public static <T extends Fragment> T openTab(String title, Class<T> type) {
        MainActivity main = LaunchTest.launch();
        CommonTabLayout tabs = main.findViewById(R.id.cTabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTitleView(i).getText().toString().equals(title)) {
                tap(tabs.getTitleView(i));
            }
        }
        ViewPager pager = main.findViewById(R.id.viewPager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        ServerTestBase.waitFor(() -> page.getView() != null);
        return type.cast(page);
    }

    /** Taps a tab through its title: the click goes to the tab view holding it. */
    public static void tap(TextView title) {
        View view = title;
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The row at this adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ServerTestBase.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item at this position of the share sheet shown last (3 is the favourite). */
    public static void tapSheetItem(int position) {
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), position).performClick();
    }

    /** Adds the fragment to the main screen and removes it before the server answers what it asked. */
    public static <T extends Fragment> T closedBeforeItsReply(MainActivity main, T fragment) {
        synchronized (ServerTestBase.server) { // the server answers no API call while this is held
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            main.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        return fragment;
    }

    public static class Thrown {
        final List<Throwable> got = new ArrayList<>();
        final Class<?>[] by;

        Thrown(Class<?>... by) {
            this.by = by;
        }

        @Subscribe
        public void on(SubscriberExceptionEvent e) {
            if (Arrays.stream(by).anyMatch(type -> type.isInstance(e.causingSubscriber))) {
                got.add(e.throwable);
            }
        }
    }

    /** Posts the event as the app does; gives what its subscribers of this type threw (EventBus catches and logs it). */
    public static List<Throwable> post(Object event, Class<?>... by) {
        Thrown thrown = new Thrown(by);
        EventBus.getDefault().register(thrown);
        try {
            EventBus.getDefault().post(event);
        } finally {
            EventBus.getDefault().unregister(thrown);
        }
        return thrown.got;
    }

    /** Stores the server's user in AcKeeper as the login screen does after `login`. */
    public static void signIn(String id) {
        JsonObject u = ServerTestBase.server.store().user(id);
        AcKeeper.setUserInfo(id, text(u, "nick_name"), text(u, "avatar"), text(u, "sex"), text(u, "address"),
                text(u, "birthday"), text(u, "enterprise_id"), u.has("type") ? u.get("type").getAsInt() : 0);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
