/*
 * Builds a tappable action entry for a list item: an icon and a resource text, both coloured from
 * one colour resource. ActionButtonListItemControl renders it, and ResponsiveListItemControl makes
 * it respond by running the action wrapped in DefaultCheckedProcedure. The state function is
 * passed through to the button for each entity.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.EnhancedIcon;

public final class ListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {
    public ListItemAction(final Value<FragmentActivity> activity
            , final Value<Drawable> icon
            , @StringRes final int textRes
            , @ColorRes final int colorRes
            , final Function<ENTITY, ControlState> state
            , final Procedure<ENTITY> action) {
        this(new EnhancedIcon<>(e -> {
                    // mutate() gives this drawable its own state, so tinting it does not change
                    // other drawables loaded from the same resource.
                    Drawable drawable = icon.value().mutate();
                    drawable.setTintList(activity.value().getResources().getColorStateList(colorRes));

                    return drawable;
                }
                , e -> ContextCompat.getColor(activity.value(), R.color.gray03)
                , 6)
            , new ResourceText(activity::value, textRes)
            , control -> control.setTextColor(activity.value().getResources().getColorStateList(colorRes))
            , state
            , new DefaultCheckedProcedure<>(action, activity));
    }

    private ListItemAction(final Function<ENTITY, Drawable> icon
        , final Text text
        , final Procedure<TextView> textColor
        , final Function<ENTITY, ControlState> state
        , final Procedure<ENTITY> action) {
        super(new ResponsiveListItemControl<>(new ActionButtonListItemControl<>(icon, text, textColor, state)
            , action));
    }
}
