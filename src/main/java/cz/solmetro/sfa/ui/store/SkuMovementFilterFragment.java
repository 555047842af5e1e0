/*
 * A filter panel that mirrors a SkuMovementFilter in four date pickers, four text fields, a type
 * spinner and a state multi-spinner, and writes each user edit back into that same filter object.
 * Each widget listener sets one filter field and calls onFilterChanged, which passes the filter to
 * the hosting activity when that activity implements IMasterContainer. setFilter and
 * onActivityCreated both call updateControls, which copies the filter into the widgets while
 * preventFiltering is raised, so these programmatic changes do not come back as new filter
 * requests. The filter can arrive before or after the views are bound, and updateControls does
 * nothing until they are.
 */
package cz.solmetro.sfa.ui.store;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.entities.EnumCollection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;

import java.util.List;

public class SkuMovementFilterFragment extends FragmentBase implements IFilterFragment
{
	@IView private SfaDateTimePicker dpStartFrom;
	@IView private SfaDateTimePicker dpStartTo;
	@IView private SfaDateTimePicker dpFinishFrom;
	@IView private SfaDateTimePicker dpFinishTo;
	@IView private Spinner spType;
	@IView private MultiSpinner spStates;
	@IView private EditText txtCustomerName;
	@IView private EditText txtCustomerCode;
	@IView private EditText txtSkuName;
	@IView private EditText txtSkuCode;
	
	/**
	 * The filter being edited. Every listener writes directly into this instance, so edits go to
	 * whatever object setFilter last supplied.
	 */
	private SkuMovementFilter _filter;
	/**
	 * Kept so updateControls can turn a stored Type back into a spinner position. Position 0 holds
	 * the null "all" entry that loadStates adds.
	 */
	private SimpleObjectAdapter<SkuMovementType> _skuMovementTypeAdapter;
	/**
	 * Raised only while updateControls runs. The listeners and onFilterChanged both check it, so
	 * widget values set from the filter are not written back and do not start a reload.
	 */
	private boolean preventFiltering = false;
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.sku_movement_filter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// This must run before the updateControls call at the end of this method, because that
		// call reads _skuMovementTypeAdapter.
		loadStates();
		
		dpStartFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
		{
			// Only the date part matters to the filter, so time changes are ignored.
			public void onTimeChanged(View view, SfaTime time)	{}
			public void onDateChanged(View view, SfaDate date)
			{
				if (preventFiltering) { return; }
				// If the picker reports the date that is already stored, nothing is re-filtered.
				if (EqualUtils.areEqual(_filter.StartDateFrom, date)) { return; }
				_filter.StartDateFrom = date;
				onFilterChanged();
			}
		});
		
		dpStartTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
		{
			public void onTimeChanged(View view, SfaTime time)	{}
			public void onDateChanged(View view, SfaDate date)
			{
				if (preventFiltering) { return; }
				if (EqualUtils.areEqual(_filter.StartDateTo, date)) { return; }
				_filter.StartDateTo = date;
				onFilterChanged();
			}
		});
		
		dpFinishFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
		{
			public void onTimeChanged(View view, SfaTime time)	{}
			public void onDateChanged(View view, SfaDate date)
			{
				if (preventFiltering) { return; }
				if (EqualUtils.areEqual(_filter.FinishDateFrom, date)) { return; }
				_filter.FinishDateFrom = date;
				onFilterChanged();
			}
		});
		
		dpFinishTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
		{
			public void onTimeChanged(View view, SfaTime time)	{}
			public void onDateChanged(View view, SfaDate date)
			{
				if (preventFiltering) { return; }
				if (EqualUtils.areEqual(_filter.FinishDateTo, date)) { return; }
				_filter.FinishDateTo = date;
				onFilterChanged();
			}
		});
		
		txtCustomerName.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void afterTextChanged(Editable s)
			{
				if (preventFiltering) { return; }
				String value = txtCustomerName.getText().toString();
				// An empty field is stored as null. For example, clearing "ABC" to "" sets
				// CustomerName to null. There is no equality check here, so every keystroke sends
				// the filter again.
				_filter.CustomerName = value.isEmpty() ? null : value;
				onFilterChanged();
			}
		});
		
		txtCustomerCode.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void afterTextChanged(Editable s)
			{
				if (preventFiltering) { return; }
				String value = txtCustomerCode.getText().toString();
				_filter.CustomerCode = value.isEmpty() ? null : value;
				onFilterChanged();
			}
		});
		
		txtSkuName.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void afterTextChanged(Editable s)
			{
				if (preventFiltering) { return; }
				String value = txtSkuName.getText().toString();
				_filter.SkuName = value.isEmpty() ? null : value;
				onFilterChanged();
			}
		});
		
		txtSkuCode.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void afterTextChanged(Editable s)
			{
				if (preventFiltering) { return; }
				String value = txtSkuCode.getText().toString();
				_filter.SkuCode = value.isEmpty() ? null : value;
				onFilterChanged();
			}
		});
		
		
		// The states come from the allowed SkuMovementState values, and the filter_all string is
		// used as the label for no selection.
		spStates.setItems(EnumUtils.getAllowed(SkuMovementState.class), getString(R.string.filter_all), new MultiSpinner.MultiSpinnerListener()
		{
			public void onItemsSelected(boolean[] selected, int change)
			{
				List<SkuMovementState> list = spStates.getSelected();
				// Selecting no state stores null, not an empty EnumCollection.
				_filter.states = list.size() == 0 ? null : new EnumCollection<SkuMovementState>(list);
				onFilterChanged();
			}
		});
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onNothingSelected(AdapterView<?> parent)	{}
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (preventFiltering) { return; }
				
				// Position 0 holds the null entry, so choosing "all" gives a null Type.
				SkuMovementType type = spType.getSelectedItem() == null ? null : (SkuMovementType)spType.getSelectedItem();
				// A selection event that reports the type already stored, such as the one a
				// Spinner raises when it first lays out, causes no reload.
				if (EqualUtils.areEqual(_filter.Type, type)) { return; }
				
				_filter.Type = type;
				onFilterChanged();
			}
		});
		
		// If setFilter ran before the views existed, updateControls returned early at that point,
		// so it is repeated here.
		if (_filter != null)
		{
			updateControls();
		}
	}
	
	@Override
	public void setFilter(Object filter)
	{
		// A filter of any other class causes a ClassCastException here.
		_filter = (SkuMovementFilter)filter;
		updateControls();
	}
	
	public SkuMovementFilter getFilter()
	{
		return _filter;
	}
	
	private void updateControls()
	{
		// txtCustomerName serves as the sign that the views are bound. Until then this call does
		// nothing, and onActivityCreated repeats it later.
		if (txtCustomerName == null) { return; }
		preventFiltering = true;
		dpStartFrom.setSelectedDate(_filter.StartDateFrom);
		dpStartTo.setSelectedDate(_filter.StartDateTo);
		dpFinishFrom.setSelectedDate(_filter.FinishDateFrom);
		dpFinishTo.setSelectedDate(_filter.FinishDateTo);
		
		txtCustomerName.setText(_filter.CustomerName);
		txtCustomerCode.setText(_filter.CustomerCode);
		txtSkuName.setText(_filter.SkuName);
		txtSkuCode.setText(_filter.SkuCode);
		spStates.setSelected(_filter.states);
		// A null Type selects position 0, the "all" entry.
		if (_filter.Type != null)
			spType.setSelection(_skuMovementTypeAdapter.getPosition(_filter.Type));
		else
			spType.setSelection(0);
		preventFiltering = false;
	}
	
	private void onFilterChanged()
	{
		if (preventFiltering) { return; }
		// When the activity is not an IMasterContainer, nothing is notified, but the edits stay in
		// _filter.
		if (!(getActivity() instanceof IMasterContainer)) { return; }
		((IMasterContainer)getActivity()).filter(_filter);
	}
	
	private void loadStates()
	{		
		List<SkuMovementType> allItems = EnumUtils.getAllowed(SkuMovementType.class);
		// getAllowed must return a mutable list for this insert to work. The null entry at index 0
		// stands for all types, and the formatter is given the filter_all string for it.
		allItems.add(0, null); // fake item for all
		
		_skuMovementTypeAdapter = Utils.createSimpleObjectAdapter(getActivity(), allItems, new DefaultContextNameFormatter<SkuMovementType>(R.string.filter_all));
		spType.setAdapter(_skuMovementTypeAdapter);
	}
}
