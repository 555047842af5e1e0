package cz.solmetro.sfa.ui.customer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.MasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;

/**
 * Customer list of the customers section after a sync: all the agent's customers, and the
 * section's filter narrows them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomerListTest {

    @Test
    public void listsSyncedCustomers() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            assertEquals(5, SfaApp.getInstance().getDao(Customer.class).getByFilter(new cz.solmetro.sfa.filters.CustomerFilter()).size());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterActivity.class).putExtra("id", "1");
            ActivityController<MasterActivity> c = Robolectric.buildActivity(MasterActivity.class, intent).setup();
            ListView list = c.get().findViewById(R.id.listview);
            StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        }
    }
}
