/*
 * Edits a FinancialStatementCustomFilter through from-date and to-date pickers and a multi-select
 * of allowed states. Each user edit writes straight into the shared _filter and reports it to a
 * parent that implements IFinancialStatementCustomFilterListener. The filter comes from saved
 * state, then from the arguments, then from a new instance. updateControls pushes the filter into
 * the views with callbacks suppressed, so a programmatic refresh is not echoed back to the parent.
 * changeFilter lets the parent swap in a new filter object.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.entities.EnumCollection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.FinancialStatementState;
import cz.solmetro.sfa.filters.FinancialStatementCustomFilter;

import java.util.List;

/**
 * Fragment to filter financial statements
 */
public class FinancialStatementFilterFragment extends FragmentBase
{
	public static final String EXTRA_FILTER = FinancialStatementFilterFragment.class.getName() + ".Filter";
	/**
	 * Has the same string value as EXTRA_FILTER, but it is read from the saved-state bundle, not
	 * from the arguments.
	 */
	private static final String SAVED_STATE_FILTER = FinancialStatementFilterFragment.class.getName() + ".Filter";

	private FinancialStatementCustomFilter _filter;
	/**
	 * Set only while updateControls runs, so that listener events fired by setting values on the
	 * controls do not reach sendCallback.
	 */
	private boolean _preventCallback;

	@IView
	private TextView lblFrom;
	@IView
	private TextView lblTo;
	@IView
	private TextView lblStates;
	@IView
	private SfaDateTimePicker dpFrom;
	@IView
	private SfaDateTimePicker dpTo;
	@IView
	private MultiSpinner spStates;

	public static FinancialStatementFilterFragment newInstance(FinancialStatementCustomFilter filter)
	{
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_FILTER, filter);
		FinancialStatementFilterFragment f = new FinancialStatementFilterFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		initFilter(b);
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.financial_statement_filter_fragment;
	}

	@Override
	protected void onConfigureView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle b)
	{
		super.onConfigureView(rootView, inflater, container, b);
		dpFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
		{
			@Override
			public void onTimeChanged(View view, SfaTime time)
			{
			}

			@Override
			public void onDateChanged(View view, SfaDate selected)
			{
				// The filter object is mutated in place, so the parent receives the same instance
				// each time.
				_filter.fromDate = selected;
				sendCallback();
			}
		});
		dpTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
		{
			@Override
			public void onTimeChanged(View view, SfaTime time)
			{
			}

			@Override
			public void onDateChanged(View view, SfaDate selected)
			{
				_filter.toDate = selected;
				sendCallback();
			}
		});
		spStates.setItems(EnumUtils.getAllowed(FinancialStatementState.class), getString(R.string.filter_all), //
				new MultiSpinner.MultiSpinnerListener()
				{
					@Override
					public void onItemsSelected(boolean[] selected, int index)
					{
						List<FinancialStatementState> states = spStates.getSelected();
						// An empty selection is stored as null, not as an empty collection, which
						// matches the spinner's all-items label.
						_filter.states = states.size() == 0 ? null : new EnumCollection<FinancialStatementState>(states);
						sendCallback();
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle b)
	{
		super.onActivityCreated(b);
		// The controls are filled only after the listeners are attached in onConfigureView, so the
		// first fill runs with _preventCallback set.
		updateControls();
	}

	@Override
	public void onSaveInstanceState(Bundle b)
	{
		super.onSaveInstanceState(b);
		b.putSerializable(SAVED_STATE_FILTER, _filter);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// PUBLIC
	// ////////////////////////////////////////////////////////////////////////////

	public void changeFilter(FinancialStatementCustomFilter filter)
	{
		log("changeFilter");
		// The given object is kept by reference, and later edits in this fragment change the
		// caller's filter directly.
		_filter = filter;
		updateControls();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// PRIVATE
	// ////////////////////////////////////////////////////////////////////////////

	private void initFilter(Bundle b)
	{
		// Saved state takes priority over the arguments, so edits made before a configuration
		// change survive it.
		_filter = getFilterFromBundle(b, SAVED_STATE_FILTER);
		if (_filter == null) _filter = getFilterFromBundle(getArguments(), EXTRA_FILTER);
		// Falls back to an empty filter, so _filter is never null after onCreate.
		if (_filter == null) _filter = new FinancialStatementCustomFilter();
	}

	private void updateControls()
	{
		_preventCallback = true;
		FinancialStatementCustomFilter.Properties.FROM_DATE.updateControl(lblFrom, dpFrom, _filter.fromDate);
		FinancialStatementCustomFilter.Properties.TO_DATE.updateControl(lblTo, dpTo, _filter.toDate);
		FinancialStatementCustomFilter.Properties.STATES.updateControl(lblStates, spStates, _filter.states);
		_preventCallback = false;
	}

	private FinancialStatementCustomFilter getFilterFromBundle(Bundle b, String key)
	{
		return b != null ? (FinancialStatementCustomFilter) b.getSerializable(key) : null;
	}

	private void sendCallback()
	{
		// Events fired while controls are being set, or before the fragment is resumed, are
		// dropped, so a restore does not report a change.
		if (_preventCallback) return;
		if (!isResumed()) return;
		IFinancialStatementCustomFilterListener listener = getFilterListener();
		// Nothing is sent if no parent implements the listener interface.
		if (listener != null) listener.onFinancialStatementCustomFilterChanged(_filter, false);
	}

	private IFinancialStatementCustomFilterListener getFilterListener()
	{
		return getParent(IFinancialStatementCustomFilterListener.class, false);
	}

}
