/*
 * Drives the synchronization setup screen end to end under Robolectric's paused looper, against a
 * SyncServer that setUp starts and tearDown stops around each test. The screen's refresh item and
 * the startSync calls only queue intents for SfaDemoSyncService. runStartedServices then runs each
 * queued service to completion on the test thread, so every following step sees a finished sync.
 * The one test reads the ActivityHistoryDays setting of the first tenant and changes it. It saves
 * the setting into SfaPreferences, sends it with a complete sync, wipes the local copy and reads
 * the setting back from the server.
 */
package cz.solmetro.sfa.ui.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import android.app.AlertDialog;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.sync.setup.definition.IntValueSetting;
import cz.solmetro.amber.sync.setup.definition.SetupDefinition;
import cz.solmetro.amber.sync.setup.definition.TenantSetupDefinitionMap;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.stubs.server.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sync setup screen reads the setup from the stand-in server, the changed setup is saved, and
 * the next synchronization sends it to the server, which gives it back.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SynchronizationSetupActivityTest {

    /**
     * Created anew for every test in setUp, so no test sees another's server or its stored setup.
     */
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = new SyncServer().log(null).start(0, "stubs/server-data");
        // The URL is built from server.port(), so it follows whatever port start chose when asked
        // for 0.
        SfaPreferences.setServer("http://localhost:" + server.port());
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failed test too, so the server never outlives its test.
        server.stop();
    }

    @Test
    public void setupIsReadChangedSentAndReadBack() {
        ActivityController<SynchronizationSetupActivity> screen = Robolectric.buildActivity(SynchronizationSetupActivity.class).setup();
        // Under the paused looper this only queues the sync service; nothing is read until
        // runStartedServices drives it.
        shadowOf(screen.get()).clickMenuItem(R.id.menu_item_refresh);
        runStartedServices();

        IntValueSetting history = activityHistory(screen.get().getTenantSetupDefinitions());
        // These values come from the server data before any change: 30 days, switched off.
        assertEquals(Integer.valueOf(30), history.getValue());
        assertFalse(history.getIsEnabled());
        // what the number picker of the detail list does on Apply
        history.setValue(45);
        // The changes go into the objects the screen returned; the save below sees them only
        // because the screen keeps these same objects.
        history.setIsEnabled(true);

        shadowOf(screen.get()).clickMenuItem(R.id.menu_item_save);
        // Lets the save item show its confirmation dialog before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, the save and the finish, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(Integer.valueOf(45), activityHistory(SfaPreferences.getSynchronizationSetup()).getValue());

        // the next synchronization sends the stored setup; reading it again gives it back
        startSync(SynchronizationMode.SyncComplete);
        // Wiping the local copy makes the value read next come only from the server.
        SfaPreferences.resetSynchronizationSetup();
        startSync(SynchronizationMode.SYNCHRONIZATION_SETUP);
        IntValueSetting fromServer = activityHistory(SfaApp.getInstance().getSyncManager().getSetupDefinitions());
        assertEquals(Integer.valueOf(45), fromServer.getValue());
        assertTrue(fromServer.getIsEnabled());
    }

    private static IntValueSetting activityHistory(TenantSetupDefinitionMap map) {
        // Looks only at the first tenant; an empty tenant list throws IndexOutOfBoundsException
        // here.
        SetupDefinition definition = map.get(map.getTenants().get(0));
        for (IntValueSetting setting : definition.getIntegerSettings()) {
            if ("ActivityHistoryDays".equals(setting.getKey())) return setting;
        }
        // Thrown as AssertionError, so a missing key reads as a failed test, not an error.
        throw new AssertionError("no ActivityHistoryDays setting");
    }

    private static void startSync(SynchronizationMode mode) {
        SfaDemoSyncService.startSyncService(RuntimeEnvironment.getApplication(), mode, true);
        runStartedServices();
    }

    /** Runs the intent services the app started, one after another, as Android would. */
    private static void runStartedServices() {
        // Lets pending main-thread work start its services before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Services started while one runs join the queue, so the loop ends only when none is left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals(SfaDemoSyncService.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.hasExtra(SyncService.EXTRA_SYNCHRONIZATION_MODE));
            // Runs the service's work at once on this thread, in the order Android would run
            // queued intents.
            Robolectric.buildIntentService(SfaDemoSyncService.class, intent).create().handleIntent().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
