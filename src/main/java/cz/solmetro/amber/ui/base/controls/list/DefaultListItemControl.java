/*
 * Wraps another action-bar-prepared control in an inflated frame: view() puts the wrapped
 * control's view into the frame's origin container, update() finds that container and forwards to
 * it, and each margin adds 4 dp to the wrapped control's own. A plain ListItemControl is first
 * adapted through DefaultActionBarPreparedListItemControl.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.ScreenUtils;

public final class DefaultListItemControl<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {

    private final ActionBarPreparedListItemControl<ENTITY> origin;

    private final Value<Integer> id = new ControlId();

    public DefaultListItemControl(final ListItemControl<ENTITY> origin) {
        this(new DefaultActionBarPreparedListItemControl<>(origin));
    }

    public DefaultListItemControl(final ActionBarPreparedListItemControl<ENTITY> origin) {
        this.origin = origin;
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        ViewGroup layout = (ViewGroup) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.default_list_item_control, parent, false);
        layout.setId(id.value());
        ViewGroup origin = layout.findViewById(R.id.origin);
        origin.addView(this.origin.view(parent));

        return layout;
    }

    @Override
    public void update(View view, ENTITY entity, int index) throws Exception {
        // findViewById also matches the view itself, so update may be given either the frame or a
        // view containing it; if neither carries the id, the next line throws
        // NullPointerException.
        view = view.findViewById(id.value());
        origin.update(view.findViewById(R.id.origin), entity, index);
    }

    @Override
    public int leftMargin(Context context) throws Exception {
        // Example: if origin reports 12 px, the result is 12 px plus dpToPixels(context, 4).
        return ScreenUtils.dpToPixels(context, 4) + origin.leftMargin(context);
    }

    @Override
    public int rightMargin(Context context) throws Exception {
        return ScreenUtils.dpToPixels(context, 4) + origin.rightMargin(context);
    }
}
