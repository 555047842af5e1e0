/*
 * Dialog for editing the two identification number fields of a named customer. The name and a
 * serializable messenger holding id, IC and DIC arrive as arguments and fill the title and the two
 * fields. Apply sends a new messenger with the same id and the edited texts to the Listener, and
 * Cancel sends only the id. The Listener is the target fragment, or the activity when no target
 * fragment is set.
 */
package cz.solmetro.sfa.ui.customer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.customer.messengers.IdentificationNumberMessenger;

public class IdentificationNumberEditFragment extends DialogFragmentBase
{
	private static final String EXTRAS_CUSTOMER_NAME = "cz.solmetro.sfa.ui.customer.IdentificationNumberEditFragment.customerName";
	private static final String EXTRAS_MESSENGER = "cz.solmetro.sfa.ui.customer.IdentificationNumberEditFragment.messenger";

	private TextView title;
	private EditText ic;
	private EditText dic;

	/**
	 * Copied from the messenger when the view is built and passed back unchanged by both buttons,
	 * so the caller can tell which record the dialog was for.
	 */
	private Integer id;

	public interface Listener
	{
		void onPositiveClick(IdentificationNumberEditFragment fragment, IdentificationNumberMessenger messenger);
		void onNegativeClick(IdentificationNumberEditFragment fragment, Integer id);
	}

	public static IdentificationNumberEditFragment newInstance(Fragment target, String customerName, IdentificationNumberMessenger messenger)
	{
		if(target == null)
		{
			// The target and its Listener type are checked when the dialog is created, so a wrong
			// caller fails here rather than on a button press.
			throw new IllegalArgumentException();
		}
		if(!(target instanceof Listener))
		{
			throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
		}

		Bundle bundle = new Bundle();
		bundle.putString(EXTRAS_CUSTOMER_NAME, customerName);
		bundle.putSerializable(EXTRAS_MESSENGER, messenger);

		IdentificationNumberEditFragment result = new IdentificationNumberEditFragment();
		result.setArguments(bundle);
		result.setTargetFragment(target, 0);

		return result;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The view is inflated without a parent because the AlertDialog becomes its parent.
		@SuppressLint("InflateParams") View view = createView();
		findViews(view);
		updadeData(view);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The texts are read at the moment of the click, so whatever the user typed is
				// what goes back.
				IdentificationNumberMessenger messenger = new IdentificationNumberMessenger(id, ic.getText().toString(), dic.getText().toString());
				getTarget().onPositiveClick(IdentificationNumberEditFragment.this, messenger);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				getTarget().onNegativeClick(IdentificationNumberEditFragment.this, id);
			}
		});

		return builder.create();
	}


	private View createView()
	{
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.identification_number_edit_fragment, null);
	}

	private void findViews(View view)
	{
		title = (TextView) view.findViewById(R.id.title);
		ic = (EditText) view.findViewById(R.id.ic);
		dic = (EditText) view.findViewById(R.id.dic);
	}

	@SuppressWarnings("ConstantConditions")
	private void updadeData(View view)
	{
		String customerName = getArguments().getString(EXTRAS_CUSTOMER_NAME);
		IdentificationNumberMessenger messenger = (IdentificationNumberMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);

		// The arguments are assumed to hold a messenger, since newInstance always stores one.
		id = messenger.id;

		title.setText(customerName);
		ic.setText(messenger.IC);
		dic.setText(messenger.DIC);
	}

	private Listener getTarget()
	{
		// The cast is unchecked here; newInstance has already checked the target fragment, but an
		// activity host is not checked.
		return getTargetFragment() == null ? (Listener)getActivity() : (Listener)getTargetFragment();
	}
}
