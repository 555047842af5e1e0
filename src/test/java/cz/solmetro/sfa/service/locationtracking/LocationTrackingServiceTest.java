/*
 * Runs one full location-tracking cycle on Robolectric's paused main looper. setUp starts an
 * in-process sync server and fully syncs the manager user into the local database. The test then
 * confirms the start-day dialog after a simulated fix and takes the LocationTrackingService intent
 * that this recorded. It builds the service from that intent and feeds it fixes while advancing
 * the looper clock. Finally it checks the stored rows, the upload run, the server's rows and the
 * info screen.
 */
package cz.solmetro.sfa.service.locationtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.DeviceLocationType;
import cz.solmetro.sfa.entities.UserDayInfoFormMode;
import cz.solmetro.sfa.filters.DeviceLocationFilter;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.sfa.ui.activity.StartDayActivityDetailFragment;
import cz.solmetro.sfa.ui.settings.LocationTrackingInfoActivity;
import cz.solmetro.stubs.server.SyncServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starting the day starts the tracking; it stores the positions of Robolectric's location manager,
 * uploads them in the UploadLocations mode to the stand-in server and shows the last one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LocationTrackingServiceTest {

    /**
     * Created fresh for every test and stopped in tearDown; its port is what the server preference
     * points at.
     */
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which port() reads back on the next line.
        server = new SyncServer().log(null).start(0, "stubs/server-data");
        SfaPreferences.setServer("http://localhost:" + server.port());
        // the manager's days are started with the start-day action (setting of the stand-in data)
        SfaPreferences.setUsername("manager");
        SfaPreferences.setPassword("manager123");
        // The complete sync must finish before the test reads today's day info or the settings,
        // since both come from the local database it fills.
        sync(SynchronizationMode.SyncComplete);
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so the next test can start its own server.
        server.stop();
    }

    @Test
    public void startingTheDayTracksStoresUploadsAndShowsPositions() throws Exception {
        // Both permissions are granted before any UI is built, so location code reached through
        // the dialog and the service sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A bare FragmentActivity, driven to resumed by setup(), only hosts the dialog fragment.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        StartDayActivityDetailFragment.newInstance(UserDayInfoFormMode.START_DAY, UserDayInfoProxy.getTodayInfo())
                .show(host.get().getSupportFragmentManager(), "start");
        // In paused mode posted work runs only on idle, so the dialog is shown before the first
        // fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        // This fix arrives while the dialog is open and becomes the day's start position, not a
        // tracked one.
        fix(50.0700, 14.4300);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService hands back the oldest recorded service start and removes it, so
        // the next call at the upload step sees the following start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationTrackingService.class.getName(), started.getComponent().getClassName());
        assertTrue(UserDayInfoProxy.getTodayInfo().hasStarted());
        // Robolectric only records startService calls, so the service is built from the captured
        // intent; startCommand passes flags 0 and start id 1.
        ServiceController<LocationTrackingService> service = Robolectric.buildService(LocationTrackingService.class, started).create().startCommand(0, 1);

        fix(50.0755, 14.4378);
        // the records interval of the settings (300 s) passes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        fix(50.0800, 14.4300);
        shadowOf(Looper.getMainLooper()).idle();

        List<DeviceLocation> stored = trackedLocations();
        // Only the fixes simulated after the service started count; the filter excludes the
        // start-position row.
        assertEquals(2, stored.size());
        // The newest fix (50.0800) is expected at index 0, so the query returns the latest row
        // first; 1e-6 absorbs the decimal conversion.
        assertEquals(50.08, stored.get(0).getLatitude().doubleValue(), 1e-6);

        // the synchronization interval of the settings (900 s) passes: an upload of the locations
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SynchronizationMode.UploadLocations.toString(), upload.getStringExtra(SyncService.EXTRA_SYNCHRONIZATION_MODE));
        // Runs the recorded upload in-process so its rows reach the server before the server store
        // is queried.
        Robolectric.buildIntentService(SfaDemoSyncService.class, upload).create().handleIntent().destroy();
        assertTrue(SfaApp.getInstance().getSyncManager().isAllTenantSuccess());
        // the day's start position (S) and the two tracked ones (T)
        assertEquals(2, server.store().rows("DeviceLocation").stream().filter(r -> "T".equals(r.get("Type"))).count());

        ActivityController<LocationTrackingInfoActivity> info = Robolectric.buildActivity(LocationTrackingInfoActivity.class).setup();
        // The screen may fill after setup returns, so the text is polled; "50.08" is the latest
        // fix's latitude as shown.
        waitForText(info.get(), "50.08");

        info.pause().stop().destroy();
        host.pause().stop().destroy();
        // Destroying the service is expected to clear its static userDayInfo, which the next line
        // checks.
        service.destroy();
        assertNull(LocationTrackingService.userDayInfo);
    }

    /**
     * Delivers one GPS fix with 8 m accuracy to listeners on the app's location manager. Its
     * wall-clock time and elapsed realtime are taken when called; under the paused looper the
     * latter moves forward with idleFor.
     */
    private static void fix(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * Filtering on LOCATION_TRACKING leaves out the day's start position, which is why two rows
     * are expected rather than three.
     */
    private static List<DeviceLocation> trackedLocations() {
        DeviceLocationFilter filter = new DeviceLocationFilter();
        filter.type = DeviceLocationType.LOCATION_TRACKING;
        return SfaApp.getInstance().getDao(DeviceLocation.class).getByFilter(filter);
    }

    /**
     * Polls for up to 15 s of wall-clock time. Each round idles the main looper and sleeps 20 ms
     * so work on other threads can post its results. On timeout the AssertionError carries every
     * text on screen.
     */
    private static void waitForText(LocationTrackingInfoActivity activity, String text) throws InterruptedException {
        long until = System.currentTimeMillis() + 15000;
        while (!texts(activity.getWindow().getDecorView()).contains(text)) {
            if (System.currentTimeMillis() > until) throw new AssertionError(texts(activity.getWindow().getDecorView()));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first walk that appends each TextView's text followed by '|'. It has no visibility
     * check, so hidden views count too.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * handleIntent runs the sync on the calling thread, so the local database is complete when
     * this returns.
     */
    private static void sync(SynchronizationMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SfaDemoSyncService.class)
                .putExtra(SyncService.EXTRA_SYNCHRONIZATION_MODE, mode.toString());
        Robolectric.buildIntentService(SfaDemoSyncService.class, intent).create().handleIntent().destroy();
    }
}
