/*
 * Wraps a list item control and logs, in milliseconds, how long its view creation and its update
 * take. After each update of a view group, it also paints every view in the tree a distinct
 * background hue. checkViews walks the tree depth-first, parent before children, and both passes
 * use it, so the colors follow that order.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.ui.base.ListItemControl;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DebugListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    private final ListItemControl<ENTITY> origin;

    public DebugListItemControl(ListItemControl<ENTITY> origin) {
        this.origin = origin;
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        long start = System.nanoTime();
        View v = this.origin.view(parent);
        long end = System.nanoTime();
        Log.d("DebugListItemControl", String.format("Creating view: %s ms", TimeUnit.MILLISECONDS.convert(end - start, TimeUnit.NANOSECONDS)));
        return v;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        long start = System.nanoTime();
        this.origin.update(view, entity, position);
        long end = System.nanoTime();
        Log.d("DebugListItemControl", String.format("Updating view: %s ms", TimeUnit.MILLISECONDS.convert(end - start, TimeUnit.NANOSECONDS)));
        if (view instanceof ViewGroup) {
            AtomicInteger count = new AtomicInteger(0);
            // The first pass counts every view, the root included, so count is at least 1 and the
            // division below never divides by zero.
            checkViews(view, v -> count.set(count.intValue() + 1));
            AtomicInteger counter = new AtomicInteger(0);
            checkViews(view, v -> {
                float[] hsv = new float[3];
                Color.RGBToHSV(255, 0, 0, hsv);
                // Hues fall into four 90-degree bands picked by counter % 4, with an offset inside
                // the band that grows with counter. For count 4, counters 0 to 3 give 0, 112.5,
                // 225 and 337.5 degrees.
                hsv[0] = counter.intValue() * (90f / count.intValue()) + counter.get() % 4 * 90;
                counter.set(counter.intValue() + 1);
                v.setBackgroundColor(Color.HSVToColor(hsv));
            });
        }
    }

    private void checkViews(View view, Procedure<View> action) throws Exception {
        action.execute(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkViews(((ViewGroup) view).getChildAt(i), action);
            }
        }
    }
}
