/*
 * Makes a list item control clickable. view tags the origin's view with a private marker object;
 * update finds the child carrying that marker among the container's direct children, updates the
 * origin, and installs a single-click listener that runs the procedure for the entity. Cursor
 * entities are first moved to the row's position so the procedure reads that row.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.procedure.UncheckedProcedure;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.value.Cached;

public final class ResponsiveListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final ListItemControl<ENTITY> origin;
    private final UncheckedProcedure<ENTITY> procedure;
    private final Value<Object> tag;

    public ResponsiveListItemControl(ListItemControl<ENTITY> origin, Procedure<ENTITY> procedure, Value<FragmentActivity> activity) {
        // This form wraps the procedure in DefaultCheckedProcedure together with the activity
        // before passing it on.
        this(origin, new DefaultCheckedProcedure<>(procedure, activity));
    }

    public ResponsiveListItemControl(ListItemControl<ENTITY> origin, Procedure<ENTITY> procedure) {
        this.origin = origin;
        this.procedure = new UncheckedProcedure<>(procedure);
        // update matches the child by equals on this marker, and a plain Object equals only
        // itself, so the lookup succeeds only if tag.value() returns the same instance that view
        // attached.
        this.tag = new Cached<>(Object::new);
    }

    @Override
    public View view(ViewGroup container) throws Exception {
        View view = origin.view(container);
        view.setTag(R.id.responsive_list_item_control_tag_key, tag.value());
        return view;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        View controlView = findViewWithTag((ViewGroup) view, R.id.responsive_list_item_control_tag_key, tag.value());
        origin.update(view, entity, position);
        controlView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (entity instanceof Cursor) {
                    ((Cursor)entity).moveToPosition(position);
                }
                procedure.execute(entity);
            }
        });
    }

    private View findViewWithTag(ViewGroup view, int tagKey, Object tagValue) throws Exception {
        for (int i = 0; i < view.getChildCount(); ++i) {
            View childView = view.getChildAt(i);
            // Only direct children are searched; if none carries the marker, an exception is
            // thrown.
            if (tagValue.equals(childView.getTag(tagKey))) {
                return childView;
            }
        }
        throw new Exception("Cannot find view");
    }
}
