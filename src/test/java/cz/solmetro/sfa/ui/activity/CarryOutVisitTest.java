/*
 * Drives the visit realization screen under Robolectric with a paused main looper, after
 * StandInSync has filled the database with a complete sync. Each test loads a visit by its fixed
 * id and starts its realization for today. It then either walks the RealizationActivity pager or
 * calls the entity methods directly, and checks what ends up stored, booked or uploaded. Screens
 * are opened through Ui so the @After hook can close them, and the sync server lives only for each
 * test's try-with-resources block.
 */
package cz.solmetro.sfa.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerCompensationAccountItem;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.filters.CustomerCompensationAccountItemFilter;
import cz.solmetro.sfa.ui.customer.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.UUID;

/**
 * One visit carried out end to end: the quick scenario's steps are built from the downloaded
 * scenario, walked through, a comment is written, the visit is finished and the next sync uploads
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CarryOutVisitTest {

    @After
    public void closeScreens() {
        // Tears down every screen opened through Ui.open, so their loaders and timers do not keep
        // running into the next test.
        Ui.closeAll();
    }

    /**
     * Ids of two visits in the served data. The quick visit starts PLANNED, and its scenario
     * yields the five-page pager checked below.
     */
    static final UUID QUICK_VISIT = UUID.fromString("a3d61b4d-a938-57a5-88d1-2bb495739a9f");
    static final UUID COMPLETE_VISIT = UUID.fromString("ac5e027e-5218-5fcf-9b58-0366c68c8953");

    @Test
    public void quickVisitIsCarriedOutFinishedAndUploaded() throws Exception {
        try (StandInSync sync = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(QUICK_VISIT);
            assertEquals(ActivityState.PLANNED, visit.getState());
            // Realization is started on the entity before the screen opens, using today's day
            // record, which getOrCreate makes if the sync supplied none.
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealizationActivity.class).putExtra("id", QUICK_VISIT);
            ActivityController<RealizationActivity> controller = Ui.open(RealizationActivity.class, intent);
            RealizationActivity realization = controller.get();
            ViewPager pager = realization.findViewById(R.id.pager);

            // customer, store check, photos, comment and the finish step added by the screen
            assertEquals(5, pager.getAdapter().getCount());
            // Paging through every step once, idling after each, lets each page's setup run before
            // the comment and finish pages are used.
            for (int step = 0; step < 5; step++) {
                pager.setCurrentItem(step);
                Ui.idle();
            }

            // Going back to page 3 makes the comment step current, so its editable field is
            // attached and can be found by id on the activity.
            pager.setCurrentItem(3);
            Ui.idle();
            EditText comment = realization.findViewById(R.id.txtCommentEditable);
            comment.setText("Regál doplněn");

            pager.setCurrentItem(4);
            Ui.idle();
            // Finishing asks for confirmation first. The positive button of the latest dialog
            // confirms, and the test then polls because the screen may need more than one looper
            // pass to finish itself.
            realization.findViewById(R.id.finish_activity).performClick();
            Ui.idle();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.waitUntil(realization::isFinishing);

            // The cache is cleared so the following load reads the stored visit rather than an
            // object already held in memory.
            SfaApp.getInstance().getDaoManager().clearCache();
            ActivitySfa done = SfaApp.getInstance().getDao(ActivitySfa.class).load(QUICK_VISIT);
            assertEquals(ActivityState.REALIZED, done.getState());
            assertNotNull(done.getRealizationEnd());
            assertEquals("Regál doplněn", done.getDescription());
            // The realized visit is waiting for upload. The UploadEntities sync below sends it,
            // and the server's store then holds it with state "R".
            assertTrue(done.needsUpload());

            sync.run(SynchronizationMode.UploadEntities);
            Map<String, Object> uploaded = sync.server.store().findById("Activity", QUICK_VISIT.toString());
            assertEquals("R", uploaded.get("State"));
            SfaApp.getInstance().getDaoManager().clearCache();
            // After the upload, the reloaded visit no longer needs upload, so the sync reset that
            // mark in storage as well.
            assertFalse(SfaApp.getInstance().getDao(ActivitySfa.class).load(QUICK_VISIT).needsUpload());
        }
    }

    @Test
    public void compensationTheVanCannotGiveIsNotBookedWhenTheVisitIsFinished() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            // Realization is started and finished on the entity without any screen, so the
            // compensation booking can be checked on its own.
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(QUICK_VISIT);
            UserDayInfoProxy day = UserDayInfoProxy.getOrCreate(SfaDate.getToday());
            visit.startRealization(day);
            // two iced teas as a compensation; the van holds none for compensations
            SkuMovement movement = SkuMovement.createInstance(visit, SfaApp.getInstance()
                    .getDao(SkuStoreItemPurpose.class).load(CatalogContainer.SkuStoreItemPurposes.ForCompensation), false);
            // A fixed reason id from the served data is set before the movement is saved. The item
            // below then puts two units of one product on it.
            movement.setReasonId(UUID.fromString("b8f84f9f-66f1-5934-89e4-5851c5e88965"));
            SfaApp.getInstance().getDao(SkuMovement.class).save(movement);
            new SkuMovementItem(movement, null, SfaApp.getInstance().getDao(Sku.class)
                    .load(UUID.fromString("ceea229b-0bb5-5a8c-ab93-792a6bd98db0")), new SfaDecimal(2));

            // Finishing the realization is the step under test. The filter below looks for account
            // items booked from this movement and expects none.
            visit.finishRealization(day);

            CustomerCompensationAccountItemFilter filter = new CustomerCompensationAccountItemFilter();
            filter.skuMovementId = movement.getId();
            assertEquals(0, SfaApp.getInstance().getDao(CustomerCompensationAccountItem.class).getByFilter(filter).size());
        }
    }

    @Test
    public void extendedCustomerStepShowsTheCustomerDashboardInItsOwnPage() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            // The complete visit's scenario has an extended customer step on page 1, hosted by a
            // CustomerStepEx fragment.
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(COMPLETE_VISIT);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealizationActivity.class).putExtra("id", COMPLETE_VISIT);
            RealizationActivity realization = Ui.open(RealizationActivity.class, intent).get();
            ((ViewPager) realization.findViewById(R.id.pager)).setCurrentItem(1);
            Ui.idle();

            // its first tab, the customer-detail dashboard, with the customer's values
            Fragment step = null;
            // The step is found by type among the activity's attached fragments, keeping the last
            // match.
            for (Fragment f : realization.getSupportFragmentManager().getFragments()) {
                if (f instanceof CustomerStepEx) step = f;
            }
            View page = step.getView();
            // The dashboard values arrive from background loading, so the test polls until each
            // label and its value appear on separate lines in the page's texts.
            Ui.waitUntil(() -> StandIn.texts(page).contains("Visits:\n2\nContacts:\n2\nOrders:\n2"));
        }
    }
}
