/*
 * Shows an ARES subject inside a dialog and lets the user apply its data to the current customer
 * or cancel. The subject travels in the fragment arguments under AresSubjectFragment's key, is
 * read back in onActivityCreated, and on first creation only is handed to a new
 * AresSubjectFragment placed in pnlContainer. Apply asks that child fragment to save: on success
 * it refreshes a hosting CustomerEditActivity and dismisses, otherwise it shows the errors in
 * lblError. As an ICustomerProvider, the dialog forwards to a parent provider or, failing that, to
 * its target fragment.
 */
package cz.solmetro.sfa.ares;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.customer.CustomerEditActivity;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

public class AresSubjectDialog extends DialogFragmentBase implements ICustomerProvider, View.OnClickListener {

	@IView
	private Button btnApply;

	@IView
	private Button btnCancel;

	@IView
	private TextView lblError;

	private AresSubject _aresSubject;

	/**
	 * Creates new instance of AresSubjectDialog
	 * 
	 * @return new AresSubjectDialog
	 */
	public static AresSubjectDialog newInstance(final AresSubject subject) {
		// The key is AresSubjectFragment's own constant, so the dialog and the wrapped fragment
		// read the subject from the same argument name.
		Bundle arguments = new Bundle();
		arguments.putSerializable(AresSubjectFragment.EXTRA_ARES_SUBJECT, subject);

		AresSubjectDialog fragment = new AresSubjectDialog();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onResume() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			// set width of dialog depends on device (phones: use whole dialog width, tablets: 75%)
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Phones get the full display width and tablets 75% of it, e.g. 1600 px on a tablet
			// gives 1200 and 1080 px on a phone stays 1080.
			int width = Math.round(metrics.widthPixels * (TabletUtils.isTablet(getActivity()) ? 0.75f : 1));
			// The current window height is kept, so only the width is changed.
			int height = dialog.getWindow().getAttributes().height;
			dialog.getWindow().setLayout(width, height);
		}
		super.onResume();
	}

	@Override
	protected void onConfigureView(final View view, final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onConfigureView(view, inflater, container, savedInstanceState);
		
		// Both buttons share this fragment's onClick, which tells them apart by view id.
		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Read on every creation, including after recreation, because the field itself is not
		// saved in instance state.
		_aresSubject = (AresSubject) getArguments().getSerializable(AresSubjectFragment.EXTRA_ARES_SUBJECT);

		// the wrapped fragment is added only on first creation
		if (savedInstanceState == null) {
			// After recreation the child fragment manager restores the child itself, so
			// getWrappedFragment still finds it without a second replace.
			initializeLayout();
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.ares_load_data_success_info);

		return dialog;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.ares_subject_dialog;
	}

	@Override
	public Customer getCustomer() {
		return getCustomerFromParent();
	}

	/**
	 * Initialization of layout
	 */
	private void initializeLayout() {
		// Replace keeps one fragment in pnlContainer, and getWrappedFragment looks the child up by
		// that same id.
		getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, AresSubjectFragment.newInstance(_aresSubject)).commit();
	}
	
	@Override
	public void onClick(final View view) {
		log("onClick");
		
		// Clicks from any other view fall through both branches and do nothing.
		if (view.getId() == btnApply.getId()) {
			onApplyButtonClick();
		}
		else if (view.getId() == btnCancel.getId()) {
			onCancelButtonClick();
		}
	}
		
	private void onApplyButtonClick() {
		// The child copies the checked parts into the customer and reports an error when no
		// customer is available.
		ResultCollection result = getWrappedFragment().onSave();
		if (result.isSuccess()) {
			// Only a CustomerEditActivity host has its controls refreshed; any other host just
			// sees the dialog close.
			if (getActivity() instanceof CustomerEditActivity) {
				((CustomerEditActivity) getActivity()).updateControls();
			}
			dismiss();
		}
		else {
			// Errors are joined one per line, and the dialog stays open so the user can still
			// cancel.
			lblError.setText(result.getDescriptions("\n"));
			lblError.setVisibility(View.VISIBLE);
		}
	}
	
	private void onCancelButtonClick() {
		// The child is notified before dismissal, and cancel closes the dialog in every case.
		getWrappedFragment().onCancel();
		dismiss();
	}
	
	private Customer getCustomerFromParent() {
		ICustomerProvider parent = getParent(ICustomerProvider.class, false);
		if (parent == null) {
			// In this fallback the target fragment must implement ICustomerProvider, or the cast
			// throws.
			parent = (ICustomerProvider) getTargetFragment();
		}
		
		return parent.getCustomer();
	}

	private AresSubjectFragment getWrappedFragment() {
		// Whatever fragment sits in pnlContainer is cast, so that container must only ever hold an
		// AresSubjectFragment.
		return (AresSubjectFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
	}
}
