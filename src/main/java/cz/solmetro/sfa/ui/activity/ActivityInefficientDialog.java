/*
 * Lists active inefficiency reasons. Picking one stores it on the activity named in the arguments,
 * marks the activity inefficient, saves it and closes the dialog. Cancel saves nothing. Every
 * dismissal, including cancel, is reported to an OnDismissListener obtained through getParent,
 * which lets the host resync its view with the stored state.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.InefficiencyReason;
import cz.solmetro.sfa.filters.InefficiencyReasonFilter;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Výběr důvodu neúspěšnosti aktivity
 */
public class ActivityInefficientDialog extends DialogFragmentBase {
	/**
	 * Implemented by the host that needs to refresh after the dialog closes.
	 */
	public interface OnDismissListener {
		void onDismiss(ActivityInefficientDialog dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		InefficiencyReasonFilter filter = new InefficiencyReasonFilter();
		// Only active reasons are offered.
		filter.state = EntityState.Active;
		List<InefficiencyReason> items = SfaApp.getInstance().getDao(InefficiencyReason.class).getByFilter(filter);
		SimpleEntityAdapter<InefficiencyReason> adapter = new SimpleEntityAdapter<>(
			getActivity(),
			android.R.layout.simple_list_item_1,
			android.R.id.text1,
			android.R.layout.simple_list_item_1,
			items
		);
		adapter.setFormatter(new DefaultNameFormatter<>());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_inefficiency_reason);
		// -1 starts with no reason preselected, so the first tap makes the choice.
		builder.setSingleChoiceItems(adapter, -1, (dialog, which) -> {
			InefficiencyReason inefficiencyReason = adapter.getItem(which);

			UUID activityId = new Args(getArguments()).activityId();
			ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
			// The reason and the flag are saved together in one save call.
			activity.setInefficiencyReason(inefficiencyReason);
			activity.setIsEfficient(false);
			activity.save();

			// Dismissing here is what triggers the listener callback below.
			dialog.dismiss();
		});
		// A null listener just closes the dialog, which still reaches onDismiss.
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		OnDismissListener parent = getParent(OnDismissListener.class, false);
		if (parent != null) {
			parent.onDismiss(this);
		}
	}

	final static class Args implements BundleEx {
		private static String EXTRA_ACTIVITY_ID      = "cz.solmetro.sfa.ui.activity.ActivityInefficientDialog.Args.ActivityId";

		private final Bundle args;

		Args(UUID activityId) {
			this(new Bundle());
			args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
		}

		Args(Bundle bundle) {
			this.args = bundle;
		}

		@NonNull
		UUID activityId() {
			// Fails immediately with a NullPointerException when the arguments lack an id, rather
			// than passing null to the DAO.
			return Objects.requireNonNull((UUID) args.getSerializable(EXTRA_ACTIVITY_ID));
		}

		@Override
		public Bundle asBundle() {
			return args;
		}
	}
}
