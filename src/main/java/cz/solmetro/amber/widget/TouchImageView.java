/*
 * Shows a drawable that can be zoomed and panned, always drawing it through one Matrix. The
 * gesture listeners and setZoom only change three numbers, the zoom factor and the focus point,
 * and every change ends in updateMatrix. That method derives the scale from the fitted size of the
 * kept scale type times the zoom, clamps the focus so the image stays on screen and sets the
 * matrix. Changes of size, drawable or scale type call updateMatrix too, so the image follows the
 * view's layout.
 */
package cz.solmetro.amber.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be zoomed with two fingers (1x to 5x of the fitted size) and moved with
 * one; a double tap returns to the fitted size.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private float zoom = 1f;
    /**
     * The point of the image (0..1 of its width and height) shown in the centre of the view.
     */
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    /**
     * Not initialised here: the super constructor may already have set it from the layout.
     */
    private ScaleType fitType;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps a type the super constructor set through setScaleType from the layout; only
        // without one does FIT_CENTER decide the fitted size.
        if (fitType == null) {
            fitType = ScaleType.FIT_CENTER;
        }
        super.setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the zoom, held within 1..5: at zoom 4, a factor of
                // 1.5 gives 6, clamped to 5.
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                updateMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                RectF image = imageRect();
                // Without a drawable the rect is empty; skipping then avoids dividing by zero.
                if (image.width() > 0 && image.height() > 0) {
                    // The scroll distance is the last position minus the current one, so dragging
                    // right moves the focus left and the image right; dividing by the shown width
                    // turns pixels into a share of the image, e.g. 50 px on an image shown 1000 px
                    // wide moves the focus by 0.05.
                    focusX += distanceX / image.width();
                    focusY += distanceY / image.height();
                    updateMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(1f, 0.5f, 0.5f, fitType);
                return true;
            }
        });
    }

    /**
     * Zooms to the scale (1 = the whole image fitted by the scale type) with the given point of
     * the image (0..1 of its width and height) in the centre of the view.
     */
    public void setZoom(float scale, float focusX, float focusY, ScaleType scaleType) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        this.focusX = focusX;
        this.focusY = focusY;
        // MATRIX cannot be a fit type, as the view always draws through its own matrix; it and
        // null fall back to FIT_CENTER.
        this.fitType = scaleType == null || scaleType == ScaleType.MATRIX ? ScaleType.FIT_CENTER : scaleType;
        updateMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // the view always draws through its own matrix; the type only decides the fitted size
        if (scaleType != ScaleType.MATRIX) {
            fitType = scaleType;
        }
        super.setScaleType(ScaleType.MATRIX);
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; reporting each one as handled keeps the rest of the
        // gesture coming after ACTION_DOWN.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Scale at which the image has its fitted size before zooming. For a 400x200 image in a
     * 200x200 view, scaleX is 0.5 and scaleY 1: CENTER_CROP takes 1, CENTER keeps 1, CENTER_INSIDE
     * takes 0.5 but never goes above 1, and FIT_XY with every other type takes the uniform 0.5.
     */
    private float fitScale(float imageWidth, float imageHeight, float viewWidth, float viewHeight) {
        float scaleX = viewWidth / imageWidth;
        float scaleY = viewHeight / imageHeight;
        switch (fitType) {
            case CENTER:
                return 1f;
            case CENTER_CROP:
                return Math.max(scaleX, scaleY);
            case CENTER_INSIDE:
                return Math.min(1f, Math.min(scaleX, scaleY));
            case FIT_XY:
            default:
                return Math.min(scaleX, scaleY);
        }
    }

    /**
     * The drawable's bounds mapped through the current matrix, i.e. where the image is drawn now.
     */
    private RectF imageRect() {
        RectF rect = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // The matrix field is assigned only after the super constructor returns, so overrides
        // called from it find it null, and fitType may still be null there as well.
        if (drawable == null || matrix == null || fitType == null) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing can be fitted before layout or for a drawable without an intrinsic size, so the
        // matrix is left as it is.
        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // E.g. a fit scale of 0.5 at zoom 2 draws the image at its intrinsic size.
        float scale = fitScale(imageWidth, imageHeight, viewWidth, viewHeight) * zoom;
        float scaledWidth = imageWidth * scale;
        float scaledHeight = imageHeight * scale;

        // keep the image on screen: centred when smaller than the view, edges inside otherwise
        focusX = clampFocus(focusX, scaledWidth, viewWidth);
        focusY = clampFocus(focusY, scaledHeight, viewHeight);

        // Places the focus point of the scaled image at the view's centre.
        float dx = viewWidth / 2f - focusX * scaledWidth;
        float dy = viewHeight / 2f - focusY * scaledHeight;

        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Limits the focus so the scaled image covers the view. With a view of 100 and an image scaled
     * to 400, half is 0.125 and the focus stays within 0.125..0.875; at 0.875 the translation is
     * 50 - 350 = -300 and the image's right edge lands at -300 + 400 = 100, the view's edge.
     */
    private static float clampFocus(float focus, float scaledSize, float viewSize) {
        if (scaledSize <= viewSize) {
            return 0.5f;
        }
        float half = viewSize / 2f / scaledSize;
        return Math.max(half, Math.min(1f - half, focus));
    }
}
