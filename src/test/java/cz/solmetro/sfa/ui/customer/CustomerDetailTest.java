/*
 * Drives the customer detail screen under Robolectric on a landscape tablet configuration, with
 * the main looper paused. Each test opens the synced StandIn in try-with-resources, so it is
 * closed when the test ends. It then starts the detail for customer C001 and reaches pages through
 * the tab menu: a clicked tab's page is the fragment in detail_container, nested inside the
 * fragment in pnlContainer. One test walks every tab except the skipped ones. The others change
 * the stored customer before opening a tab, or edit a value on a page and read it back from the
 * database.
 */
package cz.solmetro.sfa.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Customer detail on a tablet: the tab list of the customer, each tab opening its page for the
 * customer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CustomerDetailTest {

    /**
     * Customer id passed as the "id" extra to CustomerDetailActivity; every test and openTab open
     * this one customer.
     */
    private static final UUID C001 = UUID.fromString("7cfa84bf-1938-52bf-923e-5715672d515c");

    /** Tabs this test does not open: orders, complaints, sales, business cases. */
    private static final List<String> SKIPPED_TABS = List.of("10", "26", "28", "34");

    @Test
    public void everyTabOpensItsPage() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("id", C001);
            CustomerDetailActivity activity = standIn.start(CustomerDetailActivity.class, intent);
            StandIn.idle();

            SfaMenuView tabs = activity.findViewById(R.id.detail_tabs);
            ListAdapter adapter = tabs.getAdapter();
            List<String> seen = new ArrayList<>();
            // Walks the tab adapter by position; the getCount bound is read again on each pass.
            for (int i = 0; i < adapter.getCount(); i++) {
                SfaMenuView.MenuItem item = (SfaMenuView.MenuItem) adapter.getItem(i);
                if (SKIPPED_TABS.contains(item.id)) {
                    continue;
                }
                // A fresh row view is built for the position because performItemClick takes the
                // clicked view along with its position and id.
                View row = adapter.getView(i, null, tabs);
                // A crash while the page opens is rethrown as an AssertionError naming the tab's
                // id and text, so the failing tab is known without reading the stack.
                try {
                    tabs.performItemClick(row, i, adapter.getItemId(i));
                    StandIn.idle();
                } catch (RuntimeException e) {
                    throw new AssertionError("tab " + item.id + " " + item.textContent, e);
                }
                // The page sits two fragment managers deep, so the lookup goes through the main
                // fragment's child manager.
                Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
                Fragment page = main.getChildFragmentManager().findFragmentById(R.id.detail_container);
                assertNotNull(item.textContent.toString(), page);
                assertNotNull(item.textContent.toString(), page.getView());
                // Only tab "1" gets a content check, on the customer's name label.
                if (item.id.equals("1")) {
                    assertEquals("Potraviny U Zlatého klasu", ((TextView) page.getView().findViewById(R.id.lblName)).getText().toString());
                }
                // Only tabs whose page opened with a view reach this point. The check after the
                // loop uses containsAll, so extra tabs are allowed but each listed id must be
                // present, and its message prints what was seen.
                seen.add(item.id);
            }
            // every tab the data and the agent's permissions allow
            assertTrue(seen.toString(), seen.containsAll(List.of("1", "2", "3", "5", "6", "7", "8", "9", "11", "12", "14", "16", "18", "20", "21", "22", "23", "24", "25", "27", "29", "30", "31", "32", "33")));
        }
    }

    @Test
    public void customerWhosePhotoIsNotOnTheDeviceShowsItsDetail() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            Customer customer = SfaApp.getInstance().getDao(Customer.class).load(C001);
            // A random id matches no stored photo, so the detail has to cope with a primary photo
            // it cannot find.
            customer.setPrimaryPhotoId(UUID.randomUUID());
            // Saved before the detail opens, so the screen reads the changed record.
            SfaApp.getInstance().getDao(Customer.class).save(customer);

            View page = openTab(standIn, "1").getView();
            assertEquals("Potraviny U Zlatého klasu", ((TextView) page.findViewById(R.id.lblName)).getText().toString());
            // The image is expected INVISIBLE, not GONE, while the name still shows.
            assertEquals(View.INVISIBLE, page.findViewById(R.id.image).getVisibility());
        }
    }

    @Test
    public void directOrderFlagChangedInItsDialogIsSaved() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            Fragment page = openTab(standIn, "14");
            page.getView().findViewById(R.id.customer_detail_data_is_direct_order_allowed).performClick();
            StandIn.idle();
            // The dialog is found by tag in the page's fragment manager, after the idle that
            // follows the click.
            View dialog = ((DialogFragment) page.getFragmentManager().findFragmentByTag("IsDirectOrderAllowedDialog")).getView();
            // One click toggles the checkbox; Apply then writes the value.
            dialog.findViewById(R.id.chbIsDirectOrderAllowed).performClick();
            dialog.findViewById(R.id.btnApply).performClick();
            StandIn.idle();

            // Reads the row through getDbDao().queryForId rather than load, and expects the flag
            // false after the single toggle.
            assertFalse(SfaApp.getInstance().getDao(Customer.class).getDbDao().queryForId(C001).getIsDirectOrderAllowed());
        }
    }

    /** Opens C001's detail, clicks the tab with the given id and returns its page. */
    private static Fragment openTab(StandIn standIn, String tabId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("id", C001);
        CustomerDetailActivity activity = standIn.start(CustomerDetailActivity.class, intent);
        StandIn.idle();
        SfaMenuView tabs = activity.findViewById(R.id.detail_tabs);
        // No break follows a match. If no tab has the given id, nothing is clicked and the page
        // returned is the one the detail shows after start.
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (((SfaMenuView.MenuItem) tabs.getAdapter().getItem(i)).id.equals(tabId)) {
                tabs.performItemClick(tabs.getAdapter().getView(i, null, tabs), i, tabs.getAdapter().getItemId(i));
            }
        }
        // The idle after the loop lets the click's work run before the page is looked up.
        StandIn.idle();
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
        return main.getChildFragmentManager().findFragmentById(R.id.detail_container);
    }
}
