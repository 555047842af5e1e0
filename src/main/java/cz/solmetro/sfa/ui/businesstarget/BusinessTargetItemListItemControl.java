/*
 * Builds the list row for one BusinessTargetListData by nesting generic list controls. The row has
 * a main line with the name, three info lines and a target icon. The info lines are the type with
 * an optional "to" date, the value label with the value, and the comment. A state colour is
 * applied around the whole row.
 */
package cz.solmetro.sfa.ui.businesstarget;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.BusinessTargetListData;

public class BusinessTargetItemListItemControl extends ListItemControlWrap<BusinessTargetListData> {

    public BusinessTargetItemListItemControl(Context context) {

        // The main row's second text is always empty; the colour is orange01 only when a requested
        // date exists and falls before today, otherwise blue01, so a target without a date is
        // never orange.
        super(new EntityStateListItemControl<>(
                new DetailsListItemControl<>(
                        new MainRowListItemControl<>(BusinessTargetListData::getName, e -> ""),
                        new InfoTextListItemControl<>(e ->
                                e.getTargetTypeName() + (e.getRequestedDate() != null ? ", " + context.getResources().getString(R.string.to) + " " + e.getRequestedDate().toStringFormatted() : "")),
                        new InfoTextListItemControl<>(e -> context.getResources().getString(R.string.bussines_target_value_label) + e.getTargetValue()),
                        new InfoTextListItemControl<>(BusinessTargetListData::getComment)),
                e -> ContextCompat.getDrawable(context, R.drawable.ic_target),
                e -> ContextCompat.getColor(context, e.getRequestedDate() != null && e.getRequestedDate().before(SfaDate.getToday()) ? R.color.orange01 : R.color.blue01)));
    }
}
