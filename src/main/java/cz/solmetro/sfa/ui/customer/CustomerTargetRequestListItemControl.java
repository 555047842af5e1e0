/*
 * Builds the row for one ITargetRequest by nesting list-item controls: a main row with the name,
 * then three info lines (category name with requested date, target value, comment), all framed by
 * an entity-state control that adds an icon from the target task type and a colour from the
 * request.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.sfa.entities.ITargetRequest;
import cz.solmetro.sfa.ui.formatters.SfaDateFormatter;

public class CustomerTargetRequestListItemControl extends ListItemControlWrap<ITargetRequest>
{
    public CustomerTargetRequestListItemControl(Context context)
    {
        super(
                new EntityStateListItemControl<>(
                        new DetailsListItemControl<>(
                                new MainRowListItemControl<>(
                                        ITargetRequest::getName,
                                        request -> ""
                                ),
                                new InfoTextListItemControl<>(
                                        request -> new StringBuilder()
                                                .append(
                                                        request.getCategoryType() != null
                                                        ? request.getCategoryType().getName(context) : ""
                                                )
                                                .append(" ")
                                                .append(
                                                        new SfaDateFormatter("").format(context, request.getRequestedDate())
                                                )
                                                .toString()
                                )
                                ,
                                new InfoTextListItemControl<>(ITargetRequest::getTargetValue),
                                new InfoTextListItemControl<>(ITargetRequest::getComment)
                        ),
                        request -> ContextCompat.getDrawable(context, request.getTargetTaskType().getIconResId()),
                        request -> Color.parseColor(request.getColor().isEmpty() ? "#aaaaaa" : request.getColor())
                )
        );
    }
}
