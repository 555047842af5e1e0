/*
 * Opens the realization screen of a started visit and moves its pager to the invoices step. The
 * step is found by fragment type rather than by a fixed position. The test reads that step's list
 * and checks three things: there are two rows, each row has an unpaid amount above zero, and
 * exactly one row, the one numbered "FV2026-0312", reports itself overdue.
 */
package cz.solmetro.sfa.ui.invoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.UUID;

/**
 * The invoices step of a visit lists the customer's unpaid invoices (a paid one is left out) and
 * marks the one past its due date as overdue.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InvoicesJobTest {

    static final UUID SALES_VISIT_C004 = UUID.fromString("9cc14619-8758-50d0-a7da-9e493595a64b");

    /**
     * Under JUnit this runs after each test, whether it passed or failed.
     */
    @After
    public void closeScreens() {
        Ui.closeAll();
    }

    @Test
    public void unpaidInvoicesOfTheCustomerAreListed() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            // The visit is put into realization first, before the realization screen is opened for
            // it.
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealizationActivity.class).putExtra("id", SALES_VISIT_C004);
            RealizationActivity realization = Ui.open(RealizationActivity.class, intent).get();
            ViewPager pager = realization.findViewById(R.id.pager);
            List<Fragment> steps = ((RealizationActivity.StepsAdapter) pager.getAdapter()).getItems();
            // Searches for the InvoicesStep by type. If the step is not among the items, the loop
            // runs past the end of the list.
            int page = 0;
            while (!(steps.get(page) instanceof InvoicesStep)) {
                page++;
            }
            pager.setCurrentItem(page);
            // Idles after switching pages, so the step's fragment has its view before the list is
            // read.
            Ui.idle();

            InvoicesStep step = (InvoicesStep) ((RealizationActivity.StepsAdapter) pager.getAdapter()).getItem(page);
            ListAdapter rows = ((ListView) step.getView().findViewById(android.R.id.list)).getAdapter();
            assertEquals(2, rows.getCount());
            int overdue = 0;
            for (int i = 0; i < rows.getCount(); i++) {
                Receipt invoice = (Receipt) rows.getItem(i);
                // Each listed receipt must still have an unpaid amount with VAT above zero, which
                // shows the paid invoice was left out.
                assertTrue(invoice.getUnpaidPriceWithVAT().moreThan(0));
                if (invoice.isOverdue()) {
                    overdue++;
                    // Only one invoice may be overdue, and it must be the one with this document
                    // number.
                    assertEquals("FV2026-0312", invoice.getDocumentNumber());
                }
            }
            assertEquals(1, overdue);
        }
    }
}
