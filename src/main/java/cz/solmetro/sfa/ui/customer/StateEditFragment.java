/*
 * Dialog fragment that lets the user pick a customer state from a spinner and reports the choice
 * to a Listener. newInstance stores the title and the initial state's name in the arguments and
 * sets the target fragment. onCreateDialog inflates the layout, fills the spinner with the allowed
 * states, preselects the initial one and wires the apply and cancel buttons to the Listener. The
 * Listener is the target fragment when one is set, and the hosting activity otherwise.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AllowedCustomerStates;
import cz.solmetro.sfa.entities.CustomerState;

public class StateEditFragment extends DialogFragmentBase
{
	private static final String	EXTRAS_TITLE			= "cz.solmetro.sfa.ui.customer.StateEditFragment.Title";
	private static final String	EXTRAS_STATE			= "cz.solmetro.sfa.ui.customer.StateEditFragment.State";

	private SimpleObjectAdapter<CustomerState>	_stateAdapter;

	private TextView			lblTitle;
	private Spinner				cmbState;

	public static StateEditFragment newInstance(final Fragment target, final String title,
		final CustomerState state)
	{
		// A non-null target that does not implement Listener fails here, at creation, instead of
		// later on a button press. A null target is accepted, and the activity is then cast to
		// Listener in getTarget.
		if (target != null && !(target instanceof Listener))
		{
			throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
		}

		final Bundle extras = new Bundle();
		extras.putString(EXTRAS_TITLE, title);
		// state must not be null. It is saved by enum name and restored with CustomerState.valueOf
		// in updadeData.
		extras.putString(EXTRAS_STATE, state.name());

		final StateEditFragment instance = new StateEditFragment();
		instance.setArguments(extras);
		instance.setTargetFragment(target, 0);
		return instance;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// The order of these calls matters: findViews sets cmbState, loadStates needs cmbState to
		// attach the adapter, and updadeData needs the adapter to find the initial state's
		// position.
		final View view = createView();
		findViews(view);
		loadStates();
		updadeData(view);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// The selected spinner position is mapped back through the adapter to the
				// CustomerState passed to the listener.
				final CustomerState state = _stateAdapter.getItem(cmbState
					.getSelectedItemPosition());
				getTarget().onPositiveClick(StateEditFragment.this, state);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				getTarget().onNegativeClick(StateEditFragment.this);
			}
		});

		final AlertDialog dialog = builder.create();
		return dialog;
	}

	private View createView()
	{
		final LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		// The parent is null because AlertDialog.Builder.setView attaches the view itself.
		return layoutInflater.inflate(R.layout.state_edit_fragment, null);
	}

	private void findViews(final View view)
	{
		lblTitle = (TextView)view.findViewById(R.id.lblTitle);
		cmbState = (Spinner)view.findViewById(R.id.cmbState);
	}

	private void updadeData(final View view)
	{
		final String title = getArguments().getString(EXTRAS_TITLE);
		final CustomerState state = CustomerState.valueOf(getArguments().getString(EXTRAS_STATE));
		lblTitle.setText(title);

		cmbState.setSelection(_stateAdapter.getPosition(state, true));
	}

	@SuppressWarnings("unchecked")
	private void loadStates()
	{
		_stateAdapter = Utils.createSimpleObjectAdapter(getActivity(),
			new ListOf<CustomerState>(new AllowedCustomerStates()), new DefaultContextNameFormatter());
		_stateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		cmbState.setAdapter(_stateAdapter);
	}

	private Listener getTarget()
	{
		// With no target set, this cast throws ClassCastException if the activity does not
		// implement Listener.
		return getTargetFragment() == null ? (Listener)getActivity() : (Listener)getTargetFragment();
	}

	public static interface Listener
	{
		void onPositiveClick(StateEditFragment fragment, CustomerState state);

		void onNegativeClick(StateEditFragment fragment);
	}
}
