/*
 * Shows the closing screen of an activity's realization: its begin time, a running duration, an
 * efficiency switch, the validation results of every realization step and a finish button. The
 * lifecycle methods, listeners and duration() each reload the activity from the DAO by the id in
 * the fragment arguments instead of holding it between calls. onResume computes finishEnabled from
 * the validation results. The switch listener and both dialog callbacks then combine that flag
 * with the stored efficiency to enable the finish button. A timer started in onStart and cancelled
 * in onStop redraws the duration every second while the realization has no end time.
 */
package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements both dismiss listeners so that the confirmation and reason dialogs can call back,
 * letting the switch and finish button be resynced with what was actually saved.
 */
public final class ActivityFinishFragment extends FragmentBase implements ConfirmActivityInefficiencyDialog.OnDismissListener, ActivityInefficientDialog.OnDismissListener {
	/**
	 * Created only in onStart for an activity without a realization end, so it can be null when
	 * onStop runs.
	 */
	private Timer	timer;
	/**
	 * Holds the last result of onResume's validation pass: true only if no shown Result failed.
	 * The switch listener and dialog callbacks reuse it without validating again.
	 */
	private boolean	finishEnabled;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		UUID activityId = new Args(getArguments()).activityId();
		ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
		View view = inflater.inflate(R.layout.activity_finish_fragment, container, false);

