/*
 * Tests product choice for the order of a visit started today, using the data loaded by
 * StandInSync.complete(). Each test opens OrderSkuSelectActivity with an order id and a view type
 * built by selectFor. It then waits for the list or grid to fill, because loading ends after the
 * screen opens. The tests cover tapping a row to open its detail fragment, opening a catalogue
 * category, a price range whose bounds both equal one SKU's price, and the filter's catalogue
 * spinner surviving recreation. After each test, the open screens are closed.
 */
package cz.solmetro.sfa.ui.skuselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;
import cz.solmetro.sfa.ui.order.OrderSkuSelectActivity;
import cz.solmetro.sfa.ui.skuselect.SkuSelectListAdapter.AdapterItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Choosing products for a visit's order: the list offers the stand-in's SKUs and a tap opens the
 * SKU's amounts; the catalogue view starts with the categories.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SkuSelectTest {

    @After
    public void closeScreens() {
        // Closes the screens left open by Ui.open, so the next test starts without them.
        Ui.closeAll();
    }

    /**
     * Entity ids present in the synced data. The visit, the order type and the water SKU are
     * looked up by these ids.
     */
    static final UUID VISIT = UUID.fromString("ac5e027e-5218-5fcf-9b58-0366c68c8953");
    static final UUID ORDER_TYPE = UUID.fromString("a44d2055-8872-4df1-8e48-65997c5c67dd");
    static final UUID MINERAL_WATER = UUID.fromString("e5ced9e8-2865-53b4-b456-8b31a69de7f8");

    @Test
    public void listOffersTheSkusAndATapOpensTheAmounts() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            Order order = orderOfTheVisit();

            // ListView mode shows the SKUs as a list inside the pnlList fragment.
            OrderSkuSelectActivity screen = Ui.open(OrderSkuSelectActivity.class, selectFor(order, SkuSelectActivity.ItemViewType.ListView)).get();
            ListView rows = listShownBy(screen);

            // The row is chosen by SKU id, not by position, so the order of the rows does not
            // matter.
            Ui.clickRow(rows, Ui.rowOf(rows, item -> MINERAL_WATER.equals(((AdapterItem<?>) item).getSkuId())));

            // The detail opens as a fragment under this tag, and its view must exist for the name
            // label to be read.
            Fragment detail = screen.getSupportFragmentManager().findFragmentByTag("cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.Detail");
            assertTrue(detail instanceof SkuSelectDetailFragment);
            TextView name = detail.getView().findViewById(R.id.lblSkuName);
            assertEquals("Minerální voda perlivá 1,5 l", name.getText().toString());
        }
    }

    @Test
    public void catalogueStartsWithCategoriesAndOpensOne() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            Order order = orderOfTheVisit();

            // CatalogView mode shows a grid instead of the list fragment.
            Intent intent = selectFor(order, SkuSelectActivity.ItemViewType.CatalogView);
            OrderSkuSelectActivity screen = Ui.open(OrderSkuSelectActivity.class, intent).get();
            GridView grid = screen.findViewById(R.id.gridView);
            // The grid fills after the screen opens, so the test waits for a first item before
            // reading it.
            Ui.waitUntil(() -> grid.getAdapter().getCount() > 0);

            AdapterItem<?> first = (AdapterItem<?>) grid.getAdapter().getItem(0);
            assertTrue(first.isCategoryType());
            String category = first.getName();
            // Only the position matters here; the view passed is null.
            grid.performItemClick(null, 0, 0);
            // Opening a category is seen through the screen title, which becomes the category's
            // name.
            Ui.waitUntil(() -> category.equals(screen.getTitle().toString()));
        }
    }

    @Test
    public void aPriceRangeKeepsTheSkuPricedAtItsBound() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            Order order = orderOfTheVisit();

            OrderSkuSelectActivity screen = Ui.open(OrderSkuSelectActivity.class, selectFor(order, SkuSelectActivity.ItemViewType.ListView)).get();
            ListView rows = listShownBy(screen);
            // The water's own price is read from its row, so the range matches it whatever value
            // the data holds.
            SfaDecimal price = ((AdapterItem<?>) rows.getAdapter().getItem(
                    Ui.rowOf(rows, item -> MINERAL_WATER.equals(((AdapterItem<?>) item).getSkuId())))).getPricePerBasicUnit();

            // A range from the water's price up to the same price: the water lies on both bounds.
            UUID rangeId = UUID.randomUUID();
            NumericRange range = new NumericRange();
            // MinValue and MaxValue are the same price, so only a SKU priced exactly at the bound
            // can stay in the list.
            range.updateFromJson(new JSONObject().put("Id", rangeId.toString()).put("Code", "P1").put("Name", "Price band")
                    .put("Description", "").put("State", "A").put("TypeId", UUID.randomUUID().toString()).put("Position", 1)
                    .put("MinValue", price.toString()).put("MaxValue", price.toString()));
            // The range is saved through the DAO so the filter can find it by rangeId.
            SfaApp.getInstance().getDao(NumericRange.class).save(range);

            // Starts from the order's default filter and only adds the price range.
            SkuSelectCustomFilter filter = SkuSelectActivity.initFilter(order, null, false);
            filter.basicUnitPriceRangeId = rangeId;
            screen.filter(filter);

            // True when every row has the water's price. An empty list also passes, because the
            // loop never runs.
            BooleanSupplier onlyThatPrice = () -> {
                for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                    if (!price.equals(((AdapterItem<?>) rows.getAdapter().getItem(i)).getPricePerBasicUnit())) {
                        return false;
                    }
                }
                return true;
            };
            Ui.waitUntil(onlyThatPrice);
            // Because an empty list would pass the wait, the water's row is looked up again to
            // show that a price equal to both bounds is kept.
            Ui.rowOf(rows, item -> MINERAL_WATER.equals(((AdapterItem<?>) item).getSkuId()));
        }
    }

    @Test
    public void afterTurningTheScreenTheFilterStillOffersTheCatalogues() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            Order order = orderOfTheVisit();

            Intent intent = selectFor(order, SkuSelectActivity.ItemViewType.ListView);
            ActivityController<OrderSkuSelectActivity> controller = Ui.open(OrderSkuSelectActivity.class, intent);
            // Opens the filter panel through the action bar item, so the catalogue spinner exists
            // and can be counted.
            Shadows.shadowOf(controller.get()).clickMenuItem(R.id.action_bar_filter);
            Ui.idle();
            int catalogues = ((Spinner) controller.get().findViewById(R.id.filter_catalogue)).getAdapter().getCount();

            // Recreates the activity the way a configuration change does; the spinner is then read
            // from the new instance.
            controller.recreate();
            Ui.idle();

            Spinner spinner = controller.get().findViewById(R.id.filter_catalogue);
            assertTrue(spinner.getAdapter() != null);
            // After recreation, the spinner must have an adapter with the same number of
            // catalogues as before.
            assertEquals(catalogues, spinner.getAdapter().getCount());
        }
    }

    /**
     * Builds the intent carrying the order's id and the view type, both read by the SKU selection
     * screen.
     */
    private static Intent selectFor(Order order, SkuSelectActivity.ItemViewType viewType) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderSkuSelectActivity.class)
                .putExtra(OrderSkuSelectActivity.EXTRA_ORDER_ID, order.getId())
                .putExtra(SkuSelectActivity.EXTRA_ITEM_VIEW_TYPE, viewType);
    }

    /** The list of the SKUs, once all six of the stand-in's are in it. */
    private static ListView listShownBy(OrderSkuSelectActivity screen) throws InterruptedException {
        SkuSelectListViewFragment<?, ?> list = (SkuSelectListViewFragment<?, ?>) screen.getSupportFragmentManager()
                .findFragmentById(R.id.pnlList);
        // Waits until the adapter exists and holds at least six rows, so a list that is still
        // filling is never returned.
        Ui.waitUntil(() -> list.isAdapterAvailable() && list.getListView().getAdapter() != null && list.getListView().getAdapter().getCount() >= 6);
        return list.getListView();
    }

    private static Order orderOfTheVisit() throws Exception {
        // The visit's realization is started for today's day record, and the order of the given
        // type is then taken from that visit.
        ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(VISIT);
        visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
        return visit.getOrder(SfaApp.getInstance().getDao(OrderType.class).load(ORDER_TYPE), true);
    }
}
