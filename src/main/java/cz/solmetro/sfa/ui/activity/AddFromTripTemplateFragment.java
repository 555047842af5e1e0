/*
 * Shows a trip template's items as a multi-choice list and turns the checked items into planned
 * visit activities for one user day. onActivityCreated reads the day-info id and the starting
 * position from the arguments and creates the adapter, so setTripTemplate must only be called
 * after it. setTripTemplate fills the list and checks every item, and
 * addSelectedCustomersFromTripTemplate saves one ActivitySfa per selected item at consecutive
 * positions. _position advances with each saved activity, so a later call continues after the last
 * one.
 */
package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.ui.triptemplate.TripTemplateItemListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddFromTripTemplateFragment extends ListFragmentBase
{
    public static final String EXTRAS_DAY_INFO_DATE = "cz.solmetro.sfa.ui.activity.AddFromTripTemplateFragment.dayInfo";
    public static final String EXTRAS_POSITION = "cz.solmetro.sfa.ui.activity.AddFromTripTemplateFragment.position";

    private UUID _dayInfoId;
    private TripTemplateProxy _tripTemplate;
    private TripTemplateItemListAdapter _adapter;
    private int _position;


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Stays null when the argument is missing; getArguments() itself must be non-null here.
        if (getArguments().getSerializable(EXTRAS_DAY_INFO_DATE) != null)
            _dayInfoId = (UUID) getArguments().getSerializable(EXTRAS_DAY_INFO_DATE);
        _position = getArguments().getInt(EXTRAS_POSITION, 0);

        _adapter = new TripTemplateItemListAdapter(getActivity(), true);
        setListAdapter(_adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position)
    {
        super.onListItemClick(l, v, position);

        // The adapter keeps its own selection, which addSelectedCustomersFromTripTemplate later
        // reads through getSelectedIds.
        _adapter.onItemClicked(position);
    }

    public void setTripTemplate(TripTemplateProxy tripTemplate)
    {
        _tripTemplate = tripTemplate;
        _adapter.setItems(tripTemplate.getItems());
        // select all template items by default
        for (int i = 0; i < getListAdapter().getCount(); i++)
        {
            // Both the adapter's selection and the list view's check mark are set, because they
            // are tracked separately.
            _adapter.onItemClicked(i);
            getListView().setItemChecked(i, true);
        }
        _adapter.notifyDataSetChanged();
    }

    public void addSelectedCustomersFromTripTemplate()
    {
        List<TripTemplateItem> selectedTemplateItems = new ArrayList();

        // getSelectedIds yields adapter positions, so each is mapped back to its template item.
        for (int selectedIndex : _adapter.getSelectedIds())
        {
            selectedTemplateItems.add(_adapter.getItem(selectedIndex));
        }

        // With nothing selected, nothing is saved and _position is unchanged.
        if (selectedTemplateItems.size() == 0)
            return;

        ActivityType visitActivityType = ActivityType.getVisitType();
        ActivityType acquisitionVisitActivityType = ActivityType.getAcquisitionVisitType();
        for (TripTemplateItem selectedTemplateltem : selectedTemplateItems)
        {
            // A scenario that is not ACTIVE is dropped, so the activity gets no scenario.
            Scenario tripTemplateItemScenario = selectedTemplateltem.getActivityAssigningScenario() != null && selectedTemplateltem.getActivityAssigningScenario().getState() == ScenarioState.ACTIVE ? selectedTemplateltem.getActivityAssigningScenario() : null;
            // Customers in UNDECIDED state get the acquisition visit type; all others get the
            // plain visit type.
            ActivityType newActivityType = selectedTemplateltem.getCustomer().getState() == CustomerState.UNDECIDED ? acquisitionVisitActivityType : visitActivityType;
            // Positions are assigned in selection order: starting at 3 with two items gives
            // positions 3 and 4 and leaves _position at 5.
            ActivitySfa newActivitySfa = new ActivitySfa(getDao(UserDayInfo.class).load(_dayInfoId), newActivityType, selectedTemplateltem.getCustomer(), _position++, tripTemplateItemScenario);
            newActivitySfa.setScenarioDefinition(tripTemplateItemScenario);
            newActivitySfa.setPlannedByTripTemplateId(selectedTemplateltem.getTripTemplateId());
            SfaApp.getInstance().getDao(ActivitySfa.class).save(newActivitySfa);
        }
    }
}
