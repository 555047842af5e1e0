/*
 * Shows a store check's header fields as read-only values, taken from the nearest
 * IStoreCheckProvider parent once the activity exists. Fields are filled once, in
 * onActivityCreated, so later changes to the store check appear only when the fragment is rebuilt.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.StoreCheck;

public class StoreCheckHeaderFragment extends FragmentBase
{
	@IView
	private TextView lblName;

	@IView
	private TextView lblDescription;

	@IView
	private TextView lblValidFrom;

	@IView
	private TextView lblValidTo;

	@IView
	private CheckBox lblIsMandatory;
	
	@IView
	private TextView lblRecurrenceMode;
	
	@IView
	private CheckBox lblCopyPreviousResult;
	
	public static StoreCheckHeaderFragment newInstance()
	{
		return new StoreCheckHeaderFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		updateControls();
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.store_check_header_fragment;
	}
	
	private StoreCheck getStoreCheckFromParent()
	{
		return getParent(IStoreCheckProvider.class, true).getStoreCheck();
	}

	private void updateControls()
	{
		StoreCheck storeCheck = getStoreCheckFromParent();
		
		lblName.setText(storeCheck.getName());
		lblDescription.setText(storeCheck.getDescription());
		// A missing validity date shows as an empty string instead of failing on null.
		lblValidFrom.setText(storeCheck.getValidFrom() != null ? storeCheck.getValidFrom().toStringFormatted() : "");
		lblValidTo.setText(storeCheck.getValidTo() != null ? storeCheck.getValidTo().toStringFormatted() : "");
		lblIsMandatory.setChecked(storeCheck.getIsMandatory());
		lblRecurrenceMode.setText(storeCheck.getRecurrenceMode().getName(this.getActivity()));
		lblCopyPreviousResult.setChecked(storeCheck.getCopyPreviousResult());

		// Both checkboxes are disabled so they only display the stored flags and cannot be
		// toggled.
		lblIsMandatory.setEnabled(false);
		lblCopyPreviousResult.setEnabled(false);
	}
}
