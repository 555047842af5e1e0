/*
 * Covers creating a customer. The ICO lookup is pointed at the StandIn server through the
 * "ares.url" system property, and its service intent is run by hand. The dialog offering the found
 * subject then fills the form before Save. The saved customer must be found by ICO in storage with
 * state NEW and, after a complete sync, in the server's store. A second test takes the edit screen
 * through pause, stop and restart and checks that typed text survives.
 */
package cz.solmetro.sfa.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ares.AresService;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.filters.CustomerFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.Map;

/**
 * A new customer: the IČO is looked up in ARES (the stand-in's company register), the found
 * company fills the form, Save stores the customer as new and the next sync uploads it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewCustomerTest {

    @Test
    public void aresFillsTheNewCustomerAndSyncUploadsIt() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            Application app = RuntimeEnvironment.getApplication();
            // The %s is filled with the ICO; the finally clears the property so later tests don't
            // reach this server after it stops.
            System.setProperty("ares.url", "http://localhost:" + standIn.server.port() + "/ekonomicke-subjekty-v-be/rest/ekonomicke-subjekty/%s");
            CustomerEditActivity edit = standIn.start(CustomerEditActivity.class, null);
            StandIn.idle();

            ((EditText) edit.findViewById(R.id.customer_detail_data_ico)).setText("05912342");
            // Lets the quick-tap window pass so the lookup click is not ignored.
            StandIn.pause();
            edit.findViewById(R.id.btnAres).performClick();
            // The click only starts AresService, and Robolectric records the intent instead of
            // running it, so the test checks the service class and runs it on this thread; the
            // idle then delivers its result to the screen.
            Intent lookup = shadowOf(app).getNextStartedService();
            assertEquals(AresService.class.getName(), lookup.getComponent().getClassName());
            Robolectric.buildIntentService(AresService.class, lookup).create().handleIntent().destroy();
            StandIn.idle();

            // The found company is offered in a dialog tagged "pendingDialog"; ticking
            // chbUseForAddress also copies its address, which is why the city is filled.
            DialogFragment subject = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("pendingDialog");
            assertNotNull("the company found in ARES is offered", subject);
            subject.getDialog().findViewById(R.id.chbUseForAddress).performClick();
            subject.getDialog().findViewById(R.id.btnApply).performClick();
            StandIn.idle();
            assertEquals("Pekárna Kolínská a.s.", ((EditText) edit.findViewById(R.id.name)).getText().toString());
            assertEquals("Kolín", ((EditText) edit.findViewById(R.id.city_data)).getText().toString());

            edit.findViewById(R.id.apply).performClick();
            StandIn.idle();
            // A successful save finishes the screen.
            assertTrue(edit.isFinishing());
            // Filtering by ICO finds the customer without knowing its generated id, and a size of
            // one shows Save stored it once.
            CustomerFilter filter = new CustomerFilter();
            filter.Ico = "05912342";
            List<Customer> saved = SfaApp.getInstance().getDao(Customer.class).getByFilter(filter);
            assertEquals(1, saved.size());
            assertEquals(CustomerState.NEW, saved.get(0).getState());

            // A complete sync runs on this thread and uploads the new customer to the server's
            // store under its id.
            standIn.sync(SynchronizationMode.SyncComplete);
            Map<String, Object> uploaded = standIn.server.store().findById("Customer", saved.get(0).getId().toString());
            assertNotNull("the next sync uploads the new customer", uploaded);
            assertEquals("Pekárna Kolínská a.s.", uploaded.get("Name"));
        } finally {
            System.clearProperty("ares.url");
        }
    }

    @Test
    public void typedDataStaysWhenTheUserLeavesAndReturns() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            // Built directly rather than through StandIn.start, so the test steps the lifecycle
            // itself; the finally destroys it because StandIn.close does not know of it.
            ActivityController<CustomerEditActivity> controller = Robolectric.buildActivity(CustomerEditActivity.class).setup();
            try {
                CustomerEditActivity edit = controller.get();
                ((EditText) edit.findViewById(R.id.name)).setText("Večerka U Nádraží");
                ((EditText) edit.findViewById(R.id.city_data)).setText("Kolín");
                // Leaves the screen and returns without destroying it; the fields must keep the
                // typed text.
                controller.pause().stop().restart().start().resume();
                StandIn.idle();
                assertEquals("Večerka U Nádraží", ((EditText) edit.findViewById(R.id.name)).getText().toString());
                assertEquals("Kolín", ((EditText) edit.findViewById(R.id.city_data)).getText().toString());
            } finally {
                controller.pause().stop().destroy();
            }
        }
    }
}
