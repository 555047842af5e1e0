/*
 * Drives the location selector with synthetic touches on its MapWrapperLayout at a fixed screen
 * size and density, so distances in dp map to known pixel counts. Screen points and map positions
 * are compared through the map's projection, which mapOf obtains by draining the looper after
 * getMapAsync. A tap on an empty spot places a manual marker that projects back to the tapped
 * pixel. A tap near the device location picks that location instead. tapInfoWindowButton works out
 * where the info window's button lies above a marker and touches it there, which must finish the
 * activity with the point and its source in the result intent.
 */
package cz.solmetro.amber.ui.selectlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A tap on the map of the location selector places a chosen point with an info window; its
 * button returns the point to the caller as a manual location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LocationSelectorActivityTest {

    /**
     * Activities opened through show, destroyed after each test in lifecycle order.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : shown) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Registers the controller before setup so it is torn down even if a later step fails.
     */
    private <A extends Activity> A show(ActivityController<A> controller) {
        shown.add(controller);
        return controller.setup().get();
    }


    @Test
    public void tappedPointComesBackAsManualLocation() throws Exception {
        LocationSelectorActivity activity = openSelector();
        MapWrapperLayout wrapper = activity.findViewById(R.id.map_wrap);
        GoogleMap map = mapOf(activity);

        // A point inside the map, one third across and halfway down.
        int x = wrapper.getWidth() / 3;
        int y = wrapper.getHeight() / 2;
        touch(wrapper, x, y);

        assertNotNull(activity._manualMarker);
        LatLng chosen = activity._manualMarker.marker.getPosition();
        Point shown = map.getProjection().toScreenLocation(chosen);
        // A tolerance of one pixel allows for rounding on the way from pixel to LatLng and back.
        assertEquals(x, shown.x, 1);
        assertEquals(y, shown.y, 1);

        // The info window is read from the wrapper's private field, and its button has to be
        // visible before it is tapped.
        assertEquals(View.VISIBLE, infoWindow(wrapper).findViewById(R.id.button).getVisibility());
        tapInfoWindowButton(activity, wrapper, x, y);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result has to carry the marker's own position, hence the tight 1e-9 tolerance.
        assertEquals(chosen.latitude, LocationSelectorActivity.getLatitude(result), 1e-9);
        assertEquals(chosen.longitude, LocationSelectorActivity.getLongitude(result), 1e-9);
        assertEquals(LocationSourceType.MANUAL, LocationSelectorActivity.getLocationSource(result));
    }

    @Test
    public void tapNextToTheDeviceLocationComesBackAsThatLocation() throws Exception {
        LocationSelectorActivity activity = openSelector();
        MapWrapperLayout wrapper = activity.findViewById(R.id.map_wrap);
        GoogleMap map = mapOf(activity);
        Location fix = new Location("gps");
        fix.setLatitude(50.0776);
        fix.setLongitude(14.452);
        fix.setAccuracy(12);
        // The location is passed straight to the activity's handler rather than through a
        // provider; the idle then lets the device marker be placed.
        activity.handleLocationChange(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // a tap 10 dp beside the device location takes the device location itself
        Point device = map.getProjection().toScreenLocation(new LatLng(50.0776, 14.452));
        // 10 dp to the right of the device location on screen, converted to pixels for the xxhdpi
        // density set above.
        touch(wrapper, device.x + ScreenUtils.dpToPixels(activity, 10), device.y);

        assertNotNull(activity._locationMarker);
        // The info window belongs to the device marker, so the button is located from that
        // marker's screen point, not from the tapped spot.
        Point marker = map.getProjection().toScreenLocation(activity._locationMarker.marker.getPosition());
        tapInfoWindowButton(activity, wrapper, marker.x, marker.y);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The source is GPS and the coordinates are the device location's, not those of the tapped
        // point.
        assertEquals(LocationSourceType.GPS, LocationSelectorActivity.getLocationSource(result));
        assertEquals(50.0776, LocationSelectorActivity.getLatitude(result), 1e-9);
        assertEquals(14.452, LocationSelectorActivity.getLongitude(result), 1e-9);
    }

    private LocationSelectorActivity openSelector() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSelectorActivity.class)
                .putExtra(LocationSelectorActivity.EXTRA_DESCRIPTION, "Customer location");
        LocationSelectorActivity activity = show(Robolectric.buildActivity(LocationSelectorActivity.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GoogleMap mapOf(LocationSelectorActivity activity) {
        // The map fragment is found through the platform fragment manager, and its view is cast to
        // MapView.
        MapView mapView = (MapView) activity.getFragmentManager().findFragmentById(R.id.map).getView();
        // A one-element array lets the lambda store the map; the callback runs when the looper is
        // drained on the next line.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    // the info window is drawn centred above the marker at x;y, its bottom 39 + 20 dp above the point
    private static void tapInfoWindowButton(LocationSelectorActivity activity, MapWrapperLayout wrapper, int x, int y) throws Exception {
        ViewGroup window = infoWindow(wrapper);
        View button = window.findViewById(R.id.button);
        // The window is centred on x, so its left edge is x minus half its width; adding the
        // button's left offset and half its width gives the button's centre x.
        int buttonX = x - window.getWidth() / 2 + button.getLeft() + button.getWidth() / 2;
        // The window's bottom sits 59 dp above y, so its top is that point minus its height;
        // adding the button's top and half its height gives the button's centre y.
        int buttonY = y - ScreenUtils.dpToPixels(activity, 59) - window.getHeight() + button.getTop() + button.getHeight() / 2;
        touch(wrapper, buttonX, buttonY);
        // Advances 300 ms of looper time so that tasks the tap posted with a delay run before the
        // result is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void touch(View view, int x, int y) {
        // Both events share the down time t, and the up follows only 50 ms later, well inside a
        // tap rather than a long press.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // MotionEvents come from a pool, so they are recycled once dispatched.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup infoWindow(MapWrapperLayout wrapper) throws Exception {
        // infoWindow is private in MapWrapperLayout, so it is read by reflection; renaming that
        // field breaks this helper.
        Field field = MapWrapperLayout.class.getDeclaredField("infoWindow");
        field.setAccessible(true);
        return (ViewGroup) field.get(wrapper);
    }
}
