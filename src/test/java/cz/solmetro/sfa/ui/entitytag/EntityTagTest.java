/*
 * Drives the customer detail screen the way a user would. It opens customer C001, switches to the
 * tab whose menu item id is "31" and waits for that tab's list to show two tags. It then opens the
 * add dialog from the floating button, picks "Platba kartou" and confirms. The result is checked
 * twice: on screen, where the list must grow to three rows, and in the stored customer. Under the
 * paused looper mode, queued main-thread work runs only when the test lets it, so every click is
 * followed by an idle call before anything is read.
 */
package cz.solmetro.sfa.ui.entitytag;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.customer.CustomerDetailActivity;
import cz.solmetro.sfa.ui.customer.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/**
 * Tags of a customer: the tab lists the customer's tags, and a tag chosen in the dialog is
 * assigned and listed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EntityTagTest {

    private static final UUID C001 = UUID.fromString("7cfa84bf-1938-52bf-923e-5715672d515c");
    private static final UUID CARD_PAYMENT = UUID.fromString("bfaef24e-f394-59bf-8451-fb80afdc9406");

    @Test
    public void tagChosenInTheDialogIsAssigned() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            // The customer id goes in as a UUID extra under "id", and the same constant is used
            // again later to reload the stored record.
            CustomerDetailActivity customer = standIn.start(CustomerDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("id", C001));
            SfaMenuView tabs = customer.findViewById(R.id.detail_tabs);
            // Clicks every tab item whose id is "31". The loop has no break, and if nothing
            // matches, no tab is clicked.
            for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
                if ("31".equals(((SfaMenuView.MenuItem) tabs.getAdapter().getItem(i)).id)) {
                    tabs.performItemClick(tabs.getAdapter().getView(i, null, tabs), i, i);
                }
            }
            StandIn.idle();
            // The tab's page is a child fragment of the fragment in pnlContainer, so it takes two
            // fragment-manager lookups to reach it.
            Fragment page = customer.getSupportFragmentManager().findFragmentById(R.id.pnlContainer)
                    .getChildFragmentManager().findFragmentById(R.id.detail_container);
            ListView tags = page.getView().findViewById(android.R.id.list);
            // The list can be filled after the idle call, so the test polls until it has an
            // adapter and shows the two tags the customer starts with.
            StandIn.waitUntil(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2);

            page.getView().findViewById(R.id.fab).performClick();
            StandIn.idle();
            // The latest dialog is the one the floating button just opened.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView choices = dialog.getListView();
            for (int i = 0; i < choices.getAdapter().getCount(); i++) {
                // Choices are matched by the text of each adapter item, taken through
                // String.valueOf.
                if ("Platba kartou".equals(String.valueOf(choices.getAdapter().getItem(i)))) {
                    choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
                }
            }
            // Clicking a choice only selects it, and the positive button is what commits the
            // choice.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandIn.idle();

            // Two tags plus the chosen one gives three rows.
            StandIn.waitUntil(() -> tags.getAdapter().getCount() == 3);
            assertTrue(StandIn.texts(tags), StandIn.texts(tags).contains("Platba kartou"));
            // The customer is reloaded from the DAO, so the check covers the saved record rather
            // than the screen.
            Customer saved = SfaApp.getInstance().getDao(Customer.class).load(C001);
            assertTrue(saved.getEntityTagIds().contains(CARD_PAYMENT));
        }
    }
}
