/*
 * Shows a 24-hour time picker, a numeric text field that drives it, and a hidden red error label,
 * all built in code inside an AlertDialog. newInstance packs the caller's settings into the
 * arguments bundle and records the target fragment, and onCreateDialog reads them back, using
 * 00:00 and string resources for any value left out. The positive button's handler is attached
 * once the dialog is shown, so the dialog can stay open: OnValidateClick is asked first, and only
 * a successful result reaches onPositiveClick and dismisses. Callbacks go to the target fragment,
 * or to the hosting activity when no fragment was given.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.StringToTimeConvertor;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

public class SimpleTimeDialog extends DialogFragment {
	/**
	 * Argument keys: each value is written in newInstance and read back in onCreateDialog.
	 */
	private static final String EXTRAS_OBJECT_IDENTIFICATION = "cz.solmetro.sfa.ui.dialogs.SimpleTimeDialog.ObjectIdentification";
	private static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.dialogs.SimpleTimeDialog.Title";
	private static final String EXTRAS_LABEL = "cz.solmetro.sfa.ui.dialogs.SimpleTimeDialog.Label";
	private static final String EXTRAS_ALLOW_NONE_BUTTON = "cz.solmetro.sfa.ui.dialogs.SimpleTimeDialog.AllowNone";
	private static final String EXTRAS_DEFAULT_TIME = "cz.solmetro.sfa.ui.dialogs.SimpleTimeDialog.DefaultTime";
	private static final String EXTRAS_POSITIVE_BUTTON_LABEL = "cz.solmetro.sfa.ui.dialogs.SimpleTimeDialog.PositiveLabel";
	private static final String EXTRAS_NEGATIVE_BUTTON_LABEL = "cz.solmetro.sfa.ui.dialogs.SimpleTimeDialog.NegativeLabel";
	private static final String EXTRAS_NONE_BUTTON_LABEL = "cz.solmetro.sfa.ui.dialogs.SimpleTimeDialog.NoneButtonLabel";
	/**
	 * Created in onCreateDialog and hidden until a failed validation fills it with the result's
	 * descriptions.
	 */
	private TextView _lblError;
	/**
	 * Kept as a field so the show listener can reach the positive button of this same dialog.
	 */
	private AlertDialog _alertDialog;

	/**
	 * Implemented by the target fragment or, when there is none, by the hosting activity, since
	 * getTarget casts to it.
	 */
	public interface Listener {
		/**
		 * selectedTime is null when the user picks the optional "none" button.
		 */
		void onPositiveClick(SimpleTimeDialog dialog, ObjectIdentification objectIdentification, SfaTime selectedTime);

		void onNegativeClick(SimpleTimeDialog dialog, ObjectIdentification objectIdentification);

		/**
		 * Called on every positive press before onPositiveClick; an unsuccessful result keeps the
		 * dialog open and shows its descriptions.
		 */
		ResultCollection OnValidateClick(SimpleTimeDialog dialog, ObjectIdentification objectIdentification, SfaTime selectedTime);
	}

	/**
	 * Leaves all three button labels null, so onCreateDialog uses the apply, cancel and not-filled
	 * string resources.
	 */
	public static SimpleTimeDialog newInstance(Fragment fragment, ObjectIdentification objectIdentification, String title, String label, SfaTime defaultTime, boolean allowNone) {
		return newInstance(fragment, objectIdentification, title, label, defaultTime, allowNone, null, null, null);
	}

	public static SimpleTimeDialog newInstance(Fragment fragment, ObjectIdentification objectIdentification, String title, String label, SfaTime defaultTime, boolean allowNone,
											   String positiveButtonLabel, String negativeButtonLabel, String noneButtonLabel) {
		// Fails at creation rather than at the first click. A null fragment is accepted, and
		// getTarget then casts the activity instead.
		if (fragment != null && !(fragment instanceof SimpleTimeDialog.Listener)) {
			throw new ClassCastException(Utils.getMustImplementMessage(fragment, SimpleTimeDialog.Listener.class));
		}

		Bundle extras = new Bundle();
		extras.putParcelable(EXTRAS_OBJECT_IDENTIFICATION, objectIdentification);
		extras.putString(EXTRAS_TITLE, title);
		extras.putString(EXTRAS_LABEL, label);
		extras.putBoolean(EXTRAS_ALLOW_NONE_BUTTON, allowNone);

		// Null values are left out of the bundle, so containsKey in onCreateDialog can tell them
		// apart and apply the defaults.
		if (defaultTime != null) {
			extras.putParcelable(EXTRAS_DEFAULT_TIME, defaultTime);
		}
		if (positiveButtonLabel != null) {
			extras.putString(EXTRAS_POSITIVE_BUTTON_LABEL, positiveButtonLabel);
		}
		if (negativeButtonLabel != null) {
			extras.putString(EXTRAS_NEGATIVE_BUTTON_LABEL, negativeButtonLabel);
		}
		if (noneButtonLabel != null) {
			extras.putString(EXTRAS_NONE_BUTTON_LABEL, noneButtonLabel);
		}

		SimpleTimeDialog dialog = new SimpleTimeDialog();
		dialog.setArguments(extras);
		// The target fragment is what getTarget later returns as the listener.
		dialog.setTargetFragment(fragment, 0);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle extras = getArguments();
		final ObjectIdentification objectIdentification = extras.getParcelable(EXTRAS_OBJECT_IDENTIFICATION);
		String title = extras.getString(EXTRAS_TITLE);
		String label = extras.getString(EXTRAS_LABEL);
		final boolean allowNone = extras.getBoolean(EXTRAS_ALLOW_NONE_BUTTON);
		// Without a default time, the picker starts at 00:00.
		SfaTime defaultTime = extras.containsKey(EXTRAS_DEFAULT_TIME) ? extras.<SfaTime>getParcelable(EXTRAS_DEFAULT_TIME) : new SfaTime(0, 0);
		String positiveButtonLabel = extras.containsKey(EXTRAS_POSITIVE_BUTTON_LABEL) ? extras.getString(EXTRAS_POSITIVE_BUTTON_LABEL) : getString(R.string.apply);
		String negativeButtonLabel = extras.containsKey(EXTRAS_NEGATIVE_BUTTON_LABEL) ? extras.getString(EXTRAS_NEGATIVE_BUTTON_LABEL) : getString(R.string.cancel);
		String noneButtonLabel = extras.containsKey(EXTRAS_NONE_BUTTON_LABEL) ? extras.getString(EXTRAS_NONE_BUTTON_LABEL) : getString(R.string.date_not_fill);

		LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// create time picker
		final TimePicker timePicker = new TimePicker(getActivity());
		// In 24-hour mode the picker's hour runs 0 to 23, the same range that is read back into
		// SfaTime on apply.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(defaultTime.getHours());
		timePicker.setCurrentMinute(defaultTime.getMinutes());


		LinearLayout.LayoutParams digitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		final EditText digits = new EditText(getActivity());
		digits.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Every edit is converted and pushed into the picker; apply reads only the picker, never
		// this text.
		digits.addTextChangedListener(new TimeDialogInputTextWatcher(timePicker));

		_lblError = new TextView(getActivity());
		_lblError.setInputType(InputType.TYPE_CLASS_TEXT);
		_lblError.setTextSize(18);
		_lblError.setTextColor(Color.RED);
		// GONE takes no space in the layout until a validation failure makes the label visible.
		_lblError.setVisibility(View.GONE);
		_lblError.setSingleLine(false);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(_lblError);
		layout.addView(timePicker, rowLayoutParams);
		layout.addView(digits, digitParams);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(label);
		builder.setView(layout);
		// No listener here: AlertDialog dismisses itself after its own button handlers run, which
		// would make it impossible to stay open on a validation failure, so the real handler is
		// set in onShow.
		builder.setPositiveButton(positiveButtonLabel, null);

		builder.setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getTarget().onNegativeClick(SimpleTimeDialog.this, objectIdentification);
			}
		});
		// The "none" button reports a positive result with a null time and skips OnValidateClick
		// entirely.
		if (allowNone) {
			builder.setNeutralButton(noneButtonLabel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					getTarget().onPositiveClick(SimpleTimeDialog.this, objectIdentification, null);
				}
			});
		}

		_alertDialog = builder.create();

		_alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// getButton only returns the button once the dialog has been shown, which is why
				// this is done in the show listener.
				_alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SfaTime result = new SfaTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						ResultCollection validationResult = getTarget().OnValidateClick(SimpleTimeDialog.this, objectIdentification, result);
						// Each failure replaces the previous error text with all descriptions
						// joined by newlines; on success the dialog is dismissed right after the
						// callback.
						if (!validationResult.isSuccess()) {
							_lblError.setText(validationResult.getDescriptions("\n"));
							_lblError.setVisibility(View.VISIBLE);
						} else {
							getTarget().onPositiveClick(SimpleTimeDialog.this, objectIdentification, result);
							dismiss();
						}

					}
				});
			}
		});

		return _alertDialog;
	}

	private Listener getTarget() {
		// If no target fragment was set and the activity does not implement Listener, this cast
		// throws ClassCastException on the first click.
		return (getTargetFragment() == null) ? (Listener) getActivity() : (Listener) getTargetFragment();
	}

	/**
	 * Keeps the picker in step with the digits field; only afterTextChanged does any work.
	 */
	public static class TimeDialogInputTextWatcher implements TextWatcher {
		private TimePicker _timePicker;

		public TimeDialogInputTextWatcher(TimePicker timePicker) {
			_timePicker = timePicker;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Runs on each keystroke, so partial input also moves the picker to whatever time the
			// convertor returns for the current text.
			SfaTime result = StringToTimeConvertor.convert(editable.toString());
			_timePicker.setCurrentHour(result.getHours());
			_timePicker.setCurrentMinute(result.getMinutes());
		}
	}
}
