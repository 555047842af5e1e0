/*
 * Acts as one step of an activity realization, listing the inventories tied to the current
 * activity and opening an inventory's detail on click. The hosting activity must implement
 * IRealizationActivity, which supplies the activity id for the loader and for the detail intent.
 * The scenario step is set through newInstance and, after recreation, reloaded by the id saved in
 * the state bundle. Validation counts activity inventories still in NEW state as errors, and these
 * can block later steps when the step demands fulfillment.
 */
package cz.solmetro.sfa.ui.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.InventoryTuple;
import cz.solmetro.sfa.entities.InventoryTupleCollection;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.filters.ActivityInventoryFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;

import java.util.List;
import java.util.UUID;

public class InventoryStep extends ListFragmentBase implements IRealizationStep, LoaderManager.LoaderCallbacks<EntityResult<InventoryTupleCollection>> {

	private static final String STEP_ID_KEY = "StepId";
	private static final String EXTRA_INVENTORY_ID = "cz.solmetro.sfa.ui.inventory.InventoryDetailActivity.InventoryId";
	/**
	 * These extra keys must match the ones InventoryDetailActivity reads; both ids are passed as
	 * strings.
	 */
	private static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.inventory.InventoryDetailActivity.ActivityId";

	// Attributes
	private ScenarioStep _step;
	private IRealizationActivity _realizationActivity;
	private InventoryTupleAdapter _adapter;
		
	private void setStep(ScenarioStep step){
		this._step = step;
	}
	
	/**
	 * The step is held in a field rather than in arguments, so onSaveInstanceState keeps only its
	 * id.
	 */
	public static InventoryStep newInstance(ScenarioStep step) {
		InventoryStep result = new InventoryStep();
		result.setStep(step);
		return result;
	}
	
	// Initialization
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			_realizationActivity = (IRealizationActivity) context;
		} catch (ClassCastException e) {
			// A host that does not implement IRealizationActivity fails here at attach time with a
			// descriptive ClassCastException.
			throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return cz.solmetro.sfa.R.layout.inventory_step;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// When the system recreates the fragment, newInstance is not called and _step is null, so
		// the step is loaded from the DAO by the saved id.
		if (_step == null && savedInstanceState != null && savedInstanceState.containsKey(STEP_ID_KEY)){
			_step = getDao(ScenarioStep.class).load((UUID) savedInstanceState.getSerializable(STEP_ID_KEY));
		}

		// Loader id 0 with no arguments; onCreateLoader takes the activity id from the host
		// instead.
		getLoaderManager().initLoader(0, null, this);
	}
	
	// Overridden methods
	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		
		InventoryTuple et = _adapter.getItem(position);
		startInventoryDetailActivity(et);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this._step != null) {
			outState.putSerializable(STEP_ID_KEY, this._step.getId());
		}
	}
	
	

	@Override
	public String getTitle(Context context) {
		if (_step != null) return _step.getName();
		return context.getString(R.string.inventory);
	}

	@Override
	public Integer getIcon() {
		return R.drawable.ic_clipboard_checks;
	}
	
	@Override
	public void save(IRealizationActivity activity) {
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
	public boolean isEmpty(ActivitySfa activity) throws Exception {
		return false;
	}
	
	@Override
	public boolean preventNextSteps(ActivitySfa activity) {
		if (_step == null || !_step.getBlockUntilFulfillment()) return false;
		Integer numberOfMandatoryTask = getNumberOfMandatoryTask(activity);
		// Example: with block-until-fulfillment set and one inventory still NEW, the count is 1
		// and the next steps are blocked. With none the count is 0 and they are not.
		return numberOfMandatoryTask != null && numberOfMandatoryTask > 0;
	}
	
	@Override
	public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
		List<Result> results = resultInternal(activity).getResults(Result.ResultType.ERROR);
		// resultInternal adds at most one error, so the count is 0 or 1.
		return results == null? null : results.size();
	}
	
	@Override
	public ResultCollection realizationFinishValidation(ActivitySfa activity) {
		// Requires _step to be set. A step that ignores duties returns null instead of a result
		// collection.
		if (_step.getIgnoreDuties()) return null;
		return resultInternal(activity);
	}

	// Private methods
	private void startInventoryDetailActivity(InventoryTuple tuple) {
		// A null tuple from the adapter opens nothing.
		if (tuple == null) return;
		
		Intent i = new Intent(getActivity(), InventoryDetailActivity.class);
		i.putExtra(EXTRA_INVENTORY_ID, tuple.getInventory().getId().toString());
		i.putExtra(EXTRA_ACTIVITY_ID, _realizationActivity.getActivitySfa().getId().toString());
		startActivity(i);
	}

	private ResultCollection resultInternal(ActivitySfa activity) {
		ResultCollection result = new ResultCollection();
		
		ActivityInventoryFilter aiFilter = new ActivityInventoryFilter();
		aiFilter.activityId = activity.getId();
		// Only this activity's inventories still in NEW state count, and one or many of them
		// produce a single error message.
		aiFilter.state = ActivityInventoryState.NEW;
		
		List<ActivityInventory> activityInventories = getDao(ActivityInventory.class).getByFilter(aiFilter);
		
		if (activityInventories.size() > 0)
			result.addError(SfaApp.getContext().getString(R.string.activity_inventory_uncofirmed));
		
		return result;
	}
	
	// ---------------------------------------------------------------
	// Loader
	// ---------------------------------------------------------------

	@Override
	public void onLoaderReset(Loader<EntityResult<InventoryTupleCollection>> loader) {
	}

	@Override
	public Loader<EntityResult<InventoryTupleCollection>> onCreateLoader(int id, Bundle args) {
		return new InventoryListLoader(getActivity(), _realizationActivity.getActivitySfa().getId());
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<InventoryTupleCollection>> loader, EntityResult<InventoryTupleCollection> data) {
		// A new adapter is built from each load result, and _adapter, which onListItemClick reads,
		// is set only here.
		_adapter = new InventoryTupleAdapter(getActivity(), data.getEntity());
		
		setListAdapter(_adapter);
	}

	@Override
	public Fragment createFragment() {
		// The step is its own fragment.
		return this;
	}
	
}
