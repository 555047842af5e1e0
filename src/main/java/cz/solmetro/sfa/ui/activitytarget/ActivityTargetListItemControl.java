/*
 * Builds the list row for one activity business target by nesting controls. A state wrapper
 * encloses a labeled questionnaire indicator control whose title is the target's name. Under the
 * title are three text lines: the target type with an optional deadline, the target value, and the
 * comment. The icon is fixed, and its color depends on whether the deadline has passed. The
 * Activity is read through activityValue each time a value is computed, so resources and colors
 * come from whatever Activity it returns at that moment.
 */
package cz.solmetro.sfa.ui.activitytarget;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.ui.controls.list.LabeledQuestionnaireIndicatorListItemControl;

public class ActivityTargetListItemControl extends ListItemControlWrap<ActivityBusinessTarget> {
    public ActivityTargetListItemControl(Value<Activity> activityValue, ActivitySfa activitySfa) {
        // Example first line: the type name followed by ", to " and the formatted requested date,
        // with the suffix left out when there is no requested date. The icon color is orange only
        // when the requested date is set and before(today) is true; with today, a future date or
        // no date it is blue.
        super(new EntityStateListItemControl<ActivityBusinessTarget>(
                new LabeledQuestionnaireIndicatorListItemControl<ActivityBusinessTarget>(
                        activityValue::value,
                        target -> target.getName(),
                        new ListItemControl[]{
                        new InfoTextListItemControl<ActivityBusinessTarget>(
                                businessTarget ->
                                        businessTarget.getBusinessTarget().getTargetType().getName(activityValue.value())
                                                + (businessTarget.getBusinessTarget().getRequestedDate() != null
                                                   ? ", " + activityValue.value().getResources().getString(R.string.to) + " " + businessTarget.getBusinessTarget().getRequestedDate().toStringFormatted()
                                                   : "")),
                        new InfoTextListItemControl<ActivityBusinessTarget>(
                                businessTarget -> activityValue.value().getResources().getString(R.string.bussines_target_value_label) + businessTarget.getTargetValue()),
                        new InfoTextListItemControl<ActivityBusinessTarget>(
                                businessTarget -> businessTarget.getComment())}),
                        businessTarget -> ContextCompat.getDrawable(activityValue.value(), R.drawable.ic_target),
                        businessTarget -> ContextCompat.getColor(activityValue.value(), (businessTarget.getBusinessTarget().getRequestedDate() != null && businessTarget.getBusinessTarget().getRequestedDate().before(SfaDate.getToday())) ? R.color.orange01 : R.color.blue01))
        );
    }
}
