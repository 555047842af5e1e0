/*
 * Shows one tenant's synchronization settings as a list and lets the user edit them. The tenant id
 * comes from the arguments that newInstance sets, and each refresh rereads the settings from the
 * SetupDefinition for that id, found through the nearest ITenantSetupDefinitionProvider parent,
 * then builds a fresh adapter. A row click, or a checkbox turned on, calls the setting's
 * onChangeRequired with this fragment as the ISettingBaseController. The changeSetting overloads
 * it implements open either a number picker or the nested entity selection dialog. Their results
 * are written back into the definition and the list is rebuilt.
 */
package cz.solmetro.sfa.ui.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.sync.setup.definition.EntitySelection;
import cz.solmetro.amber.sync.setup.definition.EntitySelectionRow;
import cz.solmetro.amber.sync.setup.definition.ISettingBaseController;
import cz.solmetro.amber.sync.setup.definition.IntValueSetting;
import cz.solmetro.amber.sync.setup.definition.SettingBase;
import cz.solmetro.amber.sync.setup.definition.SetupDefinition;
import cz.solmetro.amber.sync.setup.definition.TenantSetupDefinitionMap;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.dialogs.NumberPickerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SynchronizationSetupDetailFragment extends ListFragmentBase implements SynchronizationSetupDetailAdapter.OnItemClickListener, NumberPickerFragment.Listener, ISettingBaseController {
	
	/*
	 * Variables
	 */
	
	public static final String EXTRA_TENANT_ID = "cz.solmetro.sfa.ui.sync.SynchronizationSetupDetailFragment.TenantId";
	/**
	 * Read back from the arguments in onCreate; it is the key into the TenantSetupDefinitionMap on
	 * every lookup.
	 */
	private UUID _tenantId;
	
	
	/**
	 * The id travels in the arguments Bundle rather than a field, so Android restores it when it
	 * re-creates the fragment.
	 */
	public static SynchronizationSetupDetailFragment newInstance(UUID tenantId) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_TENANT_ID, tenantId);
		SynchronizationSetupDetailFragment fragment = new SynchronizationSetupDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		_tenantId = (UUID)args.getSerializable(EXTRA_TENANT_ID);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilt on every resume so the rows reflect the current definition each time the
		// fragment returns to the foreground.
		updateList();
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		
		SynchronizationSetupDetailAdapter adapter = (SynchronizationSetupDetailAdapter)getListAdapter();
		SettingBase item = adapter.getItem(position);
		// The setting chooses its own editor by calling back into one of the changeSetting
		// overloads; the position is passed so the result can be matched to the row later.
		item.onChangeRequired(this, position);
	}
	
	
	@Override
	public <TValue> void changeSetting(IntValueSetting setting, int position) {
		Integer value = setting.getValue();
		// Starts at the stored value, or 1 when none is set, within 1 to 999. Passing this
		// fragment and the position lets onPositiveClick find the same row again.
		NumberPickerFragment f = NumberPickerFragment.newInstance(this, null, position, setting.getName(), getString(R.string.value_setting_new_value), value == null ? 1 : value, 1, 999);
		f.show(getFragmentManager(), "ValueSetting");
	}
	
	@Override
	public void changeSetting(EntitySelection setting, int position) {
		Bundle args = new Bundle();
		// The dialog reads the setting back from these arguments. It is shown through the child
		// fragment manager so its getParent lookup reaches this fragment.
		args.putSerializable(EntitySelectionDialog.EXTRA_ENTITY_SELECTION, setting);
		EntitySelectionDialog dialog = new EntitySelectionDialog();
		dialog.setArguments(args);
		dialog.show(getChildFragmentManager(), "EntitySelection");
	}

	
	/*
	 * SynchronizationSetupDetailAdapter.OnItemClickListener
	 */
	
	@Override
	public void onCheckedChanged(SynchronizationSetupDetailAdapter adapter, int position, boolean isChecked) {
		SettingBase item = adapter.getItem(position);
		
		// Acts only when the box differs from the stored state, so rebinding a row to its current
		// value does nothing. Turning on opens the editor, and the setting becomes enabled only
		// when the editor confirms. Turning off resets the setting and redraws.
		if (item.getIsEnabled() != isChecked) {
			if (isChecked) {
				item.onChangeRequired(this, position);
			} else {
				item.reset();
				updateList();
			}
		}
	}
	
	
	/*
	 * NumberPickerFragment.Listener
	 */
	
	@Override
	public void onPositiveClick(UUID id, Integer position, Integer value) {
		// The position is the one handed to the picker by the IntValueSetting overload, so that
		// row is expected to be an IntValueSetting.
		IntValueSetting item = (IntValueSetting)((SynchronizationSetupDetailAdapter)getListAdapter()).getItem(position);
		item.setValue(value);
		item.setIsEnabled(true);
		updateList();
	}
	
	@Override
	public void onNegativeClick(UUID id, Integer position) {
		// Cancelling leaves the setting unchanged; rebuilding returns a box the user just ticked
		// to its stored unchecked state.
		updateList();
	}
	
	
	/*
	 * Private methods
	 */
	
	private void updateList() {
		log("updateList");
		// A new adapter is built on each call instead of refreshing the old one, so every row is
		// redrawn from the definition.
		List<SettingBase> settings = getSetupDefinition().combineAllSettings();
		SynchronizationSetupDetailAdapter adapter = new SynchronizationSetupDetailAdapter(getActivity(), settings);
		adapter.setOnItemClickListener(this);
		setListAdapter(adapter);
	}
	
	private void updateEntitySelection(EntitySelection setting) {
		// The edited setting is merged into the definition's own entry with the same key, so the
		// change lives in the shared map that later refreshes read.
		EntitySelection entitySelection = getSetupDefinition().getEntitySelections().getByKey(setting.getKey());
		entitySelection.mergeWith(setting);
		updateList();
	}
	
	private SetupDefinition getSetupDefinition() {
		return getTenantSetupDefinitionMap().get(_tenantId);
	}
	
	private TenantSetupDefinitionMap getTenantSetupDefinitionMap() {
		return getDefinitionsProvider().getTenantSetupDefinitions();
	}
	
	/**
	 * Gets tenant setup definitions provider
	 */
	private ITenantSetupDefinitionProvider getDefinitionsProvider() {
		return getParent(ITenantSetupDefinitionProvider.class, true);
	}

	
	/**
	 * Multi-choice dialog with one checkbox per row of an EntitySelection. Checked indices are
	 * tracked in _selectedEntityRows and kept across re-creation through saved state. Apply writes
	 * them back into the rows and hands the setting to the parent fragment.
	 */
	public static class EntitySelectionDialog extends DialogFragmentBase {

		public static final String EXTRA_ENTITY_SELECTION = "cz.solmetro.sfa.ui.sync.SynchronizationSetupDetailFragment.EntitySelectionDialog.EntitySelection";
		private static final String SAVED_STATE_SELECTED_ROWS = "cz.solmetro.sfa.ui.sync.SynchronizationSetupDetailFragment.EntitySelectionDialog.SelectedRows";
		/**
		 * Indices of the checked rows, not row objects; Apply maps them back by index.
		 */
		private ArrayList<Integer> _selectedEntityRows;
		
		
		public EntitySelectionDialog() {
			super();
		}
		
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			super.onCreateDialog(savedInstanceState);

			// Saved indices win over the rows' stored flags, so a rotation keeps choices made in
			// the open dialog.
			boolean restoring = savedInstanceState != null 
					&& savedInstanceState.containsKey(SAVED_STATE_SELECTED_ROWS);

			_selectedEntityRows = restoring
					? savedInstanceState.getIntegerArrayList(SAVED_STATE_SELECTED_ROWS)
					: new ArrayList<Integer>();

			Bundle args = getArguments();
			EntitySelection entitySelection = (EntitySelection) 
					args.getSerializable(EXTRA_ENTITY_SELECTION);
			CollectionBase<EntitySelectionRow> rows = entitySelection.getRows();
			String[] entityNames = new String[rows.size()];
			boolean[] selectedNames = new boolean[rows.size()];

			for (int i = 0; i < rows.size(); i++) {
				EntitySelectionRow row = rows.get(i);
				entityNames[i] = row.getName();
				selectedNames[i] = row.getIsSelected();

				// Seeds the list from the stored flags only on a fresh open, e.g. rows A
				// (selected), B, C (selected) give [0, 2].
				if (!restoring && row.getIsSelected())
					_selectedEntityRows.add(i);
			}

			AlertDialog.Builder entitySelectionDialog = new AlertDialog.Builder(getActivity());
			entitySelectionDialog.setTitle(entitySelection.getName());
			entitySelectionDialog.setMultiChoiceItems(
					entityNames, selectedNames, new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							if (isChecked) {
								_selectedEntityRows.add(which);
							} else if (_selectedEntityRows.contains(which)) {
								// Integer.valueOf makes this remove by value; remove(int) would
								// remove the element at index which instead.
								_selectedEntityRows.remove(Integer.valueOf(which));
							}
						}
					});
			entitySelectionDialog.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle args = getArguments();
							EntitySelection entitySelection = 
									(EntitySelection) args.getSerializable(EXTRA_ENTITY_SELECTION);
							CollectionBase<EntitySelectionRow> rows = entitySelection.getRows();

							for (int i = 0; i < rows.size(); i++) {
								EntitySelectionRow row = rows.get(i);
								// Each row is selected exactly when its index is in the list, so
								// unticked rows are cleared as well.
								row.setIsSelected(_selectedEntityRows.contains(i));
							}
							
							// Applying enables the setting even when no row is left selected.
							entitySelection.setIsEnabled(true);
							getParent().updateEntitySelection(entitySelection);
						}
					});
			entitySelectionDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling rebuilds the list so a checkbox ticked to open this
							// dialog reverts to its stored state.
							getParent().updateList();
						}
					});

			return entitySelectionDialog.create();
		}
		
		
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Stores the in-progress choices that onCreateDialog picks up on re-creation.
			outState.putIntegerArrayList(SAVED_STATE_SELECTED_ROWS, _selectedEntityRows);
		}
		
		
		private SynchronizationSetupDetailFragment getParent() {
			return getParent(SynchronizationSetupDetailFragment.class, true);
		}
	}
}
