/*
 * Lets the user move one business case to another phase and either set its probability or pick an
 * acquisition result reason, then saves the case and its phase history. onCreateDialog loads the
 * case, fills the phase and reason spinners, and wires a phase listener that refreshes the
 * probability, the reasons and which panel is visible. The positive button validates the inputs
 * and writes phase, closing time, reason, probability and weighted revenue. When the phase
 * changed, it closes every open change log and opens a new one. The changingPhase flag is shared
 * between the initial setup and the phase listener so that the saved values shown first are not
 * overwritten.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AcquisitionResultReason;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCasePhase;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;
import cz.solmetro.sfa.filters.AcquisitionResultReasonFilter;
import cz.solmetro.sfa.filters.BusinessCasePhaseChangeLogFilter;
import cz.solmetro.sfa.filters.BusinessCasePhaseFilter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BusinessCaseEditPhaseDialog extends DialogFragmentBase {

	/**
	 * True while the dialog sets the phase spinner itself; the listener's next call only clears it
	 * instead of reloading probability and reasons.
	 */
	private boolean changingPhase;
	private ViewGroup pnlProbability;
	private EditText txtProbability;
	private Spinner spPhase;
	private Spinner spReason;
	private ViewGroup pnlReason;
	private TextView lblError;
	private SimpleEntityAdapter<BusinessCasePhase> _phaseAdapter;
	private SimpleEntityAdapter<AcquisitionResultReason> _reasonAdapter;

	/**
	 * Bundle wrapper that carries the business case id under a key prefixed with the class name;
	 * the id is stored as a Serializable and cast back to UUID on read.
	 */
	public static final class Args implements BundleEx {

		private static final String BUSINESS_CASE_ID = Args.class.getName() + ".BusinessCaseId";

		private final Bundle args;

		public Args(UUID businessCaseId) {
			this(new Bundle());
			this.args.putSerializable(BUSINESS_CASE_ID, businessCaseId);
		}

		Args(Bundle args) {
			this.args = args;
		}

		public UUID businessCaseId() {
			return (UUID) this.args.getSerializable(BUSINESS_CASE_ID);
		}

		@Override
		public Bundle asBundle() {
			return this.args;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The case id comes from the fragment arguments, so the dialog must be given
		// Args(...).asBundle() as its arguments before it is shown.
		final BusinessCase bc = this.getDao(BusinessCase.class).load(new Args(this.getArguments()).businessCaseId());
		boolean rwAllowance;
		// Any failure of the editability check is logged and treated as read-only, so the dialog
		// still opens, but with no confirm button and with disabled inputs.
		try {
			rwAllowance = new IsBusinessCaseEditable().apply(bc.getId());
		} catch (Exception e) {
			LogMessage.logException(e);
			rwAllowance = false;
		}

		View rv = LayoutInflater.from(this.getContext()).inflate(R.layout.business_case_edit_phase_dialog, null);
		this.spPhase = rv.findViewById(R.id.spPhase);
		this.pnlProbability = rv.findViewById(R.id.pnlProbability);
		this.txtProbability = rv.findViewById(R.id.txtProbability);
		this.pnlReason = rv.findViewById(R.id.pnlReason);
		this.spReason = rv.findViewById(R.id.spReason);
		this.lblError = rv.findViewById(R.id.lblError);

		// set listeners
		this.spPhase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reloads the case on each user selection so the comparison uses the saved phase,
				// probability and reason rather than the edited ones.
				if (!BusinessCaseEditPhaseDialog.this.changingPhase) {
					BusinessCase bc = BusinessCaseEditPhaseDialog.this.getDao(BusinessCase.class).load(
							new Args(BusinessCaseEditPhaseDialog.this.getArguments()).businessCaseId());
					BusinessCasePhase phase = (BusinessCasePhase) BusinessCaseEditPhaseDialog.this.spPhase.getSelectedItem();
					// Reselecting the saved phase restores the saved probability, and any other
					// phase shows that phase's default probability. For example, a case saved at
					// 40 shows 75 when the user picks a phase whose default is 75.
					if (bc.getCurrentPhase().equals(phase)) {
						BusinessCaseEditPhaseDialog.this.txtProbability.setText(TextUtils.formatPrice(bc.getProbability()));
					} else {
						BusinessCaseEditPhaseDialog.this.txtProbability.setText(TextUtils.formatPrice(phase.getProbability()));
					}

					// The reason list depends on the phase type, so it is rebuilt before any
					// reason is selected.
					BusinessCaseEditPhaseDialog.this.loadReasons(((BusinessCasePhase) BusinessCaseEditPhaseDialog.this.spPhase.getSelectedItem())
							.getPhaseType());
					// The saved reason is preselected only when its type matches the new phase's
					// reason type; otherwise position 0, the blank entry added by loadReasons, is
					// chosen.
					if (bc.getResultReason() != null && bc.getResultReason().getReasonType() == phase.getPhaseType().getReasonType()) {
						BusinessCaseEditPhaseDialog.this.spReason.setSelection(BusinessCaseEditPhaseDialog.this._reasonAdapter.getPosition(bc.getResultReason()));
					} else {
						BusinessCaseEditPhaseDialog.this.spReason.setSelection(0);
					}
					BusinessCaseEditPhaseDialog.this.updateVisibility();
				} else {
					// Consumes the selection event caused by the initial setSelection, leaving the
					// saved probability and reason in place.
					BusinessCaseEditPhaseDialog.this.changingPhase = false;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// init data
		this.loadPhases();
		// Reasons are loaded for the saved phase's type so that the saved reason can be found by
		// getPosition below.
		this.loadReasons(bc.getCurrentPhase().getPhaseType());
		// Must be set before setSelection so that the listener's resulting call skips the reload
		// that would replace the saved probability and reason.
		this.changingPhase = true;
		this.spPhase.setSelection(this._phaseAdapter.getPosition(bc.getCurrentPhase(), true));
		this.txtProbability.setText(TextUtils.formatPrice(bc.getProbability()));
		this.spReason.setSelection(this._reasonAdapter.getPosition(bc.getResultReason()));
		this.lblError.setVisibility(View.GONE);
		this.updateVisibility();

		// create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
		builder.setTitle(R.string.current_phase_change)
				.setView(rv)
				.setNegativeButton(R.string.cancel, null);
		// Without edit rights only the cancel button is added, and the inputs below are disabled.
		if (rwAllowance) {
			builder.setPositiveButton(R.string.confirm, null);
		}

		this.spPhase.setEnabled(rwAllowance);
		this.txtProbability.setEnabled(rwAllowance);
		this.spReason.setEnabled(rwAllowance);

		AlertDialog dialog = builder.create();
		// Touching outside does not close the dialog, so it is left only through cancel or a
		// successful confirm.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {

				// The click handler is attached once the dialog is shown, replacing the builder's
				// null listener, so that a failed validation keeps the dialog open instead of
				// dismissing it.
				Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						BusinessCase businessCase = BusinessCaseEditPhaseDialog.this.getDao(BusinessCase.class).load(
								new Args(BusinessCaseEditPhaseDialog.this.getArguments()).businessCaseId());

						ResultCollection rc = new ResultCollection();
						// Phases without a reason type need a probability that parses as
						// SfaDecimal; empty or non-numeric text adds a required-field error.
						if (((BusinessCasePhase) BusinessCaseEditPhaseDialog.this.spPhase.getSelectedItem()).getPhaseType().getReasonType() == AcquisitionResultReasonType.NOT_SET) {
							boolean hasProbability = true;
							try {
								new SfaDecimal(BusinessCaseEditPhaseDialog.this.txtProbability.getText().toString());
							} catch (NumberFormatException e) {
								hasProbability = false;
							}
							if (!hasProbability) {
								rc.add(Result.ResultType.ERROR,
										BusinessCaseEditPhaseDialog.this.getString(R.string.field_is_required,
												BusinessCaseEditPhaseDialog.this.getString(R.string.probability)));
							}
						}
						// Phases with a reason type need a reason; the blank first entry is null
						// and fails this check.
						if (((BusinessCasePhase) BusinessCaseEditPhaseDialog.this.spPhase.getSelectedItem()).getPhaseType().getReasonType() != AcquisitionResultReasonType.NOT_SET
								&& BusinessCaseEditPhaseDialog.this.spReason.getSelectedItem() == null) {
							rc.add(Result.ResultType.ERROR,
									BusinessCaseEditPhaseDialog.this.getString(R.string.field_is_required,
											BusinessCaseEditPhaseDialog.this.getString(R.string.reason)));
						}
						if (rc.isSuccess()) {
							BusinessCasePhase phase = (BusinessCasePhase) BusinessCaseEditPhaseDialog.this.spPhase.getSelectedItem();
							// Compared against the phase loaded before setCurrentPhaseId, so the
							// change logs are touched only on a real phase change.
							boolean phaseChanged = !businessCase.getCurrentPhase().equals(phase);
							businessCase.setCurrentPhaseId(phase.getId());
							// Any phase type other than IN_PROGRESS stamps the closing time with
							// the current moment.
							if (phase.getPhaseType() != BusinessCasePhaseType.IN_PROGRESS) {
								businessCase.setClosedDatetime(new Date());
							}
							if (phase.getPhaseType().getReasonType() == AcquisitionResultReasonType.NOT_SET) {
								businessCase.setResultReasonId(null);
								businessCase.setProbability(new SfaDecimal(BusinessCaseEditPhaseDialog.this.txtProbability.getText().toString()));
							} else {
								// For result phases the probability follows the chosen reason: a
								// SUCCESS reason gives 100 and any other reason gives 0.
								businessCase.setResultReasonId(((AcquisitionResultReason) BusinessCaseEditPhaseDialog.this.spReason.getSelectedItem())
										.getId());
								businessCase.setProbability(businessCase.getResultReason().getReasonType() == AcquisitionResultReasonType.SUCCESS ? new SfaDecimal(
										"100") : SfaDecimal.ZERO);
							}
							// Weighted revenue is the nominal revenue scaled by the percentage,
							// e.g. 2000 at 25 gives 2000 × 25 / 100 = 500.
							businessCase.setWeightedRevenue(businessCase.getNominalRevenue().multiply(businessCase.getProbability()).divide(100));
							businessCase.save();
							// handle phase change
							if (phaseChanged) {
								// close last open phase change log
								BusinessCasePhaseChangeLogFilter lastLogFilter = new BusinessCasePhaseChangeLogFilter();
								// Matches this case's logs that are still open, meaning those
								// whose validTo is the far-future date that new logs receive
								// below.
								lastLogFilter.businessCaseId = businessCase.getId();
								lastLogFilter.validTo = new SfaDate(9999, 11, 31);
								for (BusinessCasePhaseChangeLog log : BusinessCaseEditPhaseDialog.this.getDao(BusinessCasePhaseChangeLog.class)
										.getByFilter(lastLogFilter)) {
									// Open logs end today, the same day the new log starts.
									log.setValidTo(SfaDate.getToday());
									log.save();
								}
								// open new phase change log
								BusinessCasePhaseChangeLog log = new BusinessCasePhaseChangeLog();
								log.setCode("");
								log.setBusinessCaseId(businessCase.getId());
								log.setPhaseId(businessCase.getCurrentPhaseId());
								log.setProbability(businessCase.getProbability());
								log.setValidFrom(SfaDate.getToday());
								log.setValidTo(new SfaDate(9999, 11, 31));
								log.setState(EntityState.Active);
								log.save();
							}
							dialog.dismiss();
						} else {
							// All collected errors are shown at once, and the dialog stays open
							// for correction.
							BusinessCaseEditPhaseDialog.this.lblError.setText(rc.getDescriptions());
							BusinessCaseEditPhaseDialog.this.lblError.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
		return dialog;
	}

	/**
	 * The probability panel shows only for IN_PROGRESS phases and the reason panel only for the
	 * others, so exactly one of the two is visible.
	 */
	private void updateVisibility() {
		this.pnlProbability.setVisibility(((BusinessCasePhase) this.spPhase.getSelectedItem()).getPhaseType() == BusinessCasePhaseType.IN_PROGRESS ? View.VISIBLE
				: View.GONE);
		this.pnlReason.setVisibility(((BusinessCasePhase) this.spPhase.getSelectedItem()).getPhaseType() == BusinessCasePhaseType.IN_PROGRESS ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Offers the active phases that belong to the current user's areas, matched by the area ids.
	 */
	private void loadPhases() {
		BusinessCasePhaseFilter filter = new BusinessCasePhaseFilter();
		filter.state = EntityState.Active;
		filter.orgUnitIds = new ListOf<>(new Mapped<>(SfaEntity::getId, new AreasForCurrentUser()));
		this._phaseAdapter = Utils.createSimpleEntityAdapter(this.getActivity(), this.getDao(BusinessCasePhase.class).getByFilter(filter),
				new DefaultNameFormatter(R.string.not_assigned));
		this.spPhase.setAdapter(this._phaseAdapter);
	}

	/**
	 * Lists the active reasons whose type matches the phase type's reason type, and replaces the
	 * spinner's adapter on each call.
	 */
	private void loadReasons(BusinessCasePhaseType phaseType) {
		AcquisitionResultReasonFilter filter = new AcquisitionResultReasonFilter();
		filter.state = EntityState.Active;
		filter.reasonType = phaseType.getReasonType();
		List<AcquisitionResultReason> data = this.getDao(AcquisitionResultReason.class).getByFilter(filter);
		// The null at position 0 is the "not assigned" choice; the formatter displays it with the
		// not_assigned text.
		data.add(0, null);
		this._reasonAdapter = Utils.createSimpleEntityAdapter(this.getActivity(), data, new DefaultNameFormatter(R.string.not_assigned));
		this.spReason.setAdapter(this._reasonAdapter);
	}
}
