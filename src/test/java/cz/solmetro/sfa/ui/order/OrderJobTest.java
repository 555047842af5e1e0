/*
 * Checks orders taken in a visit under Robolectric with the main looper paused, each test inside
 * StandInSync.complete(). Data changes are made in the server store, pulled with a differential
 * sync and then read through the app's DAOs. One test also drives OrderEditActivity and pushes the
 * confirmed order back. The tests cover which orders the by-SKU list returns after a line is
 * deactivated, and which catalogue price an order picks for its distributor and inventory status.
 * They also check that item totals, the edit screen, confirmation, the customer's order list and
 * the upload agree.
 */
package cz.solmetro.sfa.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.CustomerOrderListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Taking an order in a visit: the order's totals are the entities' sums of the SKU prices, the
 * edit screen shows them, confirming sets the state and the next sync uploads the order.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrderJobTest {

    /**
     * The visit the new orders are created in.
     */
    static final UUID SALES_VISIT_C004 = UUID.fromString("9cc14619-8758-50d0-a7da-9e493595a64b");
    static final UUID MINERAL_WATER = UUID.fromString("e5ced9e8-2865-53b4-b456-8b31a69de7f8"); // 14.90
    static final UUID ORANGE_JUICE = UUID.fromString("25c29656-e852-5e93-ac9b-10cf48f2b01b"); // 39.90

    @Test
    public void orderIsNotListedForASkuWhoseLineWasRemoved() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            // a downloaded order of water, orange juice and chocolate; the server deactivates its water line
            Map<String, Object> water = new HashMap<>(standIn.server.store().findById("OrderItem", "904c5890-3f33-5c1a-a799-fe2cfd68f917"));
            water.put("State", "I");
            standIn.server.store().upsert("OrderItem", water, false);
            standIn.run(SynchronizationMode.SyncDifferential);
            // The order is loaded after the sync, so its lines reflect the change.
            Order order = SfaApp.getInstance().getDao(Order.class).load(UUID.fromString("a2bef6b2-200f-575a-86e4-0468b29dc7dd"));

            assertTrue(listedForSku(order, ORANGE_JUICE));
            // Juice is still listed while water is not, so the by-SKU listing follows the order's
            // remaining lines.
            assertFalse(listedForSku(order, MINERAL_WATER));
        }
    }

    @Test
    public void distributorPriceOfTheOrdersInventoryStatusIsUsed() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            // the customer's distributor (VO02) prices water in its own catalogue: 12.00 for new goods, 11.00 on sale
            String distributor = "35fd6b9a-4a4d-5201-a06a-334b313ad6f0";
            // A new catalogue is made by copying an existing one under a new Id, then linked to
            // the distributor through SkuCatalogueCustomerDistributor.
            Map<String, Object> catalogue = new HashMap<>(standIn.server.store().findById("SkuCatalogue", "be232345-daad-5170-846a-59c46d5ff4b5"));
            catalogue.put("Id", "d15c0000-0000-4000-8000-000000000001");
            standIn.server.store().upsert("SkuCatalogue", catalogue, false);
            standIn.server.store().upsert("SkuCatalogueCustomerDistributor", Map.of("Id", "d15c0000-0000-4000-8000-000000000002",
                    "SkuCatalogueId", catalogue.get("Id"), "CustomerDistributorId", distributor), false);
            // Each pair is an inventory status id and the price per basic unit for that status in
            // the new catalogue.
            String[][] prices = {{"015253cb-a08d-5efd-97f0-f92663990297", "12.00"}, {"51d33c78-ddbe-51fd-8a14-74fd8d99e1b5", "11.00"}};
            for (String[] price : prices) {
                // Each price copies the same catalogue item, gets a random Id and is pointed at
                // the new catalogue and its own status.
                Map<String, Object> item = new HashMap<>(standIn.server.store().findById("SkuCatalogueItem", "decf20c8-48ce-5eb1-a1e5-353d886c0c37"));
                item.put("Id", UUID.randomUUID().toString());
                item.put("SkuCatalogueId", catalogue.get("Id"));
                item.put("InventoryStatusId", price[0]);
                item.put("PricePerBasicUnit", price[1]);
                standIn.server.store().upsert("SkuCatalogueItem", item, false);
            }
            standIn.run(SynchronizationMode.SyncDifferential);
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            // The first allowed order type for the customer is used.
            Order order = visit.createOrder(Order.getAllowedTypes(visit.getCustomer()).get(0));
            // an order of new goods from that distributor
            order.setDistributorId(UUID.fromString(distributor));
            // The status is prices[0][0], so the expected price is its pair's 12.00 and not 11.00.
            order.setInventoryStatusId(UUID.fromString(prices[0][0]));

            Sku water = SfaApp.getInstance().getDao(Sku.class).load(MINERAL_WATER);
            SfaDecimal price = order.getPriceData(water, null).getPricePerUnit();
            // The message holds the actual price, so a failure shows which value was picked.
            assertEquals(String.valueOf(price), 0, new SfaDecimal("12.00").compareTo(price));
        }
    }

    /**
     * Returns true at the first row of the by-SKU list carrying the order's id, and false when no
     * row matches or the list is empty.
     */
    private static boolean listedForSku(Order order, UUID sku) {
        for (CustomerOrderListData row : CustomerOrderListData.getBySku(sku, new OrderCustomFilter())) {
            if (order.getId().equals(row.orderId)) return true;
        }
        return false;
    }

    @Test
    public void orderOfAVisitIsTotalledConfirmedAndUploaded() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            Order order = visit.createOrder(Order.getAllowedTypes(visit.getCustomer()).get(0));
            order.addItem(MINERAL_WATER, new SfaDecimal(10), null, null);
            order.addItem(ORANGE_JUICE, new SfaDecimal(5), null, null);

            // 10 x 14.90 + 5 x 39.90, as the order sums its items
            assertEquals(0, new SfaDecimal("348.50").compareTo(order.getTotalPriceWithoutVat()));
            // 10 x 14.90 = 149.00 and 5 x 39.90 = 199.50, giving 348.50. The total with VAT is
            // checked against the items' own totals, summed from zero with add and compared with
            // equals.
            SfaDecimal items = SfaDecimal.ZERO;
            for (OrderItem item : order.getItemCollection()) {
                items = items.add(item.getTotalPriceWithVat());
            }
            assertEquals(items, order.getTotalPriceWithVat());

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderEditActivity.class)
                    .putExtra(OrderEditActivity.EXTRA_ORDER_ID, order.getId())
                    .putExtra("activity_id", visit.getId());
            // The order id and visit id go in as extras; setup() brings the screen to resumed.
            ActivityController<OrderEditActivity> controller = Robolectric.buildActivity(OrderEditActivity.class, intent).setup();
            OrderEditActivity screen = controller.get();
            Ui.idle();
            TextView price = screen.findViewById(R.id.sales_order_totals).findViewById(R.id.price);
            // Only the digits 348 are sought, so the check does not depend on how the total is
            // formatted.
            assertTrue(price.getText().toString(), price.getText().toString().contains("348"));

            screen.findViewById(R.id.confirm).performClick();
            // Confirm shows an alert whose positive button accepts. The screen is then ended, and
            // the state is read back through the DAO.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle();
            controller.pause().stop().destroy();
            assertEquals(OrderState.CONFIRMED, SfaApp.getInstance().getDao(Order.class).load(order.getId()).getState());

            // the visit's order list shows it, with no number until the server gives one, and its total
            CustomerOrderListData listed = null;
            // The last row with the order's id is kept.
            for (CustomerOrderListData row : CustomerOrderListData.getByFilter(visit.getCustomerId(), new OrderCustomFilter())) {
                if (order.getId().equals(row.orderId)) listed = row;
            }
            // The second row's left text is the order date in the default date format.
            assertEquals(SimpleDateFormat.getDateInstance().format(listed.date.toDate()), listed.row2Left());
            assertTrue(listed.row2Right(), listed.row2Right().startsWith("348"));

            // After the differential sync, the server's copy of the order must carry State "O".
            standIn.run(SynchronizationMode.SyncDifferential);
            Map<String, Object> uploaded = standIn.server.store().findById("Order", order.getId().toString());
            assertEquals("O", uploaded.get("State"));
        }
    }
}
