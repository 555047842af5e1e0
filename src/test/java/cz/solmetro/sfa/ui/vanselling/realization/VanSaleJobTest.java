/*
 * Runs the van seller's sale and end of day through the real screens, DAOs and sync under
 * Robolectric's paused looper. Every test opens StandInSync.complete() in try-with-resources, so
 * its server and synced data live only for that test. Most tests load the fixed visit, start its
 * realization for today's user day and create a sale on the agent's current cash register, which
 * the DAOs and entities store. Screens are driven by their menus, buttons and dialogs; the Ui
 * helper idles the looper or waits on a condition; and started activities are only read from the
 * shadow's intent queue, never launched. closeScreens runs after each test.
 */
package cz.solmetro.sfa.ui.vanselling.realization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.eet.RegistrationJob;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.Printers;
import cz.solmetro.amber.printing.printer.textprinter.TextFilePrinter;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;
import cz.solmetro.sfa.ui.vanselling.endday.EndDayActivity;
import cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Van sale in a visit on the agent's one cash register (an EET register): the sale totals its
 * items, confirming it on the edit screen hands the EET registration to the printing screen, and
 * the registration through the stand-in server gives the signed receipt of the sale's total; back
 * in the visit, its sale step lists the sale; and the van seller's end of day.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VanSaleJobTest {

    /**
     * Fixed ids the tests load through the DAOs, so they must be in the data the complete sync
     * brings.
     */
    static final UUID SALES_VISIT_C004 = UUID.fromString("9cc14619-8758-50d0-a7da-9e493595a64b");
    static final UUID DARK_CHOCOLATE = UUID.fromString("b137fcc9-2f29-5da0-ba03-2e9b51c4ee25"); // 30 in the van
    static final UUID DARK_CHOCOLATE_CARTON = UUID.fromString("de99dd83-91b5-50f2-b53d-5b52e46b4e34"); // 20 pieces

    @After
    public void closeScreens() {
        // Runs after every test, passed or failed.
        Ui.closeAll();
    }

    @Test
    public void saleIsConfirmedRegisteredInEetAndGetsItsReceipt() throws Exception {
        // try-with-resources closes the sync environment even when an assertion throws.
        try (StandInSync standIn = StandInSync.complete()) {
            CashRegister register = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
            assertNotNull("one active cash register of the agent", register);
            assertTrue(register.isEetType());

            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            // The visit is started for today's user day before any sale is made from it;
            // getOrCreate makes that day if it is missing.
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            Sale sale = visit.createSale(register);
            // Four pieces with no package; the third argument is the package, as the carton test
            // shows.
            sale.addItem(DARK_CHOCOLATE, new SfaDecimal(4), null, null);
            sale.save();
            // Sums the item totals; they must match the sale total, which must also be above zero
            // so the receipt check below tests a real amount.
            SfaDecimal items = SfaDecimal.ZERO;
            for (SaleItem item : sale.getItems()) {
                items = items.add(item.getTotalPriceWithVat());
            }
            assertEquals(0, items.compareTo(sale.getTotalPriceWithVat()));
            assertTrue(sale.getTotalPriceWithVat().compareTo(SfaDecimal.ZERO) > 0);

            Intent intent = new SaleEditActivity.IntentBuilder().setContext(RuntimeEnvironment.getApplication())
                    .setSaleId(sale.getId()).setActivityId(visit.getId()).build();
            ActivityController<SaleEditActivity> controller = Robolectric.buildActivity(SaleEditActivity.class, intent).setup();
            Ui.idle();
            // The dialog this menu click opens is answered with its positive button, and the idle
            // lets the screen queue its next activity.
            shadowOf(controller.get()).clickMenuItem(0x5a1e);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle();
            // Only the recorded intent is read; the printing screen is never built.
            Intent printing = shadowOf(controller.get()).getNextStartedActivity();
            // Torn down before the asserts, so the screen is destroyed whatever they find.
            controller.pause().stop().destroy();
            assertEquals(PrintingActivity.class.getName(), printing.getComponent().getClassName());
            // A job of another type fails here with ClassCastException.
            RegistrationJob job = (RegistrationJob) printing.getSerializableExtra(PrintingActivity.EXTRA_PRINTING_JOB);

            Application app = RuntimeEnvironment.getApplication();
            // Runs the registration job directly with a text-file printer from the app's chest, in
            // place of the printing screen.
            job.runOnBackground(new Chest.Default((Chest) app).take(Printers.Source.class, app)
                    .printer(app, TextFilePrinter.class), 0);

            // The sale is reloaded, so the receipt comes from stored data, not the in-memory sale.
            Receipt receipt = SfaApp.getInstance().getDao(Sale.class).load(sale.getId()).getValidReceipt();
            assertNotNull("the receipt of the registered sale", receipt);
            assertEquals(0, sale.getTotalPriceWithVat().compareTo(receipt.getTotalPriceWithVat()));
            // The fiscal code is the failure message, so a wrong one is shown.
            assertTrue(receipt.getFiscalCode(), receipt.getFiscalCode().endsWith("-ff"));
            // Finding the sale in the server's store by its id string shows the registration
            // uploaded it.
            Map<String, Object> uploaded = standIn.server.store().findById("Sale", sale.getId().toString());
            assertNotNull("the sale reached the server", uploaded);

            Intent back = new Intent(app, RealizationActivity.class).putExtra("id", SALES_VISIT_C004);
            ViewPager pager = Ui.open(RealizationActivity.class, back).get().findViewById(R.id.pager);
            List<Fragment> steps = ((RealizationActivity.StepsAdapter) pager.getAdapter()).getItems();
            int page = 0;
            // Steps are searched by fragment type; without a SaleListFragment this ends in
            // IndexOutOfBoundsException.
            while (!(steps.get(page) instanceof SaleListFragment)) {
                page++;
            }
            pager.setCurrentItem(page);
            ListView sales = ((SaleListFragment) steps.get(page)).getListView();
            // Exactly one row: the sale made above is the visit's only sale.
            Ui.waitUntil(() -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1);
            // A null convertView makes the adapter build a fresh row to read.
            TextView row = sales.getAdapter().getView(0, null, sales).findViewById(R.id.lblSaleDescription);
            // The row text is the failure message; the row must show the receipt's sale document
            // number.
            assertTrue(row.getText().toString(), row.getText().toString().contains(receipt.getSale().getDocumentNumber()));
        }
    }

    /**
     * The statement of a day with one registered sale adds no negative turnover to the cumulative
     * negative turnover of the previous statement (zero).
     */
    @Test
    public void statementOfADayWithASaleHasNoCumulativeNegativeTurnover() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            CashRegister register = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            Sale sale = visit.createSale(register);
            sale.addItem(DARK_CHOCOLATE, new SfaDecimal(4), null, null);
            sale.save();
            Application app = RuntimeEnvironment.getApplication();
            ((RegistrationJob) SaleEditActivity.confirm(app, sale, visit.getId())).runOnBackground(new Chest.Default((Chest) app)
                    .take(Printers.Source.class, app).printer(app, TextFilePrinter.class), 0);
            assertNotNull(SfaApp.getInstance().getDao(Sale.class).load(sale.getId()).getValidReceipt());

            // A statement made right after the registration, for today; the receipt above is its
            // one valid receipt.
            FinancialStatement statement = register.createFinancialStatement(SfaDate.getToday(), null);
            assertEquals(1, statement.getValidReceiptCount());
            // Compared as text, so the scale counts too: four decimal places of zero.
            assertEquals("0.0000", statement.getCumulativeNegativeTurnoverWithVat().toString());
        }
    }

    /**
     * A carton of 20 pieces sold from the van takes 20 pieces from the van's store.
     */
    @Test
    public void cartonSoldFromTheVanTakesItsPiecesFromTheStore() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            CashRegister register = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            // Read before the sale; the check below only looks at the difference.
            SfaDecimal before = darkChocolateInTheVan(register);
            Sale sale = visit.createSale(register);
            // Quantity one in the carton package, so the store must lose the carton's pieces, not
            // one.
            sale.addItem(DARK_CHOCOLATE, SfaDecimal.ONE, SfaApp.getInstance().getDao(SkuPackage.class).load(DARK_CHOCOLATE_CARTON), null);
            sale.save();
            // The store is checked only after the movement made from the saved sale.
            SkuMovement.createInstance(sale);
            // Compared as text, so the scale counts too; with 30 pieces before, the store must
            // show 10.
            assertEquals(before.subtract(20).toString(), darkChocolateInTheVan(register).toString());
        }
    }

    /**
     * Adds up every store row of the product, so several rows count together and none gives zero.
     */
    private static SfaDecimal darkChocolateInTheVan(CashRegister register) {
        SfaDecimal pieces = SfaDecimal.ZERO;
        for (SkuStoreItem item : register.getUserStore().getItems()) {
            if (item.getSkuId().equals(DARK_CHOCOLATE)) {
                pieces = pieces.add(item.getAmount());
            }
        }
        return pieces;
    }

    /**
     * End of day of the van seller, from the tour plan's end of day row: the cash is dispensed, the
     * day's financial statement is made and the day is finished.
     */
    @Test
    public void endOfDayDispensesTheCashMakesTheStatementAndEndsTheDay() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            UserDayInfoProxy today = UserDayInfoProxy.getOrCreate(SfaDate.getToday());
            visit.startRealization(today); // the day starts with the first visit
            // Finished before the main screen opens, so the visit is done when the end of day
            // starts.
            visit.finishRealization(today);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigation_activities, 0);
            Ui.idle();
            // The plan list is looked up in the section the navigation just loaded.
            ListView plan = ((Fragment) main.get().getLoadedSection()).getView().findViewById(android.R.id.list);
            // Waits for the plan to load; an empty plan would leave no end of day row.
            Ui.waitUntil(() -> plan.getAdapter() != null && plan.getAdapter().getCount() > 0);
            plan.setSelection(plan.getAdapter().getCount() - 1); // scrolled down to the end of day row
            Ui.idle();
            // After scrolling down, the last child on screen is taken as the end of day row; its
            // popup button opens the menu.
            plan.getChildAt(plan.getChildCount() - 1).findViewById(R.id.popup).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // The first popup item starts the end of day and asks for confirmation in a dialog.
            popup.getMenu().performIdentifierAction(popup.getMenu().getItem(0).getItemId(), 0);
            Ui.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Ui.idle();
            // Read before the main screen is destroyed, since the shadow holds the started
            // intents.
            Intent endDay = shadowOf(main.get()).getNextStartedActivity();
            main.pause().stop().destroy();
            assertEquals(EndDayActivity.class.getName(), endDay.getComponent().getClassName());

            ActivityController<EndDayActivity> controller = Robolectric.buildActivity(EndDayActivity.class, endDay).setup();
            EndDayActivity screen = controller.get();
            Ui.idle();
            // Each step starts a printing screen; answering it with RESULT_OK lets the end of day
            // screen go on as if printing had worked.
            screen.findViewById(R.id.btnCashDispensing).performClick();
            Intent printing = shadowOf(screen).getNextStartedActivity();
            shadowOf(screen).receiveResult(printing, Activity.RESULT_OK, null);
            Ui.idle();
            screen.findViewById(R.id.btnCreateFinancialStatement).performClick();
            printing = shadowOf(screen).getNextStartedActivity();
            shadowOf(screen).receiveResult(printing, Activity.RESULT_OK, null);
            Ui.idle();
            // Read before teardown; the finish panel shows only after both steps.
            boolean finished = screen.findViewById(R.id.pnlFinish).getVisibility() == View.VISIBLE;
            controller.pause().stop().destroy();
            assertTrue(finished);
            assertTrue(UserDayInfoProxy.getOrCreate(SfaDate.getToday()).hasEnded());
            // Compared with compareTo, so the scale does not matter: no cash may be left in the
            // register.
            assertEquals(0, SfaDecimal.ZERO.compareTo(((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister().getCurrentFinancialStatus()));
        }
    }
}
