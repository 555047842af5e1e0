/*
 * Shows the trip templates in a list, keeps the selected row when the fragment is recreated, and
 * passes a row click to the host activity. onCreateView creates the adapter and restores the saved
 * selection index. onResume reloads the list through updateList, which reads every template again
 * from TripTemplateProxy. A click checks and selects the row, then calls onItemSelected or
 * onTripTemplateSelected on the host. The options menu has a new-item action, which is hidden
 * inside AddActivityActivity or when the is_baliarne_custom resource flag is true.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.ui.activity.AddActivityActivity;

import java.util.List;

public class TripTemplateListFragment extends ListFragmentBase {
	/**
	 * Bundle key that holds the adapter's selected position across recreation.
	 */
	public static final String
		SELECTED_ID = "SelectedId";

	private TripTemplateAdapter listAdapter;
	/**
	 * Holds the list from the latest updateList call and is replaced on each reload.
	 */
	List<TripTemplateProxy> tripTemplates;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trip_template_list, container, false);
		
		listAdapter = new TripTemplateAdapter(getActivity());
		setListAdapter(listAdapter);
		
		// The selection is restored only when a position was saved; onSaveInstanceState writes the
		// key only if the adapter had a selection.
		if (savedInstanceState != null && savedInstanceState.containsKey(TripTemplateListFragment.SELECTED_ID))
			listAdapter.setSelected(savedInstanceState.getInt(TripTemplateListFragment.SELECTED_ID));
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up templates added or changed while another screen was
		// in front; passing null unchecks the checked row.
		updateList(null);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		// The list view's checked state and the adapter's selection are both set, so the highlight
		// and the saved selection agree.
		getListView().setItemChecked(position, true);
		listAdapter.setSelected(position);
		
		// A host other than these two activities gets no callback.
		if (getActivity() instanceof TripTemplateActivity)
			((TripTemplateActivity)getActivity()).onItemSelected(position, (TripTemplateProxy) listAdapter.getItem(position));
		else if (getActivity() instanceof AddActivityActivity)
			((AddActivityActivity)getActivity()).onTripTemplateSelected((TripTemplateProxy) listAdapter.getItem(position));
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		// A null here means nothing was chosen, so no key is written and onCreateView later leaves
		// the adapter unselected.
		Integer selected = listAdapter.getSelected();
		if(selected != null)
			outState.putInt(TripTemplateListFragment.SELECTED_ID, selected);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.trip_template_list_menu, menu);
	}
	
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
		boolean isCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_baliarne_custom);
		// The new action is hidden while a template is being picked for an activity, and also
		// whenever the custom boolean resource is true.
		if(getActivity() instanceof AddActivityActivity || isCustom)
	        menu.findItem(R.id.menu_new).setVisible(false);
		
	    super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.menu_new:
	        ((TripTemplateActivity)getActivity()).onNewItemSelected();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Reloads all templates, then checks the row whose first id matches tripTemplate, or with null
	 * unchecks the row that is checked now.
	 */
	public void updateList(TripTemplateProxy tripTemplate) {
		tripTemplates = TripTemplateProxy.getTripTemplates();
		listAdapter.setItems(tripTemplates == null ? null : tripTemplates);
		
		if (tripTemplate != null) 
			getListView().setItemChecked(findPositionForItem(tripTemplate), true);
		else
			getListView().setItemChecked(getListView().getCheckedItemPosition(), false);
	}

	/**
	 * Linear search by GetFirstId, where a null id on either side never matches; with ids [a, b,
	 * c], looking for b returns 1, and with no match it returns 0, so the first row gets checked.
	 */
	private int findPositionForItem(TripTemplateProxy tripTemplate) {
		int index = 0;
		for (TripTemplateProxy tt : listAdapter.getItems()) {
			if (tt.GetFirstId() != null && tripTemplate.GetFirstId() != null && tt.GetFirstId().equals(tripTemplate.GetFirstId()))
				return index;
			index++;
		}
		return 0;
	}
}
