/*
 * Shows the comment of the activity's customer in an editable note field as one step of the
 * activity realization and writes it back to that customer. The host activity, cast to
 * IRealizationActivity in onAttach, supplies the activity and the read-only flag; onResume fills
 * the note from the customer and onPause stores it and hides the keyboard. The step can always be
 * displayed and left, never blocks later steps and returns no validation result or mandatory-task
 * count. Its save method does nothing; the note is persisted from onPause instead.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.ScenarioStep;

public class ActivitySummaryStep extends FragmentBase implements IRealizationStep {
	ScenarioStep _step;
	EditText note;



	private void setStep(ScenarioStep step) {
		this._step = step;
	}

	private IRealizationActivity _realizationActivity;

	/**
	 * The step is stored in a field, not in the fragment arguments, so an instance recreated by
	 * the system through the no-argument constructor has a null _step and getTitle falls back to
	 * the summary string.
	 */
	public final static ActivitySummaryStep newInstance(ScenarioStep step) {
		ActivitySummaryStep f = new ActivitySummaryStep();
		f.setStep(step);
		return f;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		try {

			// The host must implement IRealizationActivity; otherwise the cast error is rethrown
			// with a message naming the activity and the required interface.
			_realizationActivity = (IRealizationActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(Utils.getMustImplementMessage(activity, IRealizationActivity.class));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_summary_step_fragment, container, false);

		note = (EditText) rootView.findViewById(R.id.note);

		note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In read-only mode a tap neither opens the keyboard nor moves focus to the note.
				if(_realizationActivity!=null && _realizationActivity.getIsReadOnly())
					return;
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// The keyboard is requested before focus moves to the note, and only when the
					// input method service is available.
					imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
					note.requestFocus();
				}
			}
		});

		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		updateControls();
	}

	private void updateControls() {
		Customer customer = _realizationActivity.getActivitySfa().getCustomer();
		// A missing customer clears the field, so no comment from an earlier customer stays
		// visible.
		note.setText(customer != null ? customer.getComment() : null);
		// The field follows the read-only flag each time the fragment resumes.
		note.setEnabled(!_realizationActivity.getIsReadOnly());
	}

	@Override
	public void onPause() {
		super.onPause();
		// The note is stored before the keyboard is hidden; saveControls itself skips read-only
		// activities and activities without a customer.
		saveControls();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(note.getWindowToken(), 0); //hide keyboard
		}

	}


	@Override
	public Fragment createFragment() {
		return this;
	}

	@Override
	public void save(IRealizationActivity realizationActivity) {

	}

	@Override
	public String getTitle(Context context) {
		// The scenario step's name is the title when a step was given; otherwise the generic
		// summary string is used.
		if(_step != null)
			return _step.getName();
		return context.getString(R.string.summary);
	}

	@Override
	public Integer getIcon() {
		return R.drawable.ic_message;
	}

	@Override
	public boolean canDisplay() {
		return true;
	}

	@Override
	public boolean canLeave() {
		return true;
	}

	@Override
	public boolean preventNextSteps(ActivitySfa activitySfa) {
		return false;
	}

	@Override
	public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
		return null;
	}


	@Override
	public boolean isEmpty(ActivitySfa activitySfa) throws Exception {
		return false;
	}

	private void saveControls() {
		// Writes only when the host is attached, the activity is editable and it has a customer,
		// so a read-only activity never overwrites the stored comment.
		if(_realizationActivity != null && !_realizationActivity.getIsReadOnly() && _realizationActivity.getActivitySfa().getCustomer() != null) {
			_realizationActivity.getActivitySfa().getCustomer().setComment(note.getText().toString());
			// Saves the whole customer entity through its DAO, so the comment is persisted on
			// every pause, even when the text did not change.
			SfaApp.getInstance().getDao(Customer.class).save(_realizationActivity.getActivitySfa().getCustomer());
		}
	}

	@Override
	public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle output) {
		super.onSaveInstanceState(output);

	}

}
