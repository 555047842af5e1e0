// Stand-in for Google Maps' BitmapDescriptor (play-services-maps; its map needs the Google Play services app, which
// is not here): a marker image, either the default pin in a given hue or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class BitmapDescriptor {
    private final float hue;
    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /**
     * Stand-in internal, for the map that draws the marker: the image as a drawable of its
     * intrinsic size, anchored by the map at its bottom centre. A missing resource throws
     * android.content.res.Resources.NotFoundException.
     */
    public Drawable toDrawable(Context context) {
        if (resourceId != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, resourceId);
            if (drawable == null) {
                throw new IllegalArgumentException("No drawable for resource " + resourceId);
            }
            return drawable.mutate();
        }
        return new Pin(hue, context.getResources().getDisplayMetrics().density);
    }

    /**
     * The default marker: a round head in the hue with a tail pointing at the position, 22 x 39 dp.
     */
    private static final class Pin extends Drawable {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        Pin(float hue, float density) {
            this.density = density;
            int color = Color.HSVToColor(new float[]{hue, 0.85f, 0.95f});
            fill.setColor(color);
            fill.setStyle(Paint.Style.FILL);
            outline.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.55f}));
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(density);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float radius = b.width() / 2f;
            float cx = b.exactCenterX();
            float cy = b.top + radius;
            Path path = new Path();
            path.moveTo(cx, b.bottom);
            path.lineTo(cx - radius * 0.6f, cy + radius * 0.8f);
            path.lineTo(cx + radius * 0.6f, cy + radius * 0.8f);
            path.close();
            path.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.drawPath(path, fill);
            canvas.drawCircle(cx, cy, radius - density / 2f, outline);
            canvas.drawCircle(cx, cy, radius / 3f, outline);
        }

        @Override
        public int getIntrinsicWidth() {
            return Math.round(22 * density);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(39 * density);
        }

        @Override
        public void setAlpha(int alpha) {
            fill.setAlpha(alpha);
            outline.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fill.setColorFilter(colorFilter);
            outline.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
