/*
 * Shows the business requests of the activity being realized as one step of a realization flow. It
 * also reports to that flow whether the step is empty, how many open requests count as mandatory
 * and whether later steps are blocked. The host activity, captured in onAttach, supplies the data,
 * and updateControls copies its request list into the adapter on view creation, when the loader
 * finishes, and on refreshList. The scenario step is held only in a field, so it survives
 * recreation through the StepId entry written in onSaveInstanceState and read back in
 * onCreateView.
 */
package cz.solmetro.sfa.ui.activityrequest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.activity.BusinessRequestFakeLoader;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestDetailActivity;

import java.util.List;
import java.util.UUID;

public class BusinessRequestStep extends ListFragmentBase implements IRealizationStep, LoaderManager.LoaderCallbacks<Void> {

    private IRealizationActivity _realizationActivity;

    private EnhancedListAdapter<BusinessRequest> _adapter;
    /**
     * Null when the fragment was recreated without saved state; getTitle and preventNextSteps then
     * fall back to their defaults.
     */
    ScenarioStep _step;

    private void setStep(ScenarioStep step){
        _step = step;
    }

    /**
     * Hands the step over through a field rather than fragment arguments, so it is lost if the
     * system recreates the fragment and comes back only through the saved StepId.
     */
    public static BusinessRequestStep newInstance(ScenarioStep step) {
        BusinessRequestStep f = new BusinessRequestStep();
        f.setStep(step);

        return f;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement IRealizationActivity; a failed cast is rethrown with a
            // message naming the required interface.
            _realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position) {
        super.onListItemClick(listView, view, position);

        // Only the clicked request's id is passed on to the detail screen.
        BusinessRequest request = (BusinessRequest) _adapter.getItem(position);

        startActivity(new BusinessRequestDetailActivity.ActivityIntent(getContext(), request.getId()).asIntent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.business_request_list_fragment, container, false);
        // Restores the step only when newInstance did not set it, loading it by the id stored
        // under StepId.
        if (_step == null && savedInstanceState != null && savedInstanceState.containsKey("StepId")) {
            UUID stepId = (UUID) savedInstanceState.getSerializable("StepId");

            _step = getDao(ScenarioStep.class).load(stepId);
        }
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _adapter = new SimpleAdapter<>(new StandardListItemControl<BusinessRequest>(this::getContext,
                new BusinessRequestListItemControl(getActivity())));

        // Must run after onAttach has set the host, because updateControls reads the request list
        // from it.
        updateControls();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is attached only while the fragment is resumed and detached in onPause; the
        // host is also asked to recompute the last step the user may reach.
        setListAdapter(_adapter);
        if (getActivity() instanceof IRealizationActivity) {
            ((IRealizationActivity) getActivity()).refreshLastAllowedStep();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        setListAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        _adapter = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts loader 0, whose onCreateLoader returns BusinessRequestFakeLoader; its result
        // carries no data and only triggers a list refresh in onLoadFinished.
        super.onActivityCreated(savedInstanceState);

        //TODO - replace with real loader
        LoaderManager.getInstance(this).initLoader(0,  null, this);
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        return new BusinessRequestFakeLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        updateControls();
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }

    @Override
    public String getTitle(Context context) {
        if (_step != null) {
            return _step.getName();
        }

        return context.getString(R.string.customer_tasks);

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
        // Returns this same instance, so the flow shows the fragment that holds the step and the
        // host reference.
        return this;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_clipboard_check_edit;
    }

    private void updateControls() {
        _adapter.setItems(_realizationActivity.getActivitySfa().getBusinessRequests(true));
        _adapter.notifyDataSetChanged();

    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activitySfa) throws Exception {
        List<BusinessRequest> allActiveRequests = activitySfa.getBusinessRequests(false);
        return allActiveRequests.size() == 0;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        // When the configuration forbids finishing with unfilled tasks, each OPEN request counts:
        // with 3 requests, 2 of them OPEN, this returns 2. Otherwise no request is mandatory and
        // it returns 0.
        if (!SfaConfig.canFinishActivityWithoutAllTasksFilled) {
            List<BusinessRequest> allActiveRequests = activitySfa.getBusinessRequests(false);

            int count = 0;
            for (BusinessRequest req : allActiveRequests) {
                if (req.getState().equals(BusinessRequestState.OPEN)) {
                    count = count + 1;
                }
            }

            return count;

        }

        return 0;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        if (_step == null) {
            return false;
        }
        // Blocks later steps only when the step is marked to block until fulfilment and at least
        // one mandatory request remains, so while the config flag allows unfinished tasks this is
        // always false.
        return _step.getBlockUntilFulfillment() && getNumberOfMandatoryTask(activitySfa) > 0;
    }

    @Override
    public void save(IRealizationActivity activity) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (_step != null) {
            outState.putSerializable("StepId", _step.getId());
        }
    }

    public void refreshList() {
        updateControls();
    }
}
