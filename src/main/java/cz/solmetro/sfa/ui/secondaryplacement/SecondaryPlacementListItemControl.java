/*
 * Builds the list row for a placement tuple by nesting controls: a title with a questionnaire
 * indicator and two info rows, wrapped with a state icon and a state colour. The first row shows
 * the category and size names and the location; the second shows the origin label and the validity
 * range. The icon depends on the origin, and the colour depends on the instance's check result or,
 * when there is no instance, on whether a check applies under the given activity.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.list.ActionBarPreparedListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.text.ResourceString;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;
import cz.solmetro.sfa.entities.SecondaryPlacementTuple;
import cz.solmetro.sfa.ui.controls.list.LabeledQuestionnaireIndicatorListItemControl;

public class SecondaryPlacementListItemControl
        extends ActionBarPreparedListItemControlWrap<SecondaryPlacementTuple> {
    public SecondaryPlacementListItemControl(Value<Activity> context, ActivitySfa activitySfa) {
        super(new EntityStateListItemControl<>(
                new LabeledQuestionnaireIndicatorListItemControl<>(
                        context::value, sp -> sp.getSecondaryPlacement().getName(),
                        new InfoRowListItemControl<>(
                                sp -> (sp.getSecondaryPlacement().getCategory() == null ? "" : sp.getSecondaryPlacement().getCategory().getName()) + " " +
                                        (sp.getSecondaryPlacement().getSize() != null ? sp.getSecondaryPlacement().getSize().getName() : ""),
                                new EmptyIfNull<>(sp -> sp.getSecondaryPlacement().getLocation(),
                                        sp -> sp.getSecondaryPlacement().getLocation().getName())),
                        new InfoRowListItemControl<>(
                                new ResourceString<>(context::value, sp -> sp.getSecondaryPlacement().getOrigin().getResourceId()),
                                new SfaDateRangeString<>(context::value, sp -> sp.getSecondaryPlacement().getValidFrom(), sp -> sp.getSecondaryPlacement().getValidTo())
                        )
                ),
                sp -> ContextCompat.getDrawable(context.value(),
                        sp.getSecondaryPlacement().getOrigin() == SecondaryPlacementOrigin.INDIVIDUAL ? R.drawable.ic_wooden_pallet_box : R.drawable.ic_cabinet_warning),
                sp -> {
                    SecondaryPlacementInstance instance = sp.getSecondaryPlacementInstance();
                    // An existing instance decides alone: green when isCheckedAndValid is Boolean
                    // true, orange when it is false or null; the null test avoids unboxing a null
                    // Boolean.
                    if(instance != null)
                        return ContextCompat.getColor(context.value(),
                            instance.isCheckedAndValid() != null && instance.isCheckedAndValid()? R.color.green02 : R.color.orange01);

                    // Without an instance, a checkable tuple under an activity is red when the
                    // check is mandatory and the placement is valid for that activity, and blue
                    // otherwise, so a mandatory placement that is not valid is blue. With no
                    // activity, as in the customer list, or with no possible check, the row is
                    // teal.
                    if (sp.canBeCheck() && activitySfa != null) {
                        return ContextCompat.getColor(context.value(),
                                sp.getSecondaryPlacement().getIsCheckMandatory() && sp.getSecondaryPlacement().isValid(activitySfa) ? R.color.red01 : R.color.blue01);
                    }

                    return ContextCompat.getColor(context.value(), R.color.teal01);
                }));
    }
}
