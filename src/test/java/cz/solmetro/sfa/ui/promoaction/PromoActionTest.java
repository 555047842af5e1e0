/*
 * Drives promo action screens under Robolectric on a landscape tablet configuration, with the main
 * looper paused, inside a synced StandIn. One test marks today's visit started and opens the
 * action detail. It follows the detail's button to the check screen, opens a product from the
 * check's list, then starts that product's detail screen directly to test Back. The other test
 * changes the action's recurrence on the server, syncs, and reads the detail's one-time check box.
 */
package cz.solmetro.sfa.ui.promoaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.ui.customer.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.UUID;

/**
 * Promo actions in a started visit: the detail of the running action starts its check, the check
 * lists the action's products and a product opens its check detail. On a tablet: Robolectric's
 * TabHost keeps no tab views, which the phone layout of the check colours.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PromoActionTest {

    private static final UUID C001 = UUID.fromString("7cfa84bf-1938-52bf-923e-5715672d515c");
    private static final UUID VISIT_TODAY = UUID.fromString("ac5e027e-5218-5fcf-9b58-0366c68c8953");
    private static final UUID DRINKS_WEEK = UUID.fromString("d5dc3f08-d1f6-5663-8baa-a5ceb515ed9f");

    @Test
    public void checkOfTheActionOpensAProduct() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            ISfaDao dao = SfaApp.getInstance().getDao(ActivitySfa.class);
            // The visit is set STARTED and saved before the detail opens; the test then expects
            // the floating button to be visible.
            ActivitySfa visit = (ActivitySfa) dao.load(VISIT_TODAY);
            visit.setState(ActivityState.STARTED);
            dao.save(visit);

            Intent intent = new PromoActionDetailIntent(RuntimeEnvironment.getApplication(), DRINKS_WEEK, VISIT_TODAY, C001).asIntent();
            Activity detail = standIn.start(PromoActionDetailActivity.class, intent);
            assertTrue(detail.getTitle().toString(), detail.getTitle().toString().endsWith("Nápojový týden"));
            View fab = detail.findViewById(R.id.fab);
            assertEquals(View.VISIBLE, fab.getVisibility());
            fab.performClick();
            StandIn.idle();

            // The check screen is started from the intent that the button's click queued on the
            // detail.
            Activity check = standIn.start(PromoActionInstanceDetailActivity.class, shadowOf(detail).getNextStartedActivity());
            ListView products = check.findViewById(R.id.pnlItems).findViewById(android.R.id.list);
            // Waits until the product list has its adapter with exactly two rows.
            StandIn.waitUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() == 2);
            StandIn.pause();
            // Clicking the first product opens a dialog; the texts of its window are gathered to
            // find the product name.
            products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
            StandIn.idle();

            String sku = StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(sku, sku.contains("Minerální voda perlivá 1,5 l"));

            // a phone opens the product's check as a screen: Back with an unreadable price keeps it open
            PromoActionInstanceSkuListFragment list = (PromoActionInstanceSkuListFragment) ((FragmentActivity) check).getSupportFragmentManager()
                    .findFragmentById(R.id.pnlContainer).getChildFragmentManager().findFragmentById(R.id.pnlItems);
            // The SKU id comes from the check's list fragment, two fragment managers deep, and is
            // passed as a string extra.
            Intent skuIntent = new Intent(check, PromoActionInstanceSkuDetailActivity.class).putExtra(PromoActionInstanceSkuDetailActivity.EXTRA_PROMO_ACTION_INSTANCE_SKU_ID,
                    list.getPromoActionInstanceSku().getId().toString());
            Activity skuDetail = standIn.start(PromoActionInstanceSkuDetailActivity.class, skuIntent);
            ((EditText) skuDetail.findViewById(R.id.txtActionPriceCheck)).setText(".");
            skuDetail.onBackPressed();
            assertFalse(skuDetail.isFinishing());
        }
    }

    @Test
    public void headerShowsTheOneTimeCheck() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            // Only Id and RecurrenceMode are sent for the action, and the differential sync brings
            // the change down.
            standIn.server.store().upsert("PromoAction", Map.of("Id", DRINKS_WEEK.toString(), "RecurrenceMode", "O"), false);
            standIn.sync(SynchronizationMode.SyncDifferential);

            // The detail is opened with no visit.
            Intent intent = new PromoActionDetailIntent(RuntimeEnvironment.getApplication(), DRINKS_WEEK, null, C001).asIntent();
            Activity detail = standIn.start(PromoActionDetailActivity.class, intent);
            StandIn.idle();
            // RecurrenceMode "O" must show as the one-time check box ticked.
            assertTrue(((CheckBox) detail.findViewById(R.id.chbIsCheckOneTime)).isChecked());
        }
    }
}
