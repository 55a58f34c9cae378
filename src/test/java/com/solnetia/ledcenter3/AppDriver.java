package com.solnetia.ledcenter3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.interact.MainActivity;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.standin.CardStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: starts it, follows the screens it opens, waits for its threads. */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * The app's start: MyApplication (created by Robolectric) and the launcher MainActivity, permissions granted.
     * A new process has no EventBus subscribers, so the ones earlier tests' activities left registered are dropped.
     */
    public static MainActivity start() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(MyApplication.getInstances()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (opened.removeIf(c -> c.get().getApplication() != MyApplication.getInstances()))
            fail("an earlier test opened activities without the rule AppDriver.Activities");
        MainActivity activity = opened(Robolectric.buildActivity(MainActivity.class)).setup().get();
        idle();
        return activity;
    }

    /** Saves a 128 x 64 screen (type 3) at the card stand-in's address, 127.0.0.1:5200, with the card's id as its mac. */
    public static ScreenNode savedScreen(String name, String mac) {
        ScreenNode node = new ScreenNode(name);
        node.setIpAddress("127.0.0.1");
        node.setIpPort(CardStandIn.TCP_PORT);
        node.setMacAddress(mac);
        node.setScreenWidth(128);
        node.setScreenHeight(64);
        node.setType(3);
        db().insert(node);
        return node;
    }

    public static DaoSession db() {
        return MyApplication.getInstances().getDaoSession();
    }

    /** Opens the activity that `from` asked for last, checking that it is the expected one. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = opened(Robolectric.buildActivity(expected, intent)).setup();
        idle();
        return controller.get();
    }

    /** Clicks a view of the activity by id. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    /** The row view at the position of a list, laid out on a phone-sized screen as the user sees it. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * Pulls a list down by finger until its spinner shows, then tells its listener, as the end of the spinner's
     * animation does on a device (Robolectric does not draw, so that view animation never ends by itself).
     */
    public static void pull(SwipeRefreshLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {20, 60, 700, 700};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + 50 * i, actions[i], 240, ys[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue("the pull did not start a refresh", layout.isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 10 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's threads finish what they are doing and the main looper run what they posted. */
    public static void settle() {
        waitFor("the app's threads to finish", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t ->
                t.getKey() != Thread.currentThread() && Arrays.stream(t.getValue()).anyMatch(f ->
                        f.getClassName().startsWith("com.solnetia.ledcenter3."))));
        idle();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private static <T extends Activity> ActivityController<T> opened(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /**
     * Rule for every test that calls start() or follow(). Afterwards it lets the app's threads finish what the test
     * set going (a LAN search ends a second after the last reply), so that their results reach the activities now
     * and not the next test's main looper, and then destroys the activities, newest first, as the system does when
     * the app goes away. Left alive, their views stay attached and their timers (a clock preview's) keep posting to
     * the main looper, so a later test's set-up lays out an old editor.
     */
    public static final class Activities extends ExternalResource {
        @Override
        protected void after() {
            settle();
            for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
            opened.clear();
        }
    }

    /** Rule: the card stand-in a test creates or starts (id 0011223344aa, files in a fresh folder), closed after it. */
    public static final class CardRule extends ExternalResource {
        public static final String ID = "0011223344aa";
        private final TemporaryFolder folder = new TemporaryFolder();
        private CardStandIn card;

        /** The card, not listening yet: set what it holds, then start() it. */
        public CardStandIn create() throws IOException {
            folder.create();
            card = new CardStandIn(ID, folder.newFolder("card"));
            return card;
        }

        public CardStandIn start() throws IOException {
            return create().start();
        }

        @Override
        protected void after() {
            if (card != null) card.close();
            folder.delete();
        }
    }
}
