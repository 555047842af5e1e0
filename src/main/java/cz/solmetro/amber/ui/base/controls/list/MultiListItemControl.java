/*
 * Stacks several list item controls in one FrameLayout so their views overlap, each filling the
 * frame. view adds them in the iteration order of items and gives the frame an id; update finds
 * that frame and hands the same frame to every control, so each one must locate its own child
 * inside it. With no items the frame stays empty and update only does the lookup.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

public final class MultiListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final Iterable<ListItemControl<ENTITY>> items;
    private final Value<Integer> id = new ControlId();

    @SafeVarargs
    public MultiListItemControl(ListItemControl<ENTITY>... items) {
        this(new IterableOf<>(items));
    }

    public MultiListItemControl(Iterable<ListItemControl<ENTITY>> items) {
        this.items = items;
    }

    @Override
    public View view(ViewGroup container) throws Exception {
        final FrameLayout frame = new FrameLayout(container.getContext());
        frame.setId(this.id.value());
        for (ListItemControl<ENTITY> item : this.items) {
            frame.addView(item.view(frame), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return frame;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        final View frame = view.findViewById(this.id.value());
        for (ListItemControl<ENTITY> item : this.items) {
            item.update(frame, entity, position);
        }
    }
}
