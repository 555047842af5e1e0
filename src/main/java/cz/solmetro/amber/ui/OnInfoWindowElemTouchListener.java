/*
 * Tracks one press on a view through the pressed flag. A down inside the view swaps in the pressed
 * background and redraws the marker's window, and an up schedules confirmClick on the main thread.
 * Leaving the view, a cancel or the confirmation itself ends the press, which restores the normal
 * background and removes any pending confirmation. Subclasses receive onClickConfirmed only when
 * the scheduled confirmation still finds the press active.
 */
package cz.solmetro.amber.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a map info window (see MapWrapperLayout). The window is a
 * picture redrawn by showInfoWindow, so the pressed look is set on the view and the window is
 * redrawn; a release on the view confirms the click shortly after, once the released look shows.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private static final long CONFIRM_DELAY_MS = 150;

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Marker marker;
    private boolean pressed;

    private final Runnable confirmClick = new Runnable() {
        @Override
        public void run() {
            // endPress returns true only while the press is still active, so a press given up
            // during the delay does not become a click.
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    /**
     * The backgrounds may be null; a null normal background leaves the view without one.
     */
    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    /**
     * The marker whose window holds the view; set each time the window is built.
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event position is compared with the view's own width and height, and anything
        // outside counts as leaving the view.
        if (0 <= event.getX() && event.getX() <= view.getWidth()
                && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClick, CONFIRM_DELAY_MS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // moved out of the view: the press is given up
            endPress();
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);

    private void startPress() {
        if (!pressed) {
            pressed = true;
            // A new press drops any confirmation still pending from an earlier release, so only
            // the latest release can confirm.
            handler.removeCallbacks(confirmClick);
            view.setBackground(bgDrawablePressed);
            if (marker != null) {
                // Redrawing the window is what makes the changed background visible.
                marker.showInfoWindow();
            }
        }
    }

    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClick);
            view.setBackground(bgDrawableNormal);
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        }
        return false;
    }
}
