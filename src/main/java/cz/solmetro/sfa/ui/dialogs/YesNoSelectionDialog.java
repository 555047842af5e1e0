/*
 * Shows a titled list built from the answer_bool array resource; tapping the first entry reports
 * yes and any other entry reports no. The int passed to newInstance is stored in the arguments and
 * handed back unchanged with either answer. Callbacks go to the target fragment or, when none was
 * given, to the hosting activity.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

public class YesNoSelectionDialog extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Public keys under which newInstance stores the title and the caller's position.
	 */
	public static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.dialogs.Title";
	public static final String EXTRAS_POSITION = "cz.solmetro.sfa.ui.dialogs.Position";

	public interface Listener {
		void OnYesSelected(YesNoSelectionDialog dialog, int position);
		void OnNoSelected(YesNoSelectionDialog dialog, int position);
	}

	/**
	 * Fails at creation if a non-null fragment cannot receive the callbacks; null falls back to
	 * the activity in getTarget.
	 */
	public static YesNoSelectionDialog newInstance(Fragment fragment, String title, int position) {
		if (fragment != null && !(fragment instanceof Listener)) {
			throw new ClassCastException(Utils.getMustImplementMessage(fragment, Listener.class));
		}

		Bundle extras = new Bundle();
		extras.putString(EXTRAS_TITLE, title);
		extras.putInt(EXTRAS_POSITION, position);

		YesNoSelectionDialog dialog = new YesNoSelectionDialog();
		dialog.setArguments(extras);
		dialog.setTargetFragment(fragment, 0);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString(EXTRAS_TITLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A custom title view lets the dialog_title style and the medium padding apply.
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setTextAppearance(getActivity(), R.style.dialog_title);
		int paddingTitle = getActivity().getResources().getDimensionPixelSize(R.dimen.PaddingMedium);
		tvTitle.setPadding(paddingTitle, paddingTitle, paddingTitle, paddingTitle);
		tvTitle.setText(title);
		builder.setCustomTitle(tvTitle);
		// Tapping an item calls onClick and closes the dialog.
		builder.setItems(R.array.answer_bool, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int position = getArguments().getInt(EXTRAS_POSITION);
		// Index 0 is the array's first entry, so that entry must be the yes answer; any other
		// index, such as 1, goes to OnNoSelected.
		if (which == 0) {
			getTarget().OnYesSelected(YesNoSelectionDialog.this, position);
		} else {
			getTarget().OnNoSelected(YesNoSelectionDialog.this, position);
		}
	}

	private Listener getTarget() {
		// Casting the activity throws ClassCastException if it does not implement Listener and no
		// target fragment was set.
		return (getTargetFragment() == null) ? (Listener) getActivity() : (Listener) getTargetFragment();
	}
}
