/*
 * Opens the main screen, picks merchandising in the navigation menu and waits for four plans to be
 * listed. It then finds the row whose texts contain both the merchandiser's name and the
 * customer's name, clicks it, and waits until the window shows the merchandiser's e-mail address.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.widget.ListView;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.customer.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Merchandising: the section lists the merchandisers' plans at the customers, and a row shows
 * the merchandiser's detail.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MerchandisingTest {

    @Test
    public void planShowsItsMerchandiser() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            MainActivity main = standIn.start(MainActivity.class, null);
            StandIn.navigation(main).getMenu().performIdentifierAction(R.id.navigation_merchandising, 0);
            StandIn.idle();
            ListView list = main.findViewById(android.R.id.list);
            // The list can fill after the idle call, so the test polls until the adapter exists
            // and holds four plans.
            StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            // The row index stays -1 if no row shows both names. If several rows match, the last
            // one is kept.
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                String texts = StandIn.texts(list.getAdapter().getView(i, null, list));
                if (texts.contains("Černý Pavel") && texts.contains("Potraviny U Zlatého klasu")) {
                    row = i;
                }
            }
            StandIn.pause();
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            // The whole decor view is searched, so the e-mail may appear in any part of the window
            // the click opened.
            StandIn.waitUntil(() -> StandIn.texts(main.getWindow().getDecorView()).contains("pavel.cerny@example.cz"));
        }
    }
}
