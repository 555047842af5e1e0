/*
 * Shows one string per entity in a TextView inflated from a layout resource the caller chooses.
 * view inflates the layout and sets an id on it; update finds the view by that id and sets the
 * text returned for the entity.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

public final class TextListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final Value<Integer> id = new ControlId();
    private final Function<ENTITY, String> text;
    private final Value<Integer> layoutResId;

    public TextListItemControl(Function<ENTITY, String> text, Value<Integer> layoutResId) {
        this.text = text;
        this.layoutResId = layoutResId;
    }

    @Override
    public View view(ViewGroup container) throws Exception {
        final View view = LayoutInflater.from(container.getContext()).inflate(this.layoutResId.value(), container, false);
        view.setId(this.id.value());
        return view;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        // The assignment requires the layout's root to be a TextView; any other root type fails
        // here with a ClassCastException.
        final TextView text = view.findViewById(this.id.value());
        text.setText(this.text.apply(entity));
    }
}
