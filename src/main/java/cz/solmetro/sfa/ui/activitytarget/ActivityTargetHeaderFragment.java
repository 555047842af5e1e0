/*
 * Fills the header panel of the business-target detail with read-only fields of the target, taken
 * from the nearest IBusinessTargetProvider parent once the host activity is created.
 */
package cz.solmetro.sfa.ui.activitytarget;

import android.os.Bundle;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.ui.listeners.IBusinessTargetProvider;

public class ActivityTargetHeaderFragment extends FragmentBase {

    @IView
    private TextView lblName;

    @IView
    private TextView lblType;

    @IView
    private TextView lblTargetValue;

    @IView
    private TextView lblRequestedDate;

    @IView
    private TextView lblValidFrom;

    @IView
    private TextView lblValidTo;

    @IView
    private TextView lblIsOneTime;

    @IView
    private TextView lblComment;

    public static ActivityTargetHeaderFragment newInstance()
    {
        return new ActivityTargetHeaderFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The target is fetched once here and used for every label. The nearest provider is
        // ActivityTargetDetailFragment, which passes the request up to the activity's DAO load.
        BusinessTarget businessTarget = getBusinessTargetFromParent();

        lblName.setText(businessTarget.getName());
        // The target type supplies a string resource id, which is resolved to localized text.
        lblType.setText(getString(businessTarget.getTargetType().getResourceId()));
        lblTargetValue.setText(businessTarget.getTargetValue());
        // Each of the three dates is optional: a null date shows an empty string instead of a
        // formatted value.
        lblRequestedDate.setText(businessTarget.getRequestedDate() != null ? businessTarget.getRequestedDate().toStringFormatted() : "");
        lblValidFrom.setText(businessTarget.getValidFrom() != null ? businessTarget.getValidFrom().toStringFormatted() : "");
        lblValidTo.setText(businessTarget.getValidTo() != null ? businessTarget.getValidTo().toStringFormatted() : "");
        // Shows yes only for ONE_TIME and no for every other recurrence mode.
        lblIsOneTime.setText(
                getString(businessTarget.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME) ? R.string.yes : R.string.no));
        lblComment.setText(businessTarget.getComment());
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_target_header_fragment;
    }

    private BusinessTarget getBusinessTargetFromParent()
    {
        return getParent(IBusinessTargetProvider.class, true).getBusinessTarget();
    }
}
