/*
 * Holds the screen helpers the activity tests share. It opens screens through Robolectric's
 * lifecycle and remembers them, closes them all after a test, drives the paused main looper, and
 * taps list rows. waitUntil polls a condition between looper passes, so work delivered from
 * background threads gets seen. OPEN is static, so it carries over between tests until closeAll
 * empties it.
 */
package cz.solmetro.sfa.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the visit tests: runs the main looper until the app's background loaders have
 * delivered, and taps list rows the way a finger does (the list's item click listener).
 */
public final class Ui {

    /**
     * Controllers opened so far, newest at the head; push and pop make it a stack.
     */
    private static final Deque<ActivityController<?>> OPEN = new ArrayDeque<>();

    private Ui() {
    }

    /**
     * Creates, starts and resumes the screen, and remembers it for {@link #closeAll()}.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.push(controller);
        return controller;
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return open(screen, null);
    }

    /**
     * Pauses, stops and destroys every screen opened through {@link #open}, newest first, the way
     * leaving them does, so no screen keeps working (clocks, loaders) into the next test.
     */
    public static void closeAll() {
        while (!OPEN.isEmpty()) {
            ActivityController<?> controller = OPEN.pop();
            // A screen that is already destroyed is not driven through the lifecycle a second
            // time.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Idling afterwards runs the tasks the teardown posted.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (loaders run on background threads).
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 40 seconds of wall time. Each pass idles first, then checks the
        // condition, then sleeps 20 ms so background threads can make progress and post.
        long until = System.currentTimeMillis() + 40000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // A fresh row view is built with no convertView, and performItemClick calls the list's
        // item click listener with that position and id. idle then runs what the click posted.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    /**
     * The position of the first row whose item's toString or name matches.
     */
    public static int rowOf(ListView list, java.util.function.Predicate<Object> matches) {
        // Returns the first position whose item the predicate accepts. With no match it fails the
        // test with an AssertionError instead of returning -1.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (matches.test(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }
}
