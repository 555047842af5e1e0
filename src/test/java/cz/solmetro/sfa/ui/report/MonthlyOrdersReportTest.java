/*
 * Checks the monthly orders data for the month that contains the day seven days before today. The
 * test works that day out with Calendar and asks MonthlyOrdersData for the whole month, expecting
 * one row per calendar day. It then takes the row of that day and compares its direct order count
 * and value with the order loaded through the DAO. Last, it opens the reports section from the
 * drawer of a freshly set-up MainActivity and asserts only that the report list has at least 28
 * rows.
 */
package cz.solmetro.sfa.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.MonthlyOrdersData;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Monthly orders overview: the day of last week's realized visit counts its confirmed direct order
 * with the order's total without VAT; the reports section, opened from the drawer, shows this
 * report, which lists the month's days.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MonthlyOrdersReportTest {

    static final UUID ORDER_OF_LAST_WEEKS_VISIT = UUID.fromString("a2bef6b2-200f-575a-86e4-0468b29dc7dd"); // OBJ-000101

    @Test
    public void dayOfTheVisitShowsItsDirectOrder() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            Calendar visitDay = Calendar.getInstance();
            visitDay.setTime(SfaDate.getToday().addDays(-7).toDate());
            // Calendar.MONTH counts from zero, so one is added: a day in March gives MONTH 2 and
            // the call getData(year, 3).
            List<MonthlyOrdersData> month = MonthlyOrdersData.getData(visitDay.get(Calendar.YEAR), visitDay.get(Calendar.MONTH) + 1);
            // getActualMaximum gives that month's real length, for example 29 for February in a
            // leap year, and the data must hold one row for each day.
            assertEquals(visitDay.getActualMaximum(Calendar.DAY_OF_MONTH), month.size());

            MonthlyOrdersData day = null;
            for (MonthlyOrdersData row : month) {
                if (row.day == visitDay.get(Calendar.DAY_OF_MONTH)) {
                    day = row;
                }
            }
            assertNotNull(day);
            assertEquals(Integer.valueOf(1), day.directOrders);
            Order order = SfaApp.getInstance().getDao(Order.class).load(ORDER_OF_LAST_WEEKS_VISIT);
            // The delta of 0.001 absorbs the conversion of the order's total to a double before it
            // is compared with the day's value.
            assertEquals(order.getTotalPriceWithoutVat().doubleValue(), day.directOrderValue, 0.001);

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Ui.idle();
            ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigation_reports, 0);
            Ui.idle();
            ListView days = controller.get().findViewById(R.id.listReport);
            // The row count is read before the activity is torn down, and the assertion comes
            // after the teardown so the activity is destroyed even when the count is too small.
            int rows = days.getAdapter().getCount();
            controller.pause().stop().destroy();
            // 28 is the shortest possible month, so this bound holds whatever the current month
            // is.
            assertTrue("the report lists this month's days", rows >= 28);
        }
    }
}
