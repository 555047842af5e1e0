/*
 * Exercises DiscountSkuActivity for a sales visit under Robolectric with the main looper paused.
 * Each test opens StandInSync.complete() in try-with-resources, loads the visit and starts its
 * realization for today's UserDayInfo. It then uses juiceDiscountOf to open the discount screen
 * and tap the orange juice row. Typed values are committed by idling and then pausing, stopping
 * and destroying the screen; only after that are the visit's discount items read. Two tests also
 * run a differential sync: one pushes the discount to the server store, the other first pulls a
 * changed discount reason.
 */
package cz.solmetro.sfa.ui.customercompensation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A compensation discount in a visit: picking a SKU opens its discount, the retail price, percent
 * and pieces typed make the discount per unit and the total (retail x percent / 100 x pieces), the
 * visit's total discount sums it, and the next sync uploads it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DiscountJobTest {

    /**
     * The visit every test works on; its realization is started before any discount screen opens.
     */
    static final UUID SALES_VISIT_C004 = UUID.fromString("9cc14619-8758-50d0-a7da-9e493595a64b");
    /**
     * SKU id used both to pick the list row and to check the created discount.
     */
    static final UUID ORANGE_JUICE = UUID.fromString("25c29656-e852-5e93-ac9b-10cf48f2b01b");

    @Test
    public void typedDiscountMakesTheTotalAndIsUploaded() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            ActivityController<DiscountSkuActivity> controller = juiceDiscountOf(visit);
            DiscountSkuActivity screen = controller.get();

            ((EditText) screen.findViewById(R.id.retail_price)).setText("20");
            ((EditText) screen.findViewById(R.id.discount_percent)).setText("15");
            ((EditText) screen.findViewById(R.id.psc_in_discount)).setText("4");
            // Idling runs any work the typing posted. The screen then goes through pause, stop and
            // destroy before the discount is read.
            Ui.idle();
            controller.pause().stop().destroy();

            // getDiscountItems(true) is expected to hold exactly the one new discount.
            List<CustomerCompensationDiscount> discounts = visit.getDiscountItems(true);
            assertEquals(1, discounts.size());
            CustomerCompensationDiscount discount = discounts.get(0);
            assertEquals(ORANGE_JUICE, discount.getSkuId());
            // 20 x 15 / 100 = 3 per unit, 4 pieces
            assertEquals(0, new SfaDecimal(3).compareTo(discount.getDiscountPerUnit()));
            assertEquals(0, new SfaDecimal(12).compareTo(discount.getTotalDiscount()));
            // The visit total equals this discount's 12, the discount being its only item.
            assertEquals(0, new SfaDecimal(12).compareTo(visit.getTotalDiscount()));

            // The differential sync after the edit pushes the discount; the server store is then
            // searched by the discount's id.
            standIn.run(SynchronizationMode.SyncDifferential);
            assertNotNull("the discount reached the server",
                    standIn.server.store().findById("CustomerCompensationDiscount", discount.getId().toString()));
        }
    }

    @Test
    public void percentTypedFromItsDecimalPointMakesTheTotal() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            ActivityController<DiscountSkuActivity> controller = juiceDiscountOf(visit);
            DiscountSkuActivity screen = controller.get();

            ((EditText) screen.findViewById(R.id.retail_price)).setText("20");
            // the percent is typed key by key: ".", then ".5"
            ((EditText) screen.findViewById(R.id.discount_percent)).setText(".");
            ((EditText) screen.findViewById(R.id.discount_percent)).setText(".5");
            ((EditText) screen.findViewById(R.id.psc_in_discount)).setText("100");
            // With the percent at 0.5: 20 x 0.5 / 100 = 0.1 per unit, and 0.1 x 100 pieces = 10
            // total. The lone "." typed before it must not keep the later text from counting.
            Ui.idle();
            controller.pause().stop().destroy();

            CustomerCompensationDiscount discount = visit.getDiscountItems(true).get(0);
            // 20 x 0.5 / 100 = 0.1 per unit, 100 pieces
            assertEquals(0, new SfaDecimal(10).compareTo(discount.getTotalDiscount()));
        }
    }

    @Test
    public void skuGetsItsDiscountWhenEveryReasonIsAllowedInManualDiscounts() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            // the complaint reason, the only one kept out of manual discounts, is allowed in them too
            Map<String, Object> complaint = new HashMap<>(standIn.server.store().findById("CustomerCompensationDiscountReason", "2bf2e673-a4f1-57a1-b5e4-aa4fe1bd8892"));
            complaint.put("IsAllowedInManualDiscount", true);
            standIn.server.store().upsert("CustomerCompensationDiscountReason", complaint, false);
            standIn.run(SynchronizationMode.SyncDifferential);
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            // The screen is torn down straight after the tap, with nothing typed.
            juiceDiscountOf(visit).pause().stop().destroy();

            // getDiscountItems(false) must then hold one item, the discount made by tapping the
            // juice.
            assertEquals(1, visit.getDiscountItems(false).size());
        }
    }

    /** Opens the visit's discounts and taps the orange juice, which shows its discount's fields. */
    private static ActivityController<DiscountSkuActivity> juiceDiscountOf(ActivitySfa visit) {
        // The visit id goes in as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscountSkuActivity.class)
                .putExtra(DiscountSkuActivity.EXTRA_ACTIVITY_UID, visit.getId().toString());
        // setup() takes the activity through create, start and resume; the idle after it lets the
        // list fill before a row is looked up.
        ActivityController<DiscountSkuActivity> controller = Robolectric.buildActivity(DiscountSkuActivity.class, intent).setup();
        Ui.idle();
        ListView list = controller.get().findViewById(android.R.id.list);
        // The row is found by its SKU id rather than by a fixed position.
        Ui.clickRow(list, Ui.rowOf(list, row -> ORANGE_JUICE.equals(((DiscountSkuListAdapter.AdapterItem) row).getSkuId())));
        Ui.idle();
        // Returns the live controller, so the caller decides when the screen's lifecycle ends.
        return controller;
    }
}
