// Stand-in for Google Maps' MapView (play-services-maps; its map needs the Google Play services app, which is not
// here): a plain view that holds a GoogleMap, hands it out through getMapAsync once the view exists (laid out or
// not, shown or not, as the real map does), draws it, pans it by drag and reports taps to it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * No onCreate, onStart, onResume, onPause, onStop, onDestroy or onSaveInstanceState exist here, so
 * the host forwards no lifecycle; the real MapView needs them called.
 */
public class MapView extends View {
    private GoogleMap map;
    private boolean laidOut;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, (GoogleMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes' map settings are ignored here, unlike the real MapView, which reads them
        // into its options.
        init(null);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        init(options);
    }

    /**
     * Without a camera in the options the map starts over (0, 0) at zoom 2.
     */
    private void init(GoogleMapOptions options) {
        CameraPosition camera = options != null ? options.getCamera() : null;
        if (camera == null) {
            camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0);
        }
        map = new GoogleMap(this, camera);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * The callback gets the map soon after on the main thread, never during this call; the view
     * need not be laid out or shown (its size is 0 until its layout, so camera moves that fit
     * bounds must wait for the OnMapLoadedCallback).
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            map.onFirstLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        map.onDetached();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    /**
     * A touch that moves less than the touch slop is a tap; a longer one drags the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only one-finger drag and tap are handled; the real MapView also zooms by pinch and
        // double tap, and rotates and tilts by gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    map.pan(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.panEnded();
                } else {
                    performClick();
                    map.tap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.panEnded();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