		((TextView) view.findViewById(R.id.begin_time)).setText(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT).format(activity.getRealizationBegin()));
		((TextView) view.findViewById(R.id.duration)).setText(duration());
		((Switch) view.findViewById(R.id.effective)).setChecked(activity.getIsEfficientPassNull());
		// A read-only realization shows its efficiency but cannot change it.
		view.findViewById(R.id.effective).setEnabled(!activity.isReadOnlyRealization());
		((Switch) view.findViewById(R.id.effective)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				UUID activityId = new Args(getArguments()).activityId();
				ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
				// Also stops onDismiss's setChecked, which restores the stored value, from saving
				// again or opening another dialog when it fires this listener.
				if (activity.getIsEfficientPassNull() == b) {
					// no change, do nothing
					return;
				}

				if (b) {
					// it is efficient, delete the reason for inefficiency and do not ask for confirmation
					activity.setInefficiencyReason(null);
					activity.setIsEfficient(true);
					activity.save();

					// Recomputes the button with the same rule as the dialog callbacks, now that
					// the stored efficiency has changed.
					getView().findViewById(R.id.finish_activity).setEnabled(finishEnabled || !activity.getIsEfficientPassNull());
					return;
				}

				// ask for confirmation before setting as inefficient
				ConfirmActivityInefficiencyDialog dialog = new ConfirmActivityInefficiencyDialog();
				// Switching to inefficient saves nothing here. If the dialog is cancelled, its
				// onDismiss callback resets the switch to the stored value, so it turns back on.
				dialog.setArguments(new ConfirmActivityInefficiencyDialog.Args(activityId).asBundle());
				dialog.show(getChildFragmentManager(), "Confirm");
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		UUID activityId = new Args(getArguments()).activityId();
		ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
		// A finished activity shows a fixed duration, so no clock is needed.
		if (activity.getRealizationEnd() == null) {
			// start duration clock
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on a background thread, so the text is set on the UI thread.
					// Both null checks skip ticks after the fragment has lost its host or its
					// view.
					FragmentActivity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(() -> {
							View view = getView();
							if (view != null) {
								((TextView) view.findViewById(R.id.duration)).setText(duration());
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UUID activityId = new Args(getArguments()).activityId();
		ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
		// Reset before each pass; any failing result below turns it false.
		finishEnabled = true;

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		ViewGroup parent = getView().findViewById(R.id.remaining_items);
		// Cleared first so that repeated onResume calls do not stack duplicate step entries.
		parent.removeAllViews();
		// The cast requires the host to be RealizationActivity.
		Map<IRealizationStep, ResultCollection> finishValidationResults = ((RealizationActivity) getActivity()).finishValidation();
		for (Map.Entry<IRealizationStep, ResultCollection> stepResult : finishValidationResults.entrySet()) {
			// A step without results gets no header at all.
			if (stepResult.getValue() == null || stepResult.getValue().getResults().size() == 0) {
				continue;
			}
			View view = layoutInflater.inflate(R.layout.activity_finish_validation_item, parent, false);
			((TextView) view.findViewById(R.id.step_name)).setText(stepResult.getKey().getTitle(getContext()));
			// Tapping a step's header opens that step in the host.
			view.setOnClickListener(v -> ((RealizationActivity) getActivity()).showStep(stepResult.getKey()));
			((ViewGroup)getView().findViewById(R.id.remaining_items)).addView(view);
			for (Result result : stepResult.getValue()) {
				if (result == null) {
					continue;
				}
				View resultView = layoutInflater.inflate(R.layout.activity_finish_constraint_item, parent, false);
				((TextView) resultView.findViewById(R.id.constraint_name)).setText(result.getDescription());
				((ViewGroup) view.findViewById(R.id.items)).addView(resultView);
				// A single failing result in any step is enough to block finishing.
				if (!result.isSuccess()) {
					finishEnabled = false;
				}
			}
		}
		View finishButton = getView().findViewById(R.id.finish_activity);
		// Hidden unless the activity is in the STARTED state; the spacer below follows it.
		finishButton.setVisibility(activity.getState() == ActivityState.STARTED ? View.VISIBLE : View.GONE);
		// Enabled when validation passed, or when the activity is explicitly stored as
		// inefficient. For example, an activity with a validation error and isEfficient false can
		// still be finished, while one with isEfficient null cannot.
		finishButton.setEnabled(finishEnabled || (activity.getIsEfficient() != null && !activity.getIsEfficient()));
		finishButton.setOnClickListener(v -> ((RealizationActivity) getActivity()).onFinishClick());
		getView().findViewById(R.id.space).setVisibility(finishButton.getVisibility());
	}

	@Override
	public void onStop() {
		super.onStop();
		// The timer is not cleared, and onStart creates a new one.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onDismiss(ConfirmActivityInefficiencyDialog dialog) {
		UUID activityId = new Args(getArguments()).activityId();
		ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
		((Switch) getView().findViewById(R.id.effective)).setChecked(activity.getIsEfficientPassNull());
		getView().findViewById(R.id.finish_activity).setEnabled(finishEnabled || !activity.getIsEfficientPassNull());
	}

	@Override
	public void onDismiss(ActivityInefficientDialog dialog) {
		UUID activityId = new Args(getArguments()).activityId();
		ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
		((Switch) getView().findViewById(R.id.effective)).setChecked(activity.getIsEfficientPassNull());
		getView().findViewById(R.id.finish_activity).setEnabled(finishEnabled || !activity.getIsEfficientPassNull());
	}

	private String duration() {
		UUID activityId = new Args(getArguments()).activityId();
		ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
		// A running activity is measured up to now.
		Date end = activity.getRealizationEnd() == null ? new Date() : activity.getRealizationEnd();
		long duration = end.getTime() - activity.getRealizationBegin().getTime();

		// Hours are not wrapped at 24. For 3,725,000 ms: seconds 5000/1000 = 5, minutes 62 % 60 =
		// 2, hours 1, giving "01:02:05".
		long seconds = duration % 60000 / 1000;
		long minutes = duration / 60000 % 60;
		long hours = duration / 3600000;

		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Carries the activity id in a Bundle under a fixed key. The public constructor builds the
	 * arguments, and the package-private one wraps received arguments for reading.
	 */
	public final static class Args implements BundleEx {
		private final static String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.activity.ActivityFinishFragment.Args.ActivityId";

		private final Bundle args;

		public Args(UUID activityId) {
			this(new Bundle());
			args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
		}

		Args(Bundle bundle) {
			this.args = bundle;
		}

		public UUID activityId() {
			// getSerializable returns null when the key is absent, so a fragment created without
			// these arguments gets a null id.
			return (UUID) args.getSerializable(EXTRA_ACTIVITY_ID);
		}

		@Override
		public Bundle asBundle() {
			return args;
		}
	}
}
