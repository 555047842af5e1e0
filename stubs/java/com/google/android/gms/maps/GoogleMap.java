// Stand-in for Google Maps' GoogleMap (play-services-maps; its map needs the Google Play services app, which is not
// here): the map behind a MapView. It keeps markers, polylines, the camera and the device location as plain data,
// draws them on a plain background with a degree grid (no map tiles), opens one info window at a time from the
// InfoWindowAdapter, and reports taps on markers and on the map through the listeners.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public interface InfoWindowAdapter {
        /**
         * The whole info window, or null to let getInfoContents fill the default frame.
         */
        View getInfoWindow(Marker marker);

        /**
         * The contents of the default frame, or null for the default title and snippet.
         */
        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /**
         * True when the click is handled; false lets the map centre on the marker and open its info
         * window.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final int BACKGROUND = Color.rgb(0xE8, 0xE6, 0xE1);
    private static final double[] GRID_STEPS = {
            90, 45, 30, 15, 10, 5, 2, 1, 0.5, 0.2, 0.1, 0.05, 0.02, 0.01, 0.005, 0.002, 0.001, 0.0005, 0.0002, 0.0001
    };

    private final MapView view;
    private final float density;
    private CameraPosition camera;

    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, Drawable> icons = new HashMap<>();
    private final List<Polyline> polylines = new ArrayList<>();

    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;

    private Marker infoWindowMarker;
    private View infoWindowView;
    private boolean infoWindowFramed;

    private boolean myLocationEnabled;
    private boolean listeningForLocation;
    private Location myLocation;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Marker.Host host = new Marker.Host() {
        @Override
        public void markerChanged(Marker marker) {
            view.invalidate();
        }

        @Override
        public void markerRemoved(Marker marker) {
            markers.remove(marker);
            icons.remove(marker);
            view.invalidate();
        }

        @Override
        public boolean showInfoWindow(Marker marker) {
            return openInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
                view.invalidate();
            }
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            view.invalidate();
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(MapView view, CameraPosition camera) {
        this.view = view;
        this.density = view.getResources().getDisplayMetrics().density;
        this.camera = camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, host);
        BitmapDescriptor icon = options.getIcon() != null
                ? options.getIcon()
                : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        Drawable drawable = icon.toDrawable(view.getContext());
        drawable.setBounds(0, 0, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
        markers.add(marker);
        icons.put(marker, drawable);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /**
     * Removes every marker and polyline; the camera and the listeners stay.
     */
    public void clear() {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        markers.clear();
        icons.clear();
        polylines.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, view.getWidth(), view.getHeight(), density), true);
    }

    /**
     * Moves at once; the stand-in does not animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * A snapshot for the current camera and view size.
     */
    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
    }

    /**
     * Called once the map has been laid out; when it already has been, the call comes soon after
     * this one.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (loaded && callback != null) {
            mapLoadedCallback = null;
            view.post(callback::onMapLoaded);
        } else {
            mapLoadedCallback = callback;
        }
    }

    /**
     * Turning it on follows the device location from the LocationManager's enabled providers and
     * draws it; needs a location permission, else SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) {
        // Only the dot is drawn here. Google Maps also shows a my-location button by default, and
        // it takes fixes from its own location source or from one set with setLocationSource, not
        // straight from LocationManager.
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        if (enabled && view.isAttachedToWindow()) {
            startLocationUpdates();
        } else if (!enabled) {
            stopLocationUpdates();
        }
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The last known device location, or null when my-location is off or no fix is known.
     */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    // ---- called by MapView ----

    void onFirstLayout() {
        // Here, loaded means laid out once. Google Maps waits until the tiles and labels needed
        // for the view have been rendered.
        loaded = true;
        if (mapLoadedCallback != null) {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            view.post(callback::onMapLoaded);
        }
    }

    void onAttached() {
        if (myLocationEnabled) {
            startLocationUpdates();
        }
    }

    void onDetached() {
        stopLocationUpdates();
    }

    /**
     * A tap: the open info window swallows taps on itself; a tap on a marker goes to the marker
     * click listener (by default the map centres on the marker and opens its info window); any
     * other tap closes the info window and reports the position under it.
     */
    void tap(float x, float y) {
        // A tap on the open info window is only swallowed here. Google Maps passes it to an
        // OnInfoWindowClickListener, which has no counterpart in this class.
        if (infoWindowMarker != null && infoWindowBounds().contains(x, y)) {
            return;
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                // The camera jumps to the marker, while Google Maps animates this default move.
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                marker.showInfoWindow();
            }
            return;
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(x, y));
        }
    }

    /**
     * A drag by (dx, dy) px: the map follows the finger; listeners hear of it when the drag ends.
     */
    void pan(float dx, float dy) {
        LatLng target = getProjection().fromScreenLocation(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy);
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt), false);
    }

    void panEnded() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        canvas.drawColor(BACKGROUND);
        drawGrid(canvas, projection);
        for (Polyline polyline : polylines) {
            drawPolyline(canvas, projection, polyline);
        }
        // Every marker is painted in the order it was added, with no visibility, alpha, rotation
        // or z-index applied. Google Maps honours all of those.
        for (Marker marker : markers) {
            Drawable icon = icons.get(marker);
            Rect bounds = iconBounds(projection, marker, icon);
            icon.setBounds(bounds);
            icon.draw(canvas);
        }
        if (myLocationEnabled && myLocation != null) {
            drawMyLocation(canvas, projection);
        }
        if (infoWindowMarker != null) {
            drawInfoWindow(canvas);
        }
    }

    // ---- internals ----

    private void setCamera(CameraPosition position, boolean notify) {
        camera = new CameraPosition(position.target, CameraUpdateFactory.clampZoom(position.zoom), position.tilt);
        view.invalidate();
        if (notify && cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    private boolean openInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return false;
        }
        View window = null;
        boolean framed = false;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
                framed = window != null;
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                return false;
            }
            window = defaultInfoContents(marker);
            framed = true;
        }
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            infoWindowMarker.hideInfoWindow();
        }
        measure(window);
        infoWindowMarker = marker;
        infoWindowView = window;
        infoWindowFramed = framed;
        view.invalidate();
        return true;
    }

    private View defaultInfoContents(Marker marker) {
        Context context = view.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);
        if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            layout.addView(snippet);
        }
        return layout;
    }

    /**
     * Lays the info window view out as the map would render it: a fixed size from its layout
     * params, otherwise as wide as it needs up to the map's width.
     */
    private void measure(View window) {
        int maxWidth = Math.max(1, view.getWidth() > 0 ? view.getWidth() - dp(32) : dp(320));
        ViewGroup.LayoutParams params = window.getLayoutParams();
        int widthSpec = params != null && params.width > 0
                ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        window.measure(widthSpec, heightSpec);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
    }

    /**
     * The marker's icon with its bottom centre on the position.
     */
    private Rect iconBounds(Projection projection, Marker marker, Drawable icon) {
        int x = (int) Math.round(projection.screenX(marker.getPosition()));
        int y = (int) Math.round(projection.screenY(marker.getPosition()));
        int width = icon.getBounds().width();
        int height = icon.getBounds().height();
        // The icon is always anchored at its bottom centre, which is Google Maps' default anchor;
        // a custom anchor is not applied here.
        return new Rect(x - width / 2, y - height, x - width / 2 + width, y);
    }

    /**
     * The topmost marker whose icon, widened by 8 dp, holds the point.
     */
    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Rect bounds = iconBounds(projection, marker, icons.get(marker));
            bounds.inset(-dp(8), -dp(8));
            if (bounds.contains((int) x, (int) y)) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Where the content of the info window sits: centred over the marker; inside the default
     * frame its bottom is 20 dp above the icon's top (8 dp frame padding and a 12 dp pointer), a
     * whole window of its own sits right on the icon's top.
     */
    private RectF infoWindowContentBounds() {
        Projection projection = getProjection();
        Drawable icon = icons.get(infoWindowMarker);
        Rect iconBounds = iconBounds(projection, infoWindowMarker, icon);
        float bottom = iconBounds.top - (infoWindowFramed ? dp(20) : 0);
        float width = infoWindowView.getWidth();
        float left = iconBounds.exactCenterX() - width / 2f;
        return new RectF(left, bottom - infoWindowView.getHeight(), left + width, bottom);
    }

    private RectF infoWindowBounds() {
        RectF bounds = infoWindowContentBounds();
        if (infoWindowFramed) {
            bounds.inset(-dp(8), -dp(8));
            bounds.bottom += dp(12);
        }
        return bounds;
    }

    private void drawInfoWindow(Canvas canvas) {
        RectF content = infoWindowContentBounds();
        if (infoWindowFramed) {
            RectF frame = new RectF(content);
            frame.inset(-dp(8), -dp(8));
            Path path = new Path();
            path.addRoundRect(frame, dp(4), dp(4), Path.Direction.CW);
            path.moveTo(frame.centerX() - dp(10), frame.bottom - 1);
            path.lineTo(frame.centerX(), frame.bottom + dp(12));
            path.lineTo(frame.centerX() + dp(10), frame.bottom - 1);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.GRAY);
            canvas.drawRoundRect(frame, dp(4), dp(4), paint);
        }
        int save = canvas.save();
        canvas.translate(content.left, content.top);
        // The view is drawn as it is now on every map redraw, so later changes to it can show on
        // the next pan. Google Maps renders the view to an image once, and shows changes only
        // after showInfoWindow is called again.
        infoWindowView.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Lines of latitude and longitude at a round step that leaves at least 96 dp between them.
     */
    private void drawGrid(Canvas canvas, Projection projection) {
        double pixelsPerDegree = Projection.worldSize(camera.zoom, density) / 360.0;
        double step = GRID_STEPS[0];
        for (double candidate : GRID_STEPS) {
            if (candidate * pixelsPerDegree < dp(96)) {
                break;
            }
            step = candidate;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(0xCF, 0xCC, 0xC4));
        int width = view.getWidth();
        int height = view.getHeight();
        LatLng topLeft = projection.fromScreenLocation(0, 0);
        LatLng bottomRight = projection.fromScreenLocation(width, height);
        double westEdge = camera.target.longitude - width / 2.0 / pixelsPerDegree;
        for (double lng = Math.ceil(westEdge / step) * step; (lng - westEdge) * pixelsPerDegree <= width; lng += step) {
            float x = (float) projection.screenX(new LatLng(0, lng));
            canvas.drawLine(x, 0, x, height, paint);
        }
        for (double lat = Math.ceil(bottomRight.latitude / step) * step; lat <= topLeft.latitude; lat += step) {
            float y = (float) projection.screenY(new LatLng(lat, 0));
            canvas.drawLine(0, y, width, y, paint);
        }
    }

    /**
     * Geodesic lines follow the great circle, in steps of about one degree of arc.
     */
    private void drawPolyline(Canvas canvas, Projection projection, Polyline polyline) {
        List<LatLng> points = polyline.getPoints();
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        LatLng first = points.get(0);
        path.moveTo((float) projection.screenX(first), (float) projection.screenY(first));
        for (int i = 1; i < points.size(); i++) {
            LatLng from = points.get(i - 1);
            LatLng to = points.get(i);
            if (polyline.isGeodesic()) {
                double angle = centralAngle(from, to);
                int steps = Math.max(1, (int) Math.ceil(Math.toDegrees(angle)));
                for (int s = 1; s <= steps; s++) {
                    LatLng point = s == steps ? to : interpolate(from, to, angle, (double) s / steps);
                    path.lineTo((float) projection.screenX(point), (float) projection.screenY(point));
                }
            } else {
                path.lineTo((float) projection.screenX(to), (float) projection.screenY(to));
            }
        }
        // Only width, colour and geodesic are applied. Google Maps also honours visibility,
        // z-index and stroke patterns set on the polyline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(polyline.getWidth());
        // Joins and caps are always round here. Google Maps defaults to butt caps and mitred joins
        // unless others are set.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(polyline.getColor());
        canvas.drawPath(path, paint);
    }

    private static double centralAngle(LatLng from, LatLng to) {
        double[] a = unitVector(from);
        double[] b = unitVector(to);
        double dot = a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        return Math.acos(Math.max(-1.0, Math.min(1.0, dot)));
    }

    /**
     * The point a fraction of the way along the great circle from one position to another.
     */
    private static LatLng interpolate(LatLng from, LatLng to, double angle, double fraction) {
        if (angle < 1e-12) {
            return from;
        }
        double[] a = unitVector(from);
        double[] b = unitVector(to);
        double wa = Math.sin((1 - fraction) * angle) / Math.sin(angle);
        double wb = Math.sin(fraction * angle) / Math.sin(angle);
        double x = wa * a[0] + wb * b[0];
        double y = wa * a[1] + wb * b[1];
        double z = wa * a[2] + wb * b[2];
        return new LatLng(Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x)));
    }

    private static double[] unitVector(LatLng point) {
        double lat = Math.toRadians(point.latitude);
        double lng = Math.toRadians(point.longitude);
        return new double[]{Math.cos(lat) * Math.cos(lng), Math.cos(lat) * Math.sin(lng), Math.sin(lat)};
    }

    /**
     * A blue dot inside a pale circle as wide as the fix's accuracy.
     */
    private void drawMyLocation(Canvas canvas, Projection projection) {
        LatLng position = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        float x = (float) projection.screenX(position);
        float y = (float) projection.screenY(position);
        if (myLocation.hasAccuracy()) {
            float radius = (float) (myLocation.getAccuracy() / projection.metresPerPixel(position.latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0x33, 0x42, 0x85, 0xF4));
            canvas.drawCircle(x, y, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, dp(8), paint);
        paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
        canvas.drawCircle(x, y, dp(6), paint);
    }

    private boolean hasLocationPermission() {
        Context context = view.getContext();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts from the newest last-known fix of the enabled providers, then follows updates.
     */
    private void startLocationUpdates() {
        if (listeningForLocation) {
            return;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
                myLocation = last;
            }
            manager.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
            listeningForLocation = true;
        }
    }

    private void stopLocationUpdates() {
        if (!listeningForLocation) {
            return;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(locationListener);
        }
        listeningForLocation = false;
    }

    private int dp(int value) {
        return Math.round(value * density);
    }
}
