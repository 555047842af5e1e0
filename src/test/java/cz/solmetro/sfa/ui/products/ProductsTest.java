/*
 * Exercises the products screens on the landscape tablet qualifiers set on the class. The first
 * test opens the SKU list from the navigation menu and narrows it to one SKU with the name filter.
 * It then opens that SKU and clicks every detail tab not listed in SKIPPED_TABS, expecting each
 * tab to put a fragment with a view into detail_container. The second test opens a fixed
 * customer's detail, picks the tab with id "3" and reaches a catalogue list through nested
 * fragment managers. It clicks a catalogue, launches the recorded activity itself and checks its
 * title and items. With the looper paused, every click is followed by idle or waitUntil.
 */
package cz.solmetro.sfa.ui.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.SkuListItem;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.customer.CustomerDetailActivity;
import cz.solmetro.sfa.ui.customer.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.UUID;

/**
 * Products: the section lists the SKUs, the filter narrows them, a product's detail tabs open,
 * and a catalogue of the customer's listing shows its items.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProductsTest {

    /** Tabs this test does not open: orders. */
    private static final List<String> SKIPPED_TABS = List.of("7");

    @Test
    public void sectionFiltersAndShowsAProduct() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            MainActivity main = standIn.start(MainActivity.class, null);
            StandIn.idle();
            StandIn.navigation(main).getMenu().performIdentifierAction(R.id.navigation_skus, 0);
            StandIn.idle();
            ListView list = main.findViewById(R.id.listview);
            // A lower bound rather than an exact count lets the synced data hold more SKUs; the
            // filter step below then needs exactly one match.
            StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 6);

            shadowOf(main).clickMenuItem(R.id.action_bar_filter);
            StandIn.idle();
            ((EditText) main.findViewById(R.id.products_filter_input_name)).setText("perliv");
            StandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
            assertEquals("S001", ((SkuListItem) list.getAdapter().getItem(0)).getCode());

            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // The wait searches every text in the window rather than one view, so it does not
            // depend on which pane the product detail lands in.
            StandIn.waitUntil(() -> StandIn.texts(main.getWindow().getDecorView()).contains("AquaFresh"));
            SfaMenuView tabs = main.findViewById(R.id.detail_tabs);
            ListAdapter adapter = tabs.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                SfaMenuView.MenuItem item = (SfaMenuView.MenuItem) adapter.getItem(i);
                if (SKIPPED_TABS.contains(item.id)) {
                    continue;
                }
                // Any runtime exception thrown while a tab builds its page is rethrown as an
                // AssertionError naming the tab's id and label, so a failure points at the tab.
                try {
                    tabs.performItemClick(adapter.getView(i, null, tabs), i, i);
                    StandIn.idle();
                } catch (RuntimeException e) {
                    throw new AssertionError("tab " + item.id + " " + item.textContent, e);
                }
                // After idle, whatever fragment sits in detail_container is taken as the clicked
                // tab's page, and the tab label serves as the assertion message.
                Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.detail_container);
                assertNotNull(item.textContent.toString(), page.getView());
            }
        }
    }

    @Test
    public void listingCatalogueShowsItsItems() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class)
                    .putExtra("id", UUID.fromString("7cfa84bf-1938-52bf-923e-5715672d515c"));
            CustomerDetailActivity customer = standIn.start(CustomerDetailActivity.class, intent);
            StandIn.idle();
            SfaMenuView tabs = customer.findViewById(R.id.detail_tabs);
            for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
                // The loop has no break, so every tab with id "3" is clicked; exactly one click
                // needs the ids to be unique.
                if ("3".equals(((SfaMenuView.MenuItem) tabs.getAdapter().getItem(i)).id)) {
                    tabs.performItemClick(tabs.getAdapter().getView(i, null, tabs), i, i);
                }
            }
            StandIn.idle();
            // The catalogue list lives in a fragment nested inside the customer's pnlContainer
            // fragment, so the lookup has to go through that fragment's child manager.
            Fragment listing = customer.getSupportFragmentManager().findFragmentById(R.id.pnlContainer)
                    .getChildFragmentManager().findFragmentById(R.id.detail_container);
            ListView catalogues = listing.getView().findViewById(android.R.id.list);
            StandIn.waitUntil(() -> catalogues.getAdapter() != null && catalogues.getAdapter().getCount() == 3);
            // The loop keeps the last catalogue with the wanted name, and -1 remains if none
            // matches.
            int row = -1;
            for (int i = 0; i < catalogues.getAdapter().getCount(); i++) {
                if ("Ceník maloobchod".equals(((cz.solmetro.sfa.entities.SkuCatalogue) catalogues.getAdapter().getItem(i)).getName())) {
                    row = i;
                }
            }
            StandIn.pause();
            catalogues.performItemClick(catalogues.getAdapter().getView(row, null, catalogues), row, row);
            StandIn.idle();
            Intent started = shadowOf(customer).getNextStartedActivity();
            assertEquals(SkuCatalogueItemListActivity.class.getName(), started.getComponent().getClassName());

            // Robolectric only records started intents, so the test launches the catalogue item
            // screen itself from the recorded intent.
            SkuCatalogueItemListActivity items = standIn.start(SkuCatalogueItemListActivity.class, started);
            StandIn.idle();
            // The title must equal the name of the clicked catalogue, and the list must then reach
            // exactly six items, one of them the named mineral water.
            assertEquals("Ceník maloobchod", items.getTitle().toString());
            ListView list = items.findViewById(android.R.id.list);
            StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
            assertTrue(StandIn.texts(items.getWindow().getDecorView()).contains("Minerální voda perlivá 1,5 l"));
        }
    }
}
