/*
 * Forwards touches to an info window view that the map only draws as a picture, by moving each
 * event into that view's coordinates. init supplies the map and the offset. The info window
 * adapter must call setMarkerWithInfoWindow with the marker and the same view it returned. Until
 * both have happened, events reach only the children. The marker's screen point is read from the
 * map projection on every event, so panning and zooming are followed.
 */
package cz.solmetro.amber.ui.selectlocation;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around a map that makes the views of an info window clickable. The map draws an info
 * window as a picture, so touches are copied to the window view, moved to where the window is
 * drawn above its marker.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    /**
     * From the marker's anchor point to the bottom edge of the window content, in pixels.
     */
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before touches can reach the window; until then map is null and
     * dispatchTouchEvent skips forwarding.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * To be called from the info window adapter each time a window is built for a marker.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    public boolean isInfoWindowShown() {
        // The window state is read from the marker each time, so a closed window stops receiving
        // touches even though the fields still hold it.
        return marker != null && marker.isInfoWindowShown();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (map != null && infoWindow != null && isInfoWindowShown()) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());

            // The window is drawn centred above the marker, its bottom edge the offset above the
            // marker point.
            MotionEvent copy = MotionEvent.obtain(ev);
            // Example: marker at screen (500, 800), window 200 x 100, offset 40. The window then
            // spans x 400..600 and y 660..760, and the shift of (-400, -660) turns a touch at
            // (450, 700) into (50, 40) inside the window.
            copy.offsetLocation(-point.x + (infoWindow.getWidth() / 2f),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            handled = infoWindow.dispatchTouchEvent(copy);
            // The copy comes from the MotionEvent pool and is returned to it once it has been
            // dispatched.
            copy.recycle();
        }
        // The map gets the touch as well unless the window used it.
        return handled || super.dispatchTouchEvent(ev);
    }
}
