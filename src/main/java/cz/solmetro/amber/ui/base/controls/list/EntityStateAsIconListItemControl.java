/*
 * Shows an entity's state as an icon next to another control. The public constructor turns the
 * icon and colour functions into an IconEntityStateListItemControl. view() inflates a layout and
 * puts that icon's view into the icon container and the wrapped control's view into the origin
 * container. update() passes the whole layout to both, so each finds its own view by id. The left
 * margin is fixed at dpToPixels of 44 and there is no right margin.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.ScreenUtils;

public final class EntityStateAsIconListItemControl<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {

    private final ListItemControl<ENTITY> origin;
    private final ListItemControl<ENTITY> icon;

    private final Value<Integer> id = new ControlId();

    public EntityStateAsIconListItemControl(final ListItemControl<ENTITY> origin, final Function<ENTITY, Drawable> icon, final Function<ENTITY, Integer> color) {
        this(origin, new IconEntityStateListItemControl<>(icon, color));
    }

    private EntityStateAsIconListItemControl(final ListItemControl<ENTITY> origin, final ListItemControl<ENTITY> icon) {
        this.origin = origin;
        this.icon = icon;
    }

    public View view(ViewGroup parent) throws Exception {
        ViewGroup layout = (ViewGroup) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.entity_state_as_icon_list_item_control, parent, false);
        layout.setId(id.value());

        ViewGroup icon = layout.findViewById(R.id.icon);
        icon.addView(this.icon.view(parent));

        ViewGroup origin = layout.findViewById(R.id.origin);
        origin.addView(this.origin.view(parent));

        return layout;
    }

    public void update(View view, ENTITY entity, int index) throws Exception {
        // Finds this layout within the given view or as the view itself, so the caller may pass an
        // ancestor; without a match, both updates below receive null.
        view = view.findViewById(id.value());

        origin.update(view, entity, index);
        icon.update(view, entity, index);
    }

    @Override
    public int leftMargin(Context context) throws Exception {
        return ScreenUtils.dpToPixels(context, 44);
    }

    @Override
    public int rightMargin(Context context) throws Exception {
        return 0;
    }
}
