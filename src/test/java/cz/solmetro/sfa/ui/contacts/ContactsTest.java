/*
 * Drives the contacts screens under Robolectric against a synced StandIn. Each test starts an
 * activity through StandIn.start and then waits for the loaders, either by idling or by polling
 * the main looper. It then taps views and checks the stored CustomerContact entities. The customer
 * detail tests reach the contacts page through openTab and page, which walk the tab menu and the
 * nested fragment managers. The helpers contact and position search a list's adapter by first name
 * and by id. In paused looper mode nothing posted to the main thread runs until StandIn.idle or
 * waitUntil drains it, so every click is followed by one of them before its effect is read.
 */
package cz.solmetro.sfa.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.customer.CustomerDetailActivity;
import cz.solmetro.sfa.ui.customer.CustomerEditActivity;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.customer.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.UUID;

/**
 * Contacts of a customer: the contacts tab adds a contact through its dialog and edits it by a
 * tap on its row.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ContactsTest {

    /**
     * Sent as the "id" extra; the detail screen loads this customer from the data the sync brought
     * down.
     */
    private static final UUID C001 = UUID.fromString("7cfa84bf-1938-52bf-923e-5715672d515c");

    @Test
    public void addsAndEditsAContact() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("id", C001);
            CustomerDetailActivity activity = standIn.start(CustomerDetailActivity.class, intent);
            StandIn.idle();
            openTab(activity, "2");
            Fragment contacts = page(activity);
            ListView list = contacts.getView().findViewById(android.R.id.list);
            // The synced data gives this customer two contacts, so waiting for that count proves
            // the loader has delivered and sets the baseline the added contact is counted against.
            StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

            // The floating button opens the edit dialog as a DialogFragment tagged
            // "CustomerContactEditFragment"; the idle lets that transaction commit before the
            // page's parent fragment manager is searched.
            contacts.getView().findViewById(R.id.fab).performClick();
            StandIn.idle();
            AlertDialog dialog = (AlertDialog) ((DialogFragment) contacts.getParentFragmentManager().findFragmentByTag("CustomerContactEditFragment")).getDialog();
            ((EditText) dialog.findViewById(R.id.txtFirstName)).setText("Ivana");
            ((EditText) dialog.findViewById(R.id.txtLastName)).setText("Černá");
            ((EditText) dialog.findViewById(R.id.txtCellular)).setText("+420 604 111 222");
            // Confirming saves the contact, and the list reloads asynchronously, so the count is
            // polled rather than read after one idle.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            StandIn.waitUntil(() -> list.getAdapter().getCount() == 3);
            // The new contact is found by first name, so no synced contact of this customer may
            // share that first name.
            CustomerContact added = contact(list, "Ivana");
            assertEquals("+420 604 111 222", added.getCellular());
            assertEquals(C001, added.getCustomer().getId());

            // The row is looked up by id because the test does not fix the list's order after the
            // reload; the position is passed as both position and id of the click.
            int row = position(list, added);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            StandIn.idle();
            // The tap opens a new dialog under the same tag, so it is looked up again instead of
            // reusing the dismissed one.
            dialog = (AlertDialog) ((DialogFragment) contacts.getParentFragmentManager().findFragmentByTag("CustomerContactEditFragment")).getDialog();
            assertEquals("Černá", ((EditText) dialog.findViewById(R.id.txtLastName)).getText().toString());
            ((EditText) dialog.findViewById(R.id.txtEmail)).setText("ivana.cerna@example.cz");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            StandIn.idle();
            // Reloading through the DAO checks storage rather than the list, so the assertion
            // proves the dialog saved the edit.
            CustomerContact edited = SfaApp.getInstance().getDao(CustomerContact.class).load(added.getId());
            assertEquals("ivana.cerna@example.cz", edited.getEmail());
        }
    }

    @Test
    public void contactOfACustomerCreatedOnTheDeviceIsListed() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            // A null intent opens the edit screen for a new customer.
            CustomerEditActivity edit = standIn.start(CustomerEditActivity.class, null);
            StandIn.idle();
            ((EditText) edit.findViewById(R.id.name)).setText("Pekárna U Mostu");
            ((EditText) edit.findViewById(R.id.address_data)).setText("Mostecká 12");
            ((EditText) edit.findViewById(R.id.city_data)).setText("Praha");
            // Without this pause the Apply tap would come right after the screen started and could
            // be ignored.
            StandIn.pause();
            edit.findViewById(R.id.apply).performClick();
            StandIn.idle();
            // The saved customer's id is read through ICustomerProvider, so the detail screen
            // below opens a customer that exists only on the device.
            UUID created = ((ICustomerProvider) edit).getCustomer().getId();

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("id", created);
            CustomerDetailActivity activity = standIn.start(CustomerDetailActivity.class, intent);
            StandIn.idle();
            openTab(activity, "2");
            Fragment contacts = page(activity);
            contacts.getView().findViewById(R.id.fab).performClick();
            StandIn.idle();
            AlertDialog dialog = (AlertDialog) ((DialogFragment) contacts.getParentFragmentManager().findFragmentByTag("CustomerContactEditFragment")).getDialog();
            ((EditText) dialog.findViewById(R.id.txtFirstName)).setText("Ivana");
            ((EditText) dialog.findViewById(R.id.txtLastName)).setText("Černá");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ListView list = contacts.getView().findViewById(android.R.id.list);
            // A customer created on the device has no synced contacts, so a count of exactly one
            // means the added contact is listed.
            StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            assertEquals(created, contact(list, "Ivana").getCustomer().getId());
        }
    }

    @Test
    public void sectionListsContactsAndShowsOne() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            MainActivity main = standIn.start(MainActivity.class, null);
            StandIn.idle();
            // Opens the contacts section as its drawer item would.
            StandIn.navigation(main).getMenu().performIdentifierAction(R.id.navigation_contacts, 0);
            StandIn.idle();
            // A one-element array lets the lambda store the found list for use after the wait.
            ListView[] list = new ListView[1];
            // The whole window is searched on each poll because the section's list appears only
            // once its fragment is shown and its loader has delivered; at least eight synced
            // contacts must be in it.
            StandIn.waitUntil(() -> (list[0] = contactList(main.getWindow().getDecorView())) != null && list[0].getAdapter().getCount() >= 8);
            CustomerContact petra = contact(list[0], "Petra");
            int row = position(list[0], petra);
            list[0].performItemClick(list[0].getAdapter().getView(row, null, list[0]), row, row);
            // The contact's detail renders asynchronously, so the phone number text is awaited
            // before the customer's name is checked in the same view tree.
            StandIn.waitUntil(() -> StandIn.texts(main.getWindow().getDecorView()).contains("+420 605 200 300"));
            assertTrue(StandIn.texts(main.getWindow().getDecorView()).contains("Potraviny U Zlatého klasu"));
        }
    }

    /**
     * Depth-first search for the first ListView whose adapter is non-empty and whose first item is
     * a CustomerContact; empty lists and lists of other items are passed over, and null means none
     * matches yet.
     */
    private static ListView contactList(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0
                && ((ListView) v).getAdapter().getItem(0) instanceof CustomerContact) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = contactList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the tab whose menu item id equals id and idles so its page fragment is swapped in; if
     * no such tab is offered, it fails with an AssertionError naming the id.
     */
    private static void openTab(CustomerDetailActivity activity, String id) {
        SfaMenuView tabs = activity.findViewById(R.id.detail_tabs);
        ListAdapter adapter = tabs.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SfaMenuView.MenuItem) adapter.getItem(i)).id.equals(id)) {
                tabs.performItemClick(adapter.getView(i, null, tabs), i, i);
                StandIn.idle();
                return;
            }
        }
        throw new AssertionError("no tab " + id);
    }

    /**
     * The page sits two fragment levels down: the activity's fragment in pnlContainer holds the
     * tab page in detail_container of its child fragment manager.
     */
    private static Fragment page(CustomerDetailActivity activity) {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
        return main.getChildFragmentManager().findFragmentById(R.id.detail_container);
    }

    /**
     * Returns the first listed contact with exactly this first name; the call is made on
     * firstName, so a row with a null first name does not throw, and no match is an
     * AssertionError.
     */
    private static CustomerContact contact(ListView list, String firstName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CustomerContact c = (CustomerContact) list.getAdapter().getItem(i);
            if (firstName.equals(c.getFirstName())) {
                return c;
            }
        }
        throw new AssertionError("no contact " + firstName);
    }

    /**
     * Position of the row whose id equals the contact's id; a contact that is not listed is an
     * AssertionError.
     */
    private static int position(ListView list, CustomerContact contact) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (contact.getId().equals(((CustomerContact) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        throw new AssertionError("contact not listed");
    }
}
