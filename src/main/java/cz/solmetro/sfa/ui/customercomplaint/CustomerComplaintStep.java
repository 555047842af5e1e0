/*
 * A realization step that lists every complaint of the current activity's customer and lets the
 * user start a new complaint. The host activity must implement IRealizationActivity. It is
 * captured in onAttach and then used by onViewCreated, the add button and onCreateLoader, so all
 * of those depend on attach happening first. Rows are drawn by CustomerComplaintListItemControl
 * through a SimpleAdapter, and a loader fills that adapter with the customer's complaints. The
 * step hooks let the step be shown and left at any time and add no mandatory tasks or finish
 * validation.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;

import java.util.List;

public class CustomerComplaintStep extends ListFragmentBase implements IRealizationStep, LoaderManager.LoaderCallbacks<EntityResult<List<CustomerComplaint>>> {
    private IRealizationActivity _realizationActivity;
    /**
     * Set only through newInstance. It is not kept in the arguments, so after the system recreates
     * the fragment it is null and getTitle falls back to the generic title.
     */
    ScenarioStep _step;

    private void setStep(ScenarioStep step)
    {
        _step = step;
    }

    public static CustomerComplaintStep newInstance(ScenarioStep step)
    {
        CustomerComplaintStep fragment = new CustomerComplaintStep();
        fragment.setStep(step);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host of the wrong type fails here with a message naming the required interface,
            // not later at first use.
            _realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    protected int getLayoutResId() {

        return R.layout.complaint_step;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Single choice mode keeps one row selected. onListItemClick redraws rows so the selection
        // shows.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Method references let the row control fetch the current activity and list view lazily.
        // The realization activity's id decides which complaints count as read-only.
        setListAdapter(new SimpleAdapter<CustomerComplaint>(new CustomerComplaintListItemControl(this::getActivity, this::getListView, _realizationActivity.getActivitySfa().getId())));

        FloatingActionButton fab = view.findViewById(R.id.fab);
        // The add button is hidden when the whole realization is read-only.
        fab.setVisibility(_realizationActivity.getActivitySfa().isReadOnlyRealization() ? View.GONE : View.VISIBLE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewComplaintDialog newComplaintDialog = new NewComplaintDialog();
                // The new complaint dialog gets the realization activity id in its arguments.
                newComplaintDialog.setArguments(new NewComplaintDialog.Args(_realizationActivity.getActivitySfa().getId()).asBundle());
                newComplaintDialog.show(getFragmentManager(), "NewComplaint");
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments. initLoader reuses an existing loader after a
        // configuration change rather than creating a new one.
        getLoaderManager().initLoader(0, null, this);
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
    public Fragment createFragment() {
        return this;
    }

    @Override
    public Loader<EntityResult<List<CustomerComplaint>>> onCreateLoader(int id, Bundle args) {
        // Complaints are selected by the activity's customer, not by the activity, so complaints
        // from other activities of the same customer are listed too.
        return new CustomerComplaintStepLoader(getContext(), _realizationActivity.getActivitySfa().getCustomer().getId());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<List<CustomerComplaint>>> loader, EntityResult<List<CustomerComplaint>> data) {
        // On success the adapter's list is replaced. On failure the exception is logged and the
        // previous list stays on screen.
        if (data.isSuccess()){
            ((EnhancedListAdapter<CustomerComplaint>) getListAdapter()).setItems(data.getEntity());
        }
        else
        {
            LogMessage.logException(data.getException());
        }
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<CustomerComplaint>>> loader) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        // Forces every row to redraw after the click so the single-choice selection is reflected.
        super.onListItemClick(l, v, position);
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public String getTitle(Context context) {
        // Uses the scenario step's name when one was given, otherwise the generic complaints
        // title.
        if(_step != null) {
            return _step.getName();
        }
        return context.getString(R.string.complaints);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_crack;
    }

    @Override
    public void save(IRealizationActivity realizationActivity) {

    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activitySfa) throws Exception {
        return false;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        return false;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
        return null;
    }
}
