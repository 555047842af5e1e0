/*
 * Draws one list row whose background image is tinted and dimmed per entity. view inflates the row
 * layout, gives its root a generated id and sets the fixed caption once. update later finds that
 * root again by the id, evaluates color and state for the bound entity and applies both to the
 * background image, so update needs a row that view produced.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.sfa.R;

public class BusinessCaseActionListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    /**
     * update finds the root through this id, so it only works on rows inflated by this same
     * instance's view.
     */
    private final Value<Integer> controlId = new ControlId();

    private final Text text;
    private final Function<ENTITY, Integer> color;
    private final Function<ENTITY, Boolean> state;

    public BusinessCaseActionListItemControl(
            final Text text,
            final Function<ENTITY, Integer> color,
            final Function<ENTITY, Boolean> state) {
        this.text = text;
        this.color = color;
        this.state = state;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {

        final View result = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.business_case_action_list_item_control, parent, false);
        result.setId(this.controlId.value());

        final TextView textView = result.findViewById(R.id.text);
        textView.setText(this.text.asString());

        return result;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {

        View details = view.findViewById(this.controlId.value());
        ((ImageView)details.findViewById(R.id.background)).setImageTintList(
                ColorStateList.valueOf(this.color.apply(entity)));

        // state must not yield null, because the Boolean is unboxed here; true keeps the image
        // fully opaque at alpha 255, false drops it to 50 of 255.
        Boolean isActive = this.state.apply(entity);
        ((ImageView)details.findViewById(R.id.background)).setImageAlpha(isActive ? 255 : 25 * 2);
    }
}
