/*
 * Inline filter panel for business targets. A type spinner, a name box and a requested-date picker
 * each write into one shared BusinessTargetFilter, then pass the whole filter to the host activity
 * when it implements IMasterContainer. setFilter stores a filter given from outside and copies its
 * values back into the widgets. While it does so, preventFiltering is raised so those changes are
 * not sent back as a new filter request. Because the filter may arrive before or after the view
 * exists, both onCreateView and updateControls check which side is ready first.
 */
package cz.solmetro.sfa.ui.businesstarget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessTargetType;
import cz.solmetro.sfa.filters.BusinessTargetFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;

import java.util.ArrayList;
import java.util.List;

public class BusinessTargetFilterFragment extends FragmentBase implements IFilterFragment {
	private Spinner spType;
	private EditText txtName;
	private SfaDateTimePicker dpRequestedDateTo;
	private BusinessTargetFilter _filter;
	private SimpleObjectAdapter<BusinessTargetType> _targetTypeAdapter;
	/**
	 * True only while updateControls writes filter values into the widgets; every listener and
	 * onFilterChanged return early while it is set, so restoring the widgets never starts a new
	 * query.
	 */
	private boolean preventFiltering;



	/**
	 * Factory that registers targetFragment as this fragment's target, with request code 0.
	 */
	public static BusinessTargetFilterFragment newInstance(Fragment targetFragment) {
		BusinessTargetFilterFragment fragment = new BusinessTargetFilterFragment();
		fragment.setTargetFragment(targetFragment, 0);
		return fragment;
	}


	public BusinessTargetFilterFragment() {
		// Keeps the instance, and with it _filter and the type adapter, across configuration
		// changes instead of recreating it.
		setRetainInstance(true);
	}
	
	/**
	 * Returns null until setFilter has been called.
	 */
	public BusinessTargetFilter getFilter() {
		return _filter;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.business_target_filter_inline_fragment, container, false);
		spType = (Spinner) view.findViewById(R.id.spType);
		txtName = (EditText) view.findViewById(R.id.txtName);
		dpRequestedDateTo = (SfaDateTimePicker) view.findViewById(R.id.dpTo);
		// The adapter must exist before updateControls runs, because updateControls looks up
		// spinner positions in _targetTypeAdapter.
		loadTypes();
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (preventFiltering) {
					return;
				}
				// The first spinner entry is null, so picking it sets type to null; an unchanged
				// value returns early, which avoids a second request when the spinner reports a
				// selection it already had.
				BusinessTargetType state = (spType.getSelectedItem() == null) ? null : ((BusinessTargetType) spType.getSelectedItem());
				if (EqualUtils.areEqual(_filter.type, state)) {
					return;
				}
				_filter.type = state;
				onFilterChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		dpRequestedDateTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
			@Override
			public void onDateChanged(View view, SfaDate newDate) {
				if (preventFiltering) {
					return;
				}
				// Unlike the type spinner, every date change is applied without an equality check;
				// time changes are ignored entirely.
				_filter.requestedDate = newDate;
				onFilterChanged();
			}

			@Override
			public void onTimeChanged(View view, SfaTime newTime) {

			}

		});
		txtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (preventFiltering) {
					return;
				}
				String name = txtName.getText().toString();
				// An empty box is stored as null rather than an empty string, so clearing the text
				// puts name back to the value it had before any text was entered.
				_filter.name = name.isEmpty() ? null : name;
				onFilterChanged();
			}
		});
		if (_filter != null) {
			// update state only if there is some state
			updateControls();
		}
		return view;
	}
				
	/**
	 * Requires a non-null _filter; a null txtName means onCreateView has not run yet, and
	 * onCreateView will do this copy itself once the widgets exist.
	 */
	private void updateControls() {
		if (txtName == null) {
			// still not created view
			return;
		}
		preventFiltering = true;
		if (_filter.type != null) {
			// A null type selects position 0, the all entry that loadTypes inserts at the front.
			spType.setSelection(_targetTypeAdapter.getPosition(_filter.type));
		} else {
			spType.setSelection(0);
		}
		dpRequestedDateTo.setSelectedDate(_filter.requestedDate);
		txtName.setText(_filter.name);
		// Cleared only after all three widgets are set, so callbacks that run while the widgets
		// are being updated are ignored.
		preventFiltering = false;
	}

	/**
	 * The list is null at index 0 followed by four types, so positions run 0 all, 1 DISTRIBUTION,
	 * 2 MERCHANDISING, 3 SALES, 4 OTHER.
	 */
	private void loadTypes() {
		List<BusinessTargetType> list = new ArrayList<BusinessTargetType>();
		list.add(BusinessTargetType.DISTRIBUTION);
		list.add(BusinessTargetType.MERCHANDISING);
		list.add(BusinessTargetType.SALES);
		list.add(BusinessTargetType.OTHER);
		// include empty state
		list.add(0, null);
		_targetTypeAdapter = Utils.createSimpleObjectAdapter(getActivity(), list,
				new DefaultContextNameFormatter(R.string.filter_all));
		spType.setAdapter(_targetTypeAdapter);
	}

	/**
	 * Sends the shared _filter instance itself to the activity; nothing happens when the host does
	 * not implement IMasterContainer.
	 */
	protected void onFilterChanged() {
		// on change update list of items
		if (!preventFiltering && getActivity() instanceof IMasterContainer) {
			((IMasterContainer) getActivity()).filter(_filter);
		}
	}

	@Override
	public void setFilter(Object filter) {
		// Any other object type fails the cast with ClassCastException; updateControls then
		// refreshes the widgets only if the view already exists.
		_filter = (BusinessTargetFilter) filter;
		updateControls();
	}
}
