/*
 * Shows and edits the header of one promo action instance supplied by a parent provider: promo
 * action name, created activity, checked-by, status and comment. On activity creation it reads the
 * edit mode from a parent provider, fills the status spinner with active, header-valid statuses
 * behind a leading empty row, then pushes the instance's values into the controls. Status picks
 * are written straight into the shared instance and recolour the status label. onSave copies the
 * spinner and comment back, recomputes the checked-and-valid flag and saves, and does so only when
 * the mode is editable. The instance is fetched from the parent on every call, so each step works
 * on whatever object the provider returns at that moment.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionStatus;
import cz.solmetro.sfa.entities.base.PromoActionInstanceBase;
import cz.solmetro.sfa.filters.PromoActionStatusFilter;
import cz.solmetro.sfa.ui.listeners.IPromoActionInstanceProvider;

import java.util.List;

public class PromoActionInstanceHeaderFragment extends FragmentBase {

	@IView
	private TextView lblPromoActionName;
	@IView
	private TextView lblPromoActionNameLabel;
	@IView
	private TextView lblCreatedDate;
	@IView
	private TextView lblCreatedDateLabel;
	@IView
	private TextView lblCheckedBy;
	@IView
	private TextView lblCheckedByLabel;
	@IView
	private Spinner spStatus;
	@IView
	private TextView lblStatusLabel;
	@IView
	private EditText txtComment;
	@IView
	private TextView lblCommentLabel;

	private SimpleEntityAdapter<PromoActionStatus> _statusAdapter;
	private PromoActionInstanceEditMode _editMode;

	public static PromoActionInstanceHeaderFragment newInstance() {
		return new PromoActionInstanceHeaderFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// _editMode must be set before updateControls, because updateControlsEditability reads it;
		// onSave dereferences it as well.
		_editMode = getEditModeFromParent();

		// Statuses load first so the spinner already has its adapter when updateControls hands it
		// the instance's current status.
		loadPromoActionStatuses();
		updateControls();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.promo_action_instance_header_fragment;
	}

	/**
	 * Does nothing in read-only mode. The checked-and-valid flag is true only when the header,
	 * photo and SKU checks all pass; a valid header and photos with invalid SKUs stores false.
	 */
	public void onSave() {
		if (_editMode.isEditable()) {
			PromoActionInstance promoActionInstance = getPromoActionInstanceFromParent();
			// The selected item may be the leading null row, which clears the status.
			promoActionInstance.setStatus((PromoActionStatus) spStatus.getSelectedItem());
			promoActionInstance.setComment(txtComment.getText().toString());
			promoActionInstance.setIsCheckedAndValid(promoActionInstance.isCollectHeaderValid() && promoActionInstance.isCollectPhotoValid() &&
				promoActionInstance.isCollectSkuValid());
			getDao(PromoActionInstance.class).save(promoActionInstance);
		}
	}

	private void loadPromoActionStatuses() {
		final PromoActionStatusFilter filter = new PromoActionStatusFilter();
		filter.state = EntityState.Active;
		filter.validForHeader = true;
		// Only active statuses flagged as valid for the header are offered.
		List<PromoActionStatus> statuses = getDao(PromoActionStatus.class).getByFilter(filter);
		//insert empty for no selection
		statuses.add(0, null);
		// The list passed here already holds the null at position 0, so every real status sits one
		// position lower than in the DAO result.
		_statusAdapter = Utils.createSimpleEntityAdapter(getActivity(), statuses,
			PromoActionInstanceBase.Properties.STATUS.getFormatter());
		spStatus.setAdapter(_statusAdapter);
	}

	private void updateControls() {
		PromoActionInstance promoActionInstance = getPromoActionInstanceFromParent();
		PromoAction promoAction = promoActionInstance.getPromoAction();
		PromoAction.Properties.NAME.updateControlText(lblPromoActionNameLabel, lblPromoActionName, promoAction.getName());
		PromoActionInstanceBase.Properties.ACTIVITY.updateControlText(lblCreatedDateLabel, lblCreatedDate, promoActionInstance.getActivity());
		PromoActionInstanceBase.Properties.STATUS.updateControl(lblStatusLabel, spStatus, promoActionInstance.getStatus());
		PromoActionInstanceBase.Properties.CHECKED_BY.updateControlText(lblCheckedByLabel, lblCheckedBy, promoActionInstance.getCheckedBy());
		PromoActionInstanceBase.Properties.COMMENT.updateControl(lblCommentLabel, txtComment, promoActionInstance.getComment());

		// Editability and label colour are applied after the values are set, so the colour
		// reflects the status just loaded.
		updateControlsEditability();
		updateLabels();
	}

	/**
	 * Both input controls follow the edit mode. The selection listener is attached only when
	 * editable, so in read-only mode spinner changes never reach the instance.
	 */
	private void updateControlsEditability() {
		spStatus.setEnabled(_editMode.isEditable());
		txtComment.setEnabled(_editMode.isEditable());

		if (_editMode.isEditable()) {
			spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					// Each pick is written into the shared instance at once, before onSave, so
					// updateLabels and the detail activity see the new status.
					getPromoActionInstanceFromParent().setStatus((PromoActionStatus) spStatus.getSelectedItem());
					updateLabels();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		}
	}

	private PromoActionInstance getPromoActionInstanceFromParent() {
		return getParent(IPromoActionInstanceProvider.class, true).getPromoActionInstance();
	}

	private PromoActionInstanceEditMode getEditModeFromParent() {
		return getParent(IPromoActionInstanceEditModeProvider.class, true).getPromoActionInstanceEditMode();
	}

	private void updateLabels() {
		PromoAction promoAction = getPromoActionInstanceFromParent().getPromoAction();
		// Without a promo action there is no mandatory-status rule to check, so the label keeps
		// its colour and the detail activity is not refreshed.
		if (promoAction == null) {
			return;
		}

		// Red only when no status is chosen and the promo action's header status setting is
		// MANDATORY; every other case, including an optional setting with no status, shows blue.
		lblStatusLabel.setTextColor(getResources().getColor(
			(getPromoActionInstanceFromParent().getStatus() == null && CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectHeaderStatus())) ?
				R.color.sfa_red : R.color.TextBlue));
		// Only a PromoActionInstanceDetailActivity host is told to refresh its detail fragment;
		// other hosts get no notice.
		if (getActivity() instanceof PromoActionInstanceDetailActivity) {
			((PromoActionInstanceDetailActivity) getActivity()).updateDetailFragment();
		}
	}
}
