/*
 * Realization step that is itself the list fragment showing the current user's active journey log
 * records for the host activity. onAttach requires the host to implement IRealizationActivity.
 * onActivityCreated restores the scenario step from saved state when needed, builds the filter and
 * starts loader 0. Each loader result installs a new adapter whose rows offer edit and remove
 * actions. Remove goes through a confirmation dialog; a positive answer deactivates the record and
 * reloads through update(). The add button opens the edit dialog with no record.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.JourneyLog;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.Vehicle;
import cz.solmetro.sfa.filters.JourneyLogFilter;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.journeylog.JourneyLogEditDialog;
import cz.solmetro.sfa.ui.journeylog.JourneyLogItemListItemControl;
import cz.solmetro.sfa.ui.journeylog.JourneyLogListLoader;

import java.util.List;
import java.util.UUID;

public class JourneyLogStep extends ListFragmentBase implements IRealizationStep,
	LoaderManager.LoaderCallbacks<EntityResult<List<JourneyLog>>>,
	ConfirmationDialogFragment.Listener, JourneyLogEditDialog.Listener
{

	/**
	 * Host activity, set in onAttach; it supplies the ActivitySfa for the loader and the dialogs.
	 */
	private IRealizationActivity _realizationActivity;
	/**
	 * Built in onActivityCreated before the loader starts, because onCreateLoader passes it to
	 * JourneyLogListLoader.
	 */
	private JourneyLogFilter _filter;
	private FloatingActionButton fab;
	/**
	 * Set only through newInstance. A fragment recreated by the system lacks it, so its id is
	 * saved in onSaveInstanceState and reloaded in onActivityCreated.
	 */
	private ScenarioStep _step;

	private void setStep(ScenarioStep step) {
		_step = step;
	}

	public static JourneyLogStep newInstance(ScenarioStep step) {
		JourneyLogStep instance = new JourneyLogStep();
		instance.setStep(step);
		return instance;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			_realizationActivity = (IRealizationActivity)context;
		} catch (ClassCastException ex) {
			// Rethrows with a message naming the interface the host must implement, so a wrong
			// host fails at attach time.
			throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.journey_log_step;
	}

	@Override
	protected void onConfigureView(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onConfigureView(root, inflater, container, savedInstanceState);
		fab = root.findViewById(R.id.fab);
		// The add button shows only when the user has the journey log manage permission and a
		// vehicle exists for them.
		fab.setVisibility(User.getCurrent().hasPermission(CatalogContainer.Permission.JOURNEY_LOG_MANAGE) && Vehicle.existVehicleForCurrentUser() ? View.VISIBLE : View.GONE);
		fab.setOnClickListener(v -> {
			// A null record opens the dialog for a new entry; the edit action below passes the
			// existing record instead.
			JourneyLogEditDialog.newInstance(_realizationActivity.getActivitySfa(), null)
				.show(getChildFragmentManager(), "NewJourneyLog");
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the step only when newInstance did not set it and saved state carries its id.
		if (_step == null && savedInstanceState != null && savedInstanceState.containsKey("StepId")) {
			_step = getDao(ScenarioStep.class).load((UUID)savedInstanceState.getSerializable("StepId"));
		}
		_filter = new JourneyLogFilter();
		_filter.state = EntityState.Active;
		_filter.userId = User.getCurrentId();

		getListView().setDrawSelectorOnTop(true);

		// update() restarts the same loader id 0, replacing this loader's data.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		((EnhancedListAdapter)getListView().getAdapter()).notifyDataSetChanged();
	}

	@Override
	public String getTitle(Context context) {
		if (_step != null) {
			return _step.getName();
		} else {
			// Falls back to a generic title when no scenario step is known.
			return context.getString(R.string.journey_log);
		}
	}

	@Override
	public Integer getIcon() {
		return R.drawable.ic_car_sedan_centered;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (_step != null) {
			// Stored under the same "StepId" key that onActivityCreated reads back.
			state.putSerializable("StepId", _step.getId());
		}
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
	public boolean preventNextSteps(ActivitySfa activity) {
		return false;
	}

	@Override
	public ResultCollection realizationFinishValidation(ActivitySfa activity) {
		return null;
	}

	@Override
	public boolean isEmpty(ActivitySfa activity) throws Exception {
		return false;
	}

	@Override
	public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
		return null;
	}

	@Override
	public void save(IRealizationActivity realizationActivity) {}

	@Override
	public Fragment createFragment() {
		// Returns this instance, so the host shows the same object that answers the step queries.
		return this;
	}

	@Override
	public Loader<EntityResult<List<JourneyLog>>> onCreateLoader(int id, Bundle args) {
		return new JourneyLogListLoader(getActivity(), _realizationActivity.getActivitySfa().getId(), _filter);
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<List<JourneyLog>>> loader, EntityResult<List<JourneyLog>> result) {
		// A new adapter is built for every load result, so a reload through update() replaces the
		// list with fresh rows and actions.
		SimpleAdapter<JourneyLog> adapter = new SimpleAdapter<>(
			new StandardListItemControl<>(
				new JourneyLogItemListItemControl(getContext()),
				this::getListView,
				new IterableOf<>(),
				new IterableOf<>(
					new EditListItemAction<JourneyLog>(this::getActivity, (record) -> {
						JourneyLogEditDialog.newInstance(_realizationActivity.getActivitySfa(), record)
							.show(getChildFragmentManager(), "EditJourneyLog");
					}),
					new RemoveListItemAction<JourneyLog>(this::getActivity, (record) -> {
						// The delete dialog gets this fragment as listener, the record id (which
						// comes back in onPositiveClick) and the journey type name.
						ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, record.getId(), null, record.getJourneyType().getName())
							.show(getFragmentManager(), "ConfirmationDialog");
					}))));
		adapter.setItems(result.getEntity());
		setListAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<List<JourneyLog>>> loader) {
	}

	@Override
	public void update() {
		// Rerunning loader 0 queries again with the current filter, so saved changes appear in the
		// list.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onPositiveClick(ConfirmationDialogFragment sender, UUID recordId, Integer requestCode) {
		// Deletion only marks the record Inactive and saves it. The filter selects Active records,
		// so the record drops out of the reloaded list.
		JourneyLog record = getDao(JourneyLog.class).load(recordId);
		record.setState(EntityState.Inactive);
		record.save();
		update();
	}
	/**
	 * Declining leaves the record unchanged.
	 */
	@Override
	public void onNegativeClick(ConfirmationDialogFragment sender, UUID recordId, Integer requestCode) {}
}
