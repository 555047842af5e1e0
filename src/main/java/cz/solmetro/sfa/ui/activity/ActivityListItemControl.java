/*
 * Binds one ActivitySfaListData row into the activity_list_item layout for a list adapter: view
 * inflates an empty row and update fills it each time a row is bound. Which text goes into the
 * contact, last-visit and description slots depends on the layout type, which the constructor
 * reads once from the app's SFA config. The formatters are created once per control and reused for
 * every row. The parent fragment is kept only when it implements IActivityPopUpActions; otherwise
 * it stays null.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.ui.formatters.ActivityContactFormatter;
import cz.solmetro.sfa.ui.formatters.ActivityDescriptionFormatter;
import cz.solmetro.sfa.ui.formatters.ActivityNameFormatter;
import cz.solmetro.sfa.ui.formatters.ActivityTimeFormatter;
import cz.solmetro.sfa.ui.formatters.LastVisitDateFormatter;
import cz.solmetro.sfa.ui.formatters.NullableNumberFormatter;

public final class ActivityListItemControl implements ListItemControl<ActivitySfaListData> {

    //inflater
    private final LayoutInflater inflater;
    private ActivityNameFormatter _nameFormatter;
    private final ActivityDescriptionFormatter _descriptionFormatter;
    private final ActivityContactFormatter _contactFormatter;
    private final LastVisitDateFormatter _lastVisitDateFormatter;
    private final NullableNumberFormatter<Long> _daysFromLastVisitFormatter;
    private final ActivityTimeFormatter _activityTimeFormatter;
    
    /**
     * Read once in the constructor, so a config change made after this control exists does not
     * affect rows it binds.
     */
    private final ActivityListItemLayout _layoutType;

    private ActivitySfaListData _item;
    private ActivityListAdapter.IActivityPopUpActions _parentFragment;
    private int _position = -1;

    public ActivityListItemControl(LayoutInflater inflater, Fragment parentFragment) {
        this.inflater = inflater;

        // instanceof is false for a null fragment, so a null argument also leaves the popup
        // callback null.
        if (parentFragment instanceof  ActivityListAdapter.IActivityPopUpActions) {
            _parentFragment = (ActivityListAdapter.IActivityPopUpActions)parentFragment;
        } else {
            _parentFragment = null;
        }
        _nameFormatter = new ActivityNameFormatter();
        _descriptionFormatter = new ActivityDescriptionFormatter();
        _contactFormatter = new ActivityContactFormatter();
        _lastVisitDateFormatter = new LastVisitDateFormatter();
        // Formats the Long day count from getDaysFromLastVisit, which may be null.
        _daysFromLastVisitFormatter = new NullableNumberFormatter<>(NullableNumberFormatter.SpareValue.NULL_ONLY);
        _activityTimeFormatter = new ActivityTimeFormatter();
        
        // getInstance is cast to SfaApp to reach the SFA-specific config.
        _layoutType = ((SfaApp)SfaApp.getInstance()).getSfaConfig().getActivityListItemLayout();
    }

    @Override
    public View view(ViewGroup parent) {
        // attachToRoot is false, so the inflated row is returned detached and the list adds it to
        // the parent.
        return inflater.inflate(R.layout.activity_list_item, parent, false);
    }

    @Override
    public void update(View target, ActivitySfaListData item, int position) {

        UserDayInfoProxy.getTodayInfo();
        ActivitySfa activity = item.getActivity();
        // name
        if (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant)){
            ((TextView) target.findViewById(R.id.list_item_name)).setText(_nameFormatter.format(SfaApp.getContext(), item) + " (" + item.tenant.getName() + ")");
        } else {
            ((TextView) target.findViewById(R.id.list_item_name)).setText(_nameFormatter.format(SfaApp.getContext(), item));
        }
        // address
        ((TextView) target.findViewById(R.id.list_item_address)).setText(_descriptionFormatter.format(SfaApp.getContext(), item));
        
        //contact        
        if (ActivityListItemLayout.ICONS_ACTIVITY_SCENARIO_ACTIVITY_TIME.equals(_layoutType)) {
            // The scenario definition name takes precedence, and the activity type name is used
            // only when the activity has no scenario definition.
            String activityTypeName  = item.getActivity().getScenarioDefinition() != null ? item.getActivity().getScenarioDefinition().getName() : item.getActivity().getType().getName();
            ((TextView) target.findViewById(R.id.list_item_contact)).setText(activityTypeName);
        } else {
            ((TextView) target.findViewById(R.id.list_item_contact)).setText(_contactFormatter.format(SfaApp.getContext(), item));
        }

        //customer details
        if (item.customerId != null) {

            ((TextView) target.findViewById(R.id.lblSegment)).setText(item.customerSegmentName);
            ((TextView) target.findViewById(R.id.lblType)).setText(item.customerTypeName);

            // Only this layout shows the last visit date, a separator and the days since the last
            // visit. Both values turn red when the visit frequency is over and otherwise use the
            // selector colour.
            if (ActivityListItemLayout.NO_ICONS_LAST_VISIT.equals(_layoutType)) {
                ((TextView) target.findViewById(R.id.list_item_last_visit_date)).setText(_lastVisitDateFormatter.format(SfaApp.getContext(), item.customerLastVisitDate));               
                ((TextView) target.findViewById(R.id.list_item_last_visit_separator)).setText(SfaApp.getContext().getString(R.string.customer_list_value_separator));
                ((TextView) target.findViewById(R.id.list_item_days_from_last_visit)).setText(_daysFromLastVisitFormatter.format(SfaApp.getContext(), item.getDaysFromLastVisit()));

                // A single colour list is applied to both the date and the day-count views so they
                // always match.
                final ColorStateList tc;
                if (item.isFrequencyOver()) {
                    tc = ColorStateList.valueOf(Color.RED);
                } else {
                    tc = SfaApp.getContext().getResources().getColorStateList(R.drawable.text_color_selector);
                }
                ((TextView) target.findViewById(R.id.list_item_last_visit_date)).setTextColor(tc);
                ((TextView) target.findViewById(R.id.list_item_days_from_last_visit)).setTextColor(tc);
            } else if (ActivityListItemLayout.ICONS_ORG_UNIT.equals(_layoutType)) {
                ((TextView) target.findViewById(R.id.list_item_last_visit_date)).setText("");
                ((TextView) target.findViewById(R.id.list_item_last_visit_separator)).setText("");
                ((TextView) target.findViewById(R.id.list_item_days_from_last_visit)).setText(item.getActivity() != null && item.getActivity().getArea() != null ?
                item.getActivity().getArea().getName() :"");
            } else {
                ((TextView) target.findViewById(R.id.list_item_last_visit_date)).setText("");
                ((TextView) target.findViewById(R.id.list_item_last_visit_separator)).setText("");
                ((TextView) target.findViewById(R.id.list_item_days_from_last_visit)).setText(_activityTimeFormatter.format(SfaApp.getContext(), activity));
            }
        } else {

            ((TextView) target.findViewById(R.id.lblSegment)).setText("");
            ((TextView) target.findViewById(R.id.lblType)).setText("");
            ((TextView) target.findViewById(R.id.list_item_last_visit_date)).setText("");
            ((TextView) target.findViewById(R.id.list_item_last_visit_separator)).setText("");
            // Even without a customer, the org-unit layout still shows the activity's area name in
            // the day-count slot. Other layouts blank that slot.
            if (ActivityListItemLayout.ICONS_ORG_UNIT.equals(_layoutType)) {
                ((TextView) target.findViewById(R.id.list_item_days_from_last_visit)).setText(item.getActivity() != null && item.getActivity().getArea() != null ?
                item.getActivity().getArea().getName() :"");
            } else {
                ((TextView) target.findViewById(R.id.list_item_days_from_last_visit)).setText("");
            }
            // The colour is reset here because a recycled row may still carry red from an item
            // whose frequency was over.
            final ColorStateList tc = SfaApp.getContext().getResources().getColorStateList(R.drawable.text_color_selector);
            ((TextView) target.findViewById(R.id.list_item_last_visit_date)).setTextColor(tc);
            ((TextView) target.findViewById(R.id.list_item_days_from_last_visit)).setTextColor(tc);
        }
        
        // Holds a colour resource id, not a colour. It is resolved with getColor below, and any
        // state not listed in the switch keeps blue.
        int textColor = R.color.blue01;        
        switch (item.state) {
            case STARTED:
                textColor = R.color.orange01;
                break;
            case REALIZED:
                // getIsEfficient is a Boolean. Only an explicit false gives teal, and both null
                // and true give green.
                if (item.getActivity().getIsEfficient() != null && !item.getActivity().getIsEfficient())
                    textColor = R.color.sfa_teal;
                else 
                    textColor = R.color.sfa_green;
                break;
            case CANCELLED: textColor = R.color.sfa_gray; break;
            default:
                break;
        }
        // The state colour is used only for this description text. It appears only in the
        // activity-note layout when the activity's description is not empty.
        if (ActivityListItemLayout.ICONS_ACTIVITY_TIME_ACTIVITY_NOTE.equals(_layoutType) && !activity.getDescription().isEmpty()) {
            target.findViewById(R.id.list_item_description_panel).setVisibility(View.VISIBLE);
            ((TextView) target.findViewById(R.id.list_item_description)).setText(activity.getDescription());
            ((TextView) target.findViewById(R.id.list_item_description)).setTextColor(target.getResources().getColor(textColor));
        } else {
            // GONE rather than INVISIBLE, so the panel takes no space in rows without a note.
            target.findViewById(R.id.list_item_description_panel).setVisibility(View.GONE);
        }
    }

}
