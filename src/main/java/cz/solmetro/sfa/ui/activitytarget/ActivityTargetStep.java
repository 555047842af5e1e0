/*
 * A realization-scenario step that lists the business targets of the activity being realized. The
 * host must implement IRealizationActivity, which is checked in onAttach. The step definition
 * comes from newInstance; when the fragment is recreated, onCreateView reloads it by the id saved
 * in onSaveInstanceState. The adapter is created in onViewCreated and filled from the activity's
 * targets. It is attached in onResume and detached in onPause. Tapping a row opens
 * ActivityTargetDetailActivity for that target and the activity's customer. The step adds no
 * finish validation or mandatory tasks, and it always allows display and leaving.
 */
package cz.solmetro.sfa.ui.activitytarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;

import java.util.UUID;

public class ActivityTargetStep extends ListFragmentBase implements IRealizationStep {

    /**
     * Set only through newInstance. After the fragment is recreated it is null until onCreateView
     * reloads it from "StepId".
     */
    ScenarioStep _step;
    private IRealizationActivity _realizationActivity;
    private EnhancedListAdapter<ActivityBusinessTarget> _adapter;

    private void setStep(ScenarioStep step) {
        this._step = step;
    }

    public static ActivityTargetStep newInstance(ScenarioStep step){
        ActivityTargetStep result = new ActivityTargetStep();
        result.setStep(step);
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast runs when the fragment attaches, and a failure is rethrown with a message
            // naming the interface the host must implement.
            _realizationActivity = (IRealizationActivity)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_target_list_fragment, container, false);
        // Reloads only when the step is missing and the saved state carries the id written by
        // onSaveInstanceState. Setting the title needs _step, so one of the two routes must supply
        // it.
        if(_step == null && savedInstanceState != null && savedInstanceState.containsKey("StepId"))
            _step = SfaApp.getInstance().getDao(ScenarioStep.class).load((UUID) savedInstanceState.getSerializable("StepId"));
        TextView title = view.findViewById(R.id.title);
        if(title != null)
            title.setText(_step.getName());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is built each time the view is created. Rows are drawn by
        // ActivityTargetListItemControl, which gets the host Activity through getActivity when it
        // needs it.
        _adapter = new SimpleAdapter<ActivityBusinessTarget>(
                new StandardListItemControl<>(this::getContext,
                        new ActivityTargetListItemControl(this::getActivity, _realizationActivity.getActivitySfa()))
        );
        ListView lv = getListView();
        lv.setEmptyView(view.findViewById(R.id.emptyView));
        // Must come after the adapter is created and after onAttach, because updateControls uses
        // both _adapter and _realizationActivity.
        updateControls();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching here pairs with detaching in onPause, so the list holds the adapter only while
        // the step is resumed.
        setListAdapter(_adapter);
        // Each time this step becomes visible, the host is asked to refresh its last allowed step.
        if(getActivity() instanceof IRealizationActivity)
            ((IRealizationActivity)getActivity()).refreshLastAllowedStep();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the list's reference is cleared. The adapter object itself is kept until onDestroy,
        // so onResume can attach it again.
        setListAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _adapter = null;
    }

    @Override
    public String getTitle(Context context) {
        // Falls back to the generic business-targets title when no step is set.
        return _step != null ? _step.getName() : context.getString(R.string.business_targets);
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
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
    public Fragment createFragment() {
        // The step object is also its own fragment, so each call returns this same instance.
        return this;
    }

    @Override
    public void save(IRealizationActivity realizationActivity) {

    }

    @Override
    public Integer getIcon() { return R.drawable.ic_target;  }

    private void updateControls(){
        // Replaces the items with the activity's current targets. The only call is in
        // onViewCreated, so changes made while the view exists are not reloaded here.
        _adapter.setItems(_realizationActivity.getActivitySfa().getActivityTargets());
        _adapter.notifyDataSetChanged();
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa sfa) throws Exception {
        // The step counts as empty when the activity has no targets. getActivityTargets must not
        // return null.
        return sfa.getActivityTargets().size() == 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(_step != null){
            // Saves only the id, which onCreateView uses to reload the step from the DAO.
            outState.putSerializable("StepId", _step.getId());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        showDetail(position);
    }

    private void showDetail(int position){
        ActivityTargetDetailActivity.IntentBuilder builder = new ActivityTargetDetailActivity.IntentBuilder();
        // The position indexes the adapter's items. The intent carries that target's business
        // target id and the customer id of the activity being realized.
        Intent intent = builder.setContext(getActivity())
                .setBusinessTargetId(((ActivityBusinessTarget)_adapter.getItem(position)).getBusinessTarget().getId())
                .setCustomer(_realizationActivity.getActivitySfa().getCustomerId()).build();
        startActivity(intent);
    }
}
