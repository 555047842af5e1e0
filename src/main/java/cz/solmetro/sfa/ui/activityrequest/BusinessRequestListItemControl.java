/*
 * Builds the list row for one business request: a main row with the name and formatted deadline,
 * one info row with resolution and category, another with description and creator, all wrapped in
 * a state control that adds a clipboard icon and a state color.
 */
package cz.solmetro.sfa.ui.activityrequest;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.base.BusinessRequestBase;

public class BusinessRequestListItemControl extends ListItemControlWrap<BusinessRequest> {
    public BusinessRequestListItemControl(Context context) {
        // Each EmptyIfNull pairs a getter with a lambda that builds text from that getter's value,
        // and several of those lambdas dereference the value directly.
        super(
            new EntityStateListItemControl<BusinessRequest>(
                new DetailsListItemControl<BusinessRequest>(
                    new MainRowListItemControl<BusinessRequest>(BusinessRequestBase::getName,
                        new EmptyIfNull<>(
                            BusinessRequestBase::getDeadlineDate,
                            r -> r.getDeadlineDate().toStringFormatted())),
                    new InfoRowListItemControl<BusinessRequest>(
                        new EmptyIfNull<>(BusinessRequestBase::getResolutionInfo,
                            r -> r.getResolutionInfo().getName()),
                        new EmptyIfNull<>(BusinessRequestBase::getCategory,
                            r -> r.getCategory().getName())),
                    new InfoRowListItemControl<BusinessRequest>(
                        new EmptyIfNull<>(BusinessRequestBase::getDescription,
                            BusinessRequestBase::getDescription),
                        new EmptyIfNull<>(BusinessRequestBase::getCreatedBy,
                            r -> r.getCreatedBy().getFullName()))),
                (column) -> ContextCompat.getDrawable(context, R.drawable.ic_clipboard_check_edit),
                (entity) -> {
                    // A resolution's own color string takes precedence over the state color;
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so a request with a resolution never falls back to the state color.
                    if (entity.getResolutionInfo() != null) {
                        return Color.parseColor(entity.getResolutionInfo().getColor());
                    }

                    return ContextCompat.getColor(context, entity.getState().getColorId());
                }));
    }
}
