/*
 * Shows the header of one trip template (name, area, last change and who made it, recurrence
 * window) and lets users with the manage permission rename it or edit its recurrence. onCreate
 * finds the template by the id argument. onCreateView loads its recurrence, binds the views and
 * fills them through updateControls, and updateDetail repeats that for another template. A rename
 * goes from the SimpleTextFragment callback to saveHeader. A recurrence edit goes from the dialog
 * callback, which looks the template up again. Both then refresh the hosting activity's list or
 * section.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IPerson;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivityRecurrencyProxy;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;

import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * Acts as listener for both dialogs it opens, so it has two onPositiveClick overloads, one per
 * dialog type.
 */
public class TripTemplateDetailHeaderFragment extends FragmentBase implements TripTemplateActivity.ITripTemplateDetailFragment,
		SimpleTextFragment.Listener, TripTemplateRecurrenceDialog.Listener {
	private TextView txtName;
	private TextView area;
	private TextView frequency;
	private TextView from;
	private TextView to;
	private TextView lblUpdatedDatetime;
	private TextView lblUpdatedBy;
	private ViewGroup pnlFrom;
	private ViewGroup pnlTo;
	private ViewGroup pnlFrequency;
	/**
	 * When true, the next updateControls opens the name dialog once and then clears the flag.
	 */
	private boolean _popNameEditDialog = false;
	private TextView recurrency;

	/**
	 * Opens the name editor prefilled with the current name; the entered text comes back through
	 * onPositiveClick(SimpleTextFragment, ...).
	 */
	private final View.OnClickListener _nameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleTextFragment.newInstance(TripTemplateDetailHeaderFragment.this, null, _tripTemplate.getName(), getString(R.string.name_label), false,
					true, _tripTemplate.getName()).show(getFragmentManager(), "NameDialog");
		}
	};
	private TripTemplateProxy _tripTemplate;
	/**
	 * May be null when the template has no recurrence; updateControls treats null like an inactive
	 * recurrence.
	 */
	private ActivityRecurrencyProxy _activityRecurrency;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateView dereferences _tripTemplate, so this id argument must be present and match a
		// loaded template.
		if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			UUID id = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
			// Linear scan by first id; the first match wins, and no match leaves _tripTemplate
			// unset.
			for (TripTemplateProxy tt : TripTemplateProxy.getTripTemplates()) {
				if (tt.GetFirstId().equals(id)) {
					_tripTemplate = tt;
					break;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Loaded before updateControls runs, because that method reads it to choose between the
		// recurrence and no-recurrence display.
		_activityRecurrency = _tripTemplate.tryLoadActivityRecurrency();

		View view = inflater.inflate(R.layout.trip_template_detail_header, container, false);

		findViews(view);

		// Must follow findViews, since it writes into the fields that call assigns.
		updateControls();

		boolean isBaliarneCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_baliarne_custom);

		// The custom resource flag forces read-only mode even for users with the permission; in
		// that mode no click listener is attached, so name and recurrence cannot be edited.
		if (!User.getCurrent().hasPermission(CatalogContainer.Permission.TRIP_TEMPLATE_MANAGE) || isBaliarneCustom) {
			view.findViewById(R.id.recurrency).setEnabled(false);
			view.findViewById(R.id.from).setEnabled(false);
			view.findViewById(R.id.to).setEnabled(false);
			view.findViewById(R.id.frequency).setEnabled(false);
		} else {
			this.txtName.setOnClickListener(this._nameClickListener);
			view.findViewById(R.id.pnlReccurency).setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					TripTemplateRecurrenceDialog trd = new TripTemplateRecurrenceDialog();
					// Only the template id goes to the dialog; the edited state is re-read from
					// TripTemplateProxy in the recurrence onPositiveClick.
					TripTemplateRecurrenceDialog.Args args = new TripTemplateRecurrenceDialog.Args(_tripTemplate.GetFirstId());
					trd.setArguments(args.asBundle());
					trd.show(getChildFragmentManager(), "TripTemplateRecurrenceDialog");
				}
			});
			view.findViewById(R.id.recurrency).setEnabled(true);
			view.findViewById(R.id.from).setEnabled(true);
			view.findViewById(R.id.to).setEnabled(true);
			view.findViewById(R.id.frequency).setEnabled(true);
		}
		return view;
	}

	private void findViews(View view) {
		txtName = (TextView) view.findViewById(R.id.lblName);
		area = (TextView) view.findViewById(R.id.area);

		frequency = (TextView) view.findViewById(R.id.frequency);
		from = (TextView) view.findViewById(R.id.from);
		to = (TextView) view.findViewById(R.id.to);

		lblUpdatedDatetime = (TextView) view.findViewById(R.id.updated_datetime);
		lblUpdatedBy = (TextView) view.findViewById(R.id.updated_by);
		recurrency = (TextView) view.findViewById(R.id.recurrency);
		recurrency = (TextView) view.findViewById(R.id.recurrency);

		recurrency = (TextView) view.findViewById(R.id.recurrency);

		pnlFrom = (ViewGroup) view.findViewById(R.id.pnlFrom);
		pnlTo = (ViewGroup) view.findViewById(R.id.pnlTo);
		pnlFrequency = (ViewGroup) view.findViewById(R.id.pnlFrequency);

	}

	/**
	 * Swaps the shown template and loads its recurrence.
	 */
	public void updateDetail(TripTemplateProxy tt) {
		_tripTemplate = tt;
		// Recurrence is reloaded with the template, so stale data from the previous template is
		// never shown.
		_activityRecurrency = _tripTemplate.tryLoadActivityRecurrency();
		updateControls();
	}

	private void updateControls() {
		txtName.setText(_tripTemplate.getName());
		area.setText(_tripTemplate.getArea().getName());
		// Shows the date only, in the default locale's format, with the time of day dropped.
		lblUpdatedDatetime.setText(SimpleDateFormat.getDateInstance().format(_tripTemplate.getUpdatedDatetime()));
		// Looks up the last editor by id through the User DAO before formatting the name.
		lblUpdatedBy.setText(new PersonNameFormatter().format(
				getContext(),
				(IPerson) SfaApp.getInstance().getDao(User.class).load(_tripTemplate.getUpdatedById())));

		// Only an Active recurrence counts. For example, an Active one with begin date set and end
		// date null shows "yes", the formatted start, an empty end and its frequency. A missing or
		// inactive one shows "no" and hides the three panels.
		if (_activityRecurrency != null && _activityRecurrency.getState().equals(EntityState.Active)) {
			recurrency.setText(R.string.yes);
			updateVisibility(true);
			from.setText(_activityRecurrency.getBeginDate() == null ? "" : _activityRecurrency.getBeginDate().toStringFormatted());
			to.setText(_activityRecurrency.getEndDate() == null ? "" : _activityRecurrency.getEndDate().toStringFormatted());
			frequency.setText(String.valueOf(_activityRecurrency.getFrequency()));
		} else {
			recurrency.setText(R.string.no);
			updateVisibility(false);
		}
		if (_popNameEditDialog) {
			txtName.callOnClick();
			_popNameEditDialog = false;
		}
	}

	private void updateVisibility(boolean isVisible) {
		// GONE, not INVISIBLE, so the hidden rows take no space in the layout.
		this.pnlFrom.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		this.pnlTo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		this.pnlFrequency.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private boolean CheckNameFilled() {
		// Reads the text view, not the template, so it checks the value onPositiveClick has just
		// written there.
		String name = this.txtName.getText().toString();
		if (name.equals("")) {
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.warning)
					.setMessage(getActivity().getString(R.string.missing_name));

			// No buttons are set, so cancelling is the only way out, and it reopens the name
			// editor until a name is given.
			ad.setOnCancelListener(new AlertDialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					txtName.callOnClick();
				}
			});
			ad.show();
			return false;
		}
		return true;
	}

	private void saveHeader() {

		if (!CheckNameFilled())
			return;

		// The template's name is updated only after the check passes; an empty entry leaves the
		// stored name as it was.
		_tripTemplate.setName(this.txtName.getText().toString());

		// Hosts other than these two activities get no refresh.
		if (getActivity() instanceof TripTemplateActivity) {
			((TripTemplateActivity) getActivity()).updateListFragment(_tripTemplate);
		} else {
			if (getActivity() instanceof MainActivity)
				((MainActivity) getActivity()).getLoadedSection().filter(((MainActivity) getActivity()).getLoadedSection().getFilter());
		}
	}

	@Override
	public void onPositiveClick(SimpleTextFragment dialog, ObjectIdentification id, String text) {
		// Set before saveHeader because both the check and the save read the name from txtName.
		txtName.setText(text);
		saveHeader();
	}

	@Override
	public void onNegativeClick(SimpleTextFragment dialog, ObjectIdentification id) {
	}

	// TripTemplateRecurrence listeners
	@Override
	public void onPositiveClick(TripTemplateRecurrenceDialog trd) {
		// Looks the template up again by id to pick up what the dialog saved; if none matches, the
		// current instance stays.
		UUID uuid = _tripTemplate.GetFirstId();
		for (TripTemplateProxy tt : TripTemplateProxy.getTripTemplates()) {
			if (tt.GetFirstId().equals(uuid)) {
				_tripTemplate = tt;
				break;
			}
		}
		_activityRecurrency = _tripTemplate.tryLoadActivityRecurrency();
		updateControls();

		// Same host refresh as saveHeader: TripTemplateActivity updates its list, MainActivity
		// re-applies the loaded section's current filter.
		if (getActivity() instanceof TripTemplateActivity) {
			((TripTemplateActivity) getActivity()).updateListFragment(_tripTemplate);
		} else {
			if (getActivity() instanceof MainActivity)
				((MainActivity) getActivity()).getLoadedSection().filter(((MainActivity) getActivity()).getLoadedSection().getFilter());
		}
	}

}
