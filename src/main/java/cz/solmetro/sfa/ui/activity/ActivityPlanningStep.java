/*
 * Lists the planned activities of the current activity's customer from its realization date
 * onward, and lets the user create a new activity from this step. The fragment keeps no entities:
 * it holds the activity and scenario step ids in its arguments and loads both from the DAO
 * whenever they are needed. The creation dialog reports back through handleDialogClose, which
 * rebuilds the list. This step saves nothing and never blocks navigation.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.filters.ActivitySfaFilter;

import java.util.List;
import java.util.UUID;

public class ActivityPlanningStep extends FragmentBase
        implements IRealizationStep, ActivityCreateFragment.IActivityCreateFragmentDialogCloseListener {

    /**
     * Argument keys for the scenario step and activity ids written by newInstance and read by
     * getTitle and getActivitySfa.
     */
    public static final String EXTRA_STEP_ID = "cz.solmetro.sfa.ui.activity.ActivityPlanningStep.StepId";
    public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.activity.ActivityPlanningStep.ActivityId";

    private ListView listView;
    private TextView emptyView;
    private FloatingActionButton fab;

    public static ActivityPlanningStep newInstance(ScenarioStep scenarioStep, ActivitySfa activity) {
        Bundle bundle = new Bundle();
        // Only the ids are stored, so a fragment recreated from its arguments can reload the
        // current entities.
        bundle.putSerializable(EXTRA_ACTIVITY_ID, activity.getId());
        bundle.putSerializable(EXTRA_STEP_ID, scenarioStep.getId());

        final ActivityPlanningStep fragment = new ActivityPlanningStep();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_planning_step_fragment, container, false);

        listView = v.findViewById(R.id.listView);
        emptyView = v.findViewById(R.id.emptyView);
        fab = v.findViewById(R.id.fab);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ActivitySfa activitySfa = getActivitySfa();
        final boolean isReadOnly = activitySfa.isReadOnlyRealization();

        // In a read-only realization the button is hidden, although it still has a listener
        // attached.
        fab.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
        fab.setOnClickListener(v -> crateActivity());
        listView.setEmptyView(emptyView);

        updateList();
    }

    private void crateActivity() {
        // This fragment is passed as the close listener, so closing the dialog triggers
        // handleDialogClose and a list refresh.
        final ActivityCreateFragment dialogFragment = ActivityCreateFragment.newInstance(SfaApp.getContext(), getActivitySfa(), this);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "new_activity");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public String getTitle(Context context) {
        // The step is loaded from the DAO on every call. It must exist, or the name lookup fails
        // on null.
        final ScenarioStep scenarioStep =
                SfaApp.getInstance().getDao(ScenarioStep.class).load((UUID) getArguments().getSerializable(EXTRA_STEP_ID));
        return scenarioStep.getName();
    }

    @Nullable
    @Override
    public Integer getIcon() {
        return R.drawable.ic_businessperson;
    }

    private void updateList() {
        final ActivitySfa activitySfa = getActivitySfa();
        // Without a customer there is nothing to filter by, so the adapter is removed and the
        // empty view is shown.
        if (activitySfa.getCustomerId() == null) {
            listView.setAdapter(null);
            return;
        }

        // The filter selects PLANNED activities of the same customer whose realization date is at
        // or after this activity's date, sorted by realization date in descending order.
        ActivitySfaFilter filter = new ActivitySfaFilter();
        filter.customerId = activitySfa.getCustomerId();
        filter.sorting = ActivitySfaFilter.getSortByRealizationDateDesc();
        filter.realizationDateFrom = activitySfa.getRealizationDate();
        filter.state = ActivityState.PLANNED;

        final List<ActivitySfa> all = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter);
        // Each refresh builds a new adapter from a fresh query instead of updating the old one.
        final EnhancedListAdapter<ActivitySfa> adapter = new ActivityCommentAdapter(this::getContext);
        adapter.setItems(all);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        return false;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public void save(IRealizationActivity realizationActivity) {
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
    public Integer getNumberOfMandatoryTask(ActivitySfa sfa) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activitySfa) throws Exception {
        return false;
    }

    @Override
    public void handleDialogClose(DialogInterface dialog) {
        updateList();
    }

    private ActivitySfa getActivitySfa() {
        // Loads the activity from the DAO on each call, so callers always see its stored state.
        return getDao(ActivitySfa.class).load((UUID) getArguments().getSerializable(EXTRA_ACTIVITY_ID));
    }
}
