/*
 * Draws an entity's state as a coloured bar beside another control. view() inflates a layout and
 * places the wrapped control's view in its origin container. update() refreshes the wrapped
 * control and paints the icon view's background with the colour the function returns for the
 * entity. The left margin is fixed and ignores the wrapped control's margins.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.ScreenUtils;

public final class EntityStateAsBarListItemControl<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {

    private final ListItemControl<ENTITY> origin;
    /**
     * Must return a colour int suitable for setBackgroundColor, not a resource id.
     */
    private final Function<ENTITY, Integer> color;

    private final Value<Integer> id = new ControlId();

    public EntityStateAsBarListItemControl(final ListItemControl<ENTITY> origin, final Function<ENTITY, Integer> color) {
        this.origin = origin;
        this.color = color;
    }

    public View view(ViewGroup parent) throws Exception {
        ViewGroup layout = (ViewGroup) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.entity_state_as_bar_list_item_control, parent, false);
        layout.setId(id.value());

        ViewGroup origin = layout.findViewById(R.id.origin);
        origin.addView(this.origin.view(parent));

        return layout;
    }

    public void update(View view, ENTITY entity, int index) throws Exception {
        view = view.findViewById(id.value());
        // The wrapped control receives the whole layout and finds its own view beneath it by id.
        origin.update(view, entity, index);

        view.findViewById(R.id.icon).setBackgroundColor(color.apply(entity));
    }

    @Override
    public int leftMargin(Context context) throws Exception {
        return ScreenUtils.dpToPixels(context, 21);
    }

    @Override
    public int rightMargin(Context context) throws Exception {
        return 0;
    }
}
