/*
 * Base for controls defined purely by composition: subclasses pass a built control to the
 * constructor, and view() and update() forward to it unchanged.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.ui.base.ListItemControl;

public abstract class ListItemControlWrap<ENTITY> implements ListItemControl<ENTITY> {
    private final ListItemControl<ENTITY> origin;

    public ListItemControlWrap(final ListItemControl<ENTITY> origin) {
        this.origin = origin;

    }

    public View view(ViewGroup parent) throws Exception {
        return origin.view(parent);
    }

    public void update(View view, ENTITY entity, int index) throws Exception {
        origin.update(view, entity, index);
    }
}
