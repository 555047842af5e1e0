/*
 * Adapts any list item control to ActionBarPreparedListItemControl by forwarding view and update
 * and reporting zero margins. The action strip of ActionBarListItemControl therefore gets no
 * horizontal padding.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.ui.base.ListItemControl;

public class DefaultActionBarPreparedListItemControl<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {

    private final ListItemControl<ENTITY> origin;

    public DefaultActionBarPreparedListItemControl(ListItemControl<ENTITY> origin) {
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
        // Both margins are 0, so the strip runs flush to both edges of the row.
        return 0;
    }

    @Override
    public int rightMargin(Context context) throws Exception {
        return 0;
    }
}
