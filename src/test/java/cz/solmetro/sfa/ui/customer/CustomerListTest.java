/*
 * Checks that the customers section lists the agent's five synced customers and that its filter
 * narrows them. The section is opened from the drawer and the list polled until the loader
 * delivers; then the filter is opened from the action bar and a name fragment typed. Clearing the
 * field brings back all five, which shows the filter is applied again on every change.
 */
package cz.solmetro.sfa.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Customers section of the main screen after a sync: all the agent's customers are listed, and
 * typing in the section's filter narrows the list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomerListTest {

    @Test
    public void listsAndFiltersCustomers() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            MainActivity main = standIn.start(MainActivity.class, null);
            StandIn.idle();
            StandIn.navigation(main).getMenu().performIdentifierAction(R.id.navigation_customers, 0);
            StandIn.idle();
            ListView list = main.findViewById(R.id.listview);
            // Five is the number of customers the synced data gives the agent; polling covers the
            // background loader.
            StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

            shadowOf(main).clickMenuItem(R.id.action_bar_filter);
            StandIn.idle();
            EditText name = main.findViewById(R.id.filter_input_name);
            // A lower-case fragment from inside one customer's name leaves that customer alone, so
            // matching ignores case and is by substring.
            name.setText("karl");
            StandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
            assertEquals("Smíšené zboží Karlín", ((CustomerListItem) list.getAdapter().getItem(0)).getName());

            // Empty text must lift the filter; the count is polled again because the list reloads.
            name.setText("");
            StandIn.waitUntil(() -> list.getAdapter().getCount() == 5);
        }
    }
}
