/*
 * Walks from a customer's detail to one secondary placement and then to one of its checks, on the
 * tablet qualifiers set on the class. The test clicks the tab with id "29" and finds the placement
 * list in the fragment nested inside pnlContainer. It picks the placement by the texts its row
 * view shows and launches each following activity itself from the intent the previous screen
 * recorded. Each list is awaited with an exact item count before its row is clicked, and the last
 * screen is awaited until it shows the expected texts.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.customer.CustomerDetailActivity;
import cz.solmetro.sfa.ui.customer.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.UUID;

/**
 * Secondary placements of a customer: the tab lists them, a placement shows its detail and checks,
 * and a check opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SecondaryPlacementTest {

    private static final UUID C001 = UUID.fromString("7cfa84bf-1938-52bf-923e-5715672d515c");

    @Test
    public void placementOfTheCustomerOpensItsCheck() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            // The customer is passed as a UUID extra under "id", as in the products test.
            Activity customer = standIn.start(CustomerDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("id", C001));
            SfaMenuView tabs = customer.findViewById(R.id.detail_tabs);
            for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
                // There is no break, so every tab whose id is "29" is clicked.
                if ("29".equals(((SfaMenuView.MenuItem) tabs.getAdapter().getItem(i)).id)) {
                    tabs.performItemClick(tabs.getAdapter().getView(i, null, tabs), i, i);
                }
            }
            StandIn.idle();
            // customer is typed as Activity, so it is cast to reach the support fragment manager;
            // the placement page is nested inside the pnlContainer fragment's child manager.
            Fragment page = ((androidx.fragment.app.FragmentActivity) customer).getSupportFragmentManager()
                    .findFragmentById(R.id.pnlContainer).getChildFragmentManager().findFragmentById(R.id.detail_container);
            ListView placements = page.getView().findViewById(android.R.id.list);
            StandIn.waitUntil(() -> placements.getAdapter() != null && placements.getAdapter().getCount() == 2);
            int row = -1;
            for (int i = 0; i < placements.getAdapter().getCount(); i++) {
                // The row is found by the texts of a freshly built row view rather than by its
                // item, and row stays -1 if no row shows that placement name.
                if (StandIn.texts(placements.getAdapter().getView(i, null, placements)).contains("Ostrůvek nápojů u vstupu")) {
                    row = i;
                }
            }
            StandIn.pause();
            placements.performItemClick(placements.getAdapter().getView(row, null, placements), row, row);
            StandIn.idle();

            Activity detail = standIn.start(SecondaryPlacementDetailActivity.class, shadowOf(customer).getNextStartedActivity());
            // The detail title is expected to be a fixed prefix followed by the placement's name.
            assertEquals("Secondary placements Ostrůvek nápojů u vstupu", detail.getTitle().toString());
            ListView checks = detail.findViewById(R.id.pnlInstances).findViewById(android.R.id.list);
            // The placement must have exactly one check before that check is clicked.
            StandIn.waitUntil(() -> checks.getAdapter() != null && checks.getAdapter().getCount() == 1);
            StandIn.pause();
            checks.performItemClick(checks.getAdapter().getView(0, null, checks), 0, 0);
            StandIn.idle();

            Activity check = standIn.start(SecondaryPlacementInstanceDetailActivity.class, shadowOf(detail).getNextStartedActivity());
            // The check detail fills in later, so its texts are awaited first; the status text is
            // then asserted on the screen already loaded.
            StandIn.waitUntil(() -> StandIn.texts(check.getWindow().getDecorView()).contains("Paleta plná, cenovky v pořádku."));
            assertTrue(StandIn.texts(check.getWindow().getDecorView()).contains("V pořádku"));
        }
    }
}
