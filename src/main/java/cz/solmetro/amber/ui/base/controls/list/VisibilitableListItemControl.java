/*
 * Shows or hides a list item control per entity. view tags the origin's view with a marker object;
 * update finds the marked child, lets a ControlState.EnabledHidden built from visibleSource update
 * it, and updates the origin only while that child is not GONE.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.value.Cached;

public class VisibilitableListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final ListItemControl<ENTITY> origin;
    private final Value<Object> tag;
    private final Function<ENTITY, ControlState> state;

    public VisibilitableListItemControl(ListItemControl<ENTITY> origin, Function<ENTITY, Boolean> visibleSource) {
        this.origin = origin;
        this.state = new ControlState.EnabledHidden<>(visibleSource);
        this.tag = new Cached<>(Object::new);
    }

    @Override
    public View view(ViewGroup container) throws Exception {
        View view = this.origin.view(container);
        view.setTag(R.id.visibilitable_list_item_control_tag_key, this.tag.value());
        return view;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        View v = findViewWithTag((ViewGroup) view, R.id.visibilitable_list_item_control_tag_key, tag.value());
        this.state.apply(entity).update(v);
        // Skipping gone children spares the origin from binding data to a view that takes no
        // space; a child that is INVISIBLE is still updated.
        if (v.getVisibility() != View.GONE) {
            this.origin.update(view, entity, position);
        }
    }

    /**
     * Searches direct children only, matching the marker by equals; if none matches, an exception
     * is thrown.
     */
    private View findViewWithTag(ViewGroup view, int tagKey, Object tagValue) throws Exception {
        for (int i = 0; i < view.getChildCount(); ++i) {
            View childView = view.getChildAt(i);
            if (tagValue.equals(childView.getTag(tagKey))) {
                return childView;
            }
        }
        throw new Exception("Cannot find view");
    }
}
