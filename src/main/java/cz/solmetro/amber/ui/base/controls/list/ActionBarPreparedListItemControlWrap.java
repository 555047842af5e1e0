/*
 * Abstract base for decorating an ActionBarPreparedListItemControl. Each of the four methods
 * forwards unchanged to the wrapped control, so a subclass overrides only what it changes, or
 * simply passes a composed control to the constructor.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ActionBarPreparedListItemControlWrap<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {

    /**
     * Receives every forwarded call and is fixed at construction.
     */
    private final ActionBarPreparedListItemControl<ENTITY> origin;

    public ActionBarPreparedListItemControlWrap(ActionBarPreparedListItemControl<ENTITY> origin) {
        this.origin = origin;
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        return this.origin.view(parent);
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        this.origin.update(view, entity, position);
    }

    @Override
    public int leftMargin(Context context) throws Exception {
        return this.origin.leftMargin(context);
    }

    @Override
    public int rightMargin(Context context) throws Exception {
        return this.origin.rightMargin(context);
    }
}
