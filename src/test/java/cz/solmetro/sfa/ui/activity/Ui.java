package cz.solmetro.sfa.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

/**
 * Test helper for the visit tests: runs the main looper until the app's background loaders have
 * delivered, and taps list rows the way a finger does (the list's item click listener).
 */
public final class Ui {

    private Ui() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (loaders run on background threads).
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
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
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    /**
     * The position of the first row whose item's toString or name matches.
     */
    public static int rowOf(ListView list, java.util.function.Predicate<Object> matches) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (matches.test(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }
}
