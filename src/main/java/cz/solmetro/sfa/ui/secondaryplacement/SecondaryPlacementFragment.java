/*
 * Shows one realization step that lists the secondary placements of the current activity, lets the
 * user check, finish or inspect each one, and lets the user add new placements. onAttach caches
 * the host activity and onCreate reads the activity's placement template. onCreateView then builds
 * the list adapter and starts a loader, and onLoadFinished fills the adapter with
 * placement/instance tuples. The host activity queries this step for its title, its icon, whether
 * it is empty and its validation. resultInternal builds the error list behind
 * getNumberOfMandatoryTask, realizationFinishValidation and preventNextSteps.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.ActivityStart;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DangerousListItemAction;
import cz.solmetro.amber.ui.base.controls.list.ReducedListItemIcon;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSkuCollection;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;
import cz.solmetro.sfa.entities.SecondaryPlacementTuple;
import cz.solmetro.sfa.entities.SecondaryPlacementTupleCollection;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.controls.list.DetailListItemAction;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Acts as both the step object and its view: createFragment hands out this same instance. The
 * class also receives the list data from its own loader and the answer of the finish-placement
 * confirmation dialog.
 */
public class SecondaryPlacementFragment extends FragmentBase implements
        IRealizationStep,
        LoaderManager.LoaderCallbacks<EntityResult<SecondaryPlacementTupleCollection>>,
        ConfirmationDialogFragment.Listener {

    /**
     * The supplier defers reading the step id from the arguments bundle. A direct read here would
     * run during construction, before newInstance calls setArguments, while getArguments() is
     * still null. args.displayItems() then selects which placements the list, the emptiness check
     * and the validation work on.
     */
    private final SecondaryPlacementStepArgumentsData args = new StandardSecondaryPlacementStepArgumentsData(
            () -> (java.util.UUID) getArguments().getSerializable(EXTRA_STEP_ID)
    );

    private FloatingActionButton fab;
    /**
     * Cached in onCreate and used by the check action's visibility rule in place of a row's own
     * placement when that placement is permanent. It may be null, in which case the rule keeps the
     * row's placement.
     */
    private SecondaryPlacement template;
    /**
     * Set in onAttach; almost every other method reads it, so none of them may run before the
     * fragment is attached.
     */
    private IRealizationActivity _realizationActivity;
    /**
     * Created in setListContents; onLoadFinished and onPositiveClick use it, so they rely on
     * onCreateView having run first.
     */
    private EnhancedListAdapter<SecondaryPlacementTuple> _adapter;
    /**
     * Assigned in onCreateView before setListContents runs; the item control reaches it through a
     * supplier rather than a copied reference.
     */
    private ListView _list;

    /**
     * The key is prefixed with the class name so it is unlikely to clash with other keys put in
     * the same bundle.
     */
    private static final String EXTRA_STEP_ID = SecondaryPlacementFragment.class.getName() + ".StepId";

    /**
     * Only the step id is stored. getTitle, realizationFinishValidation and preventNextSteps load
     * the step again from the DAO each time they need it.
     */
    public static SecondaryPlacementFragment newInstance(ScenarioStep step) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_STEP_ID, step.getId());
        SecondaryPlacementFragment fragment = new SecondaryPlacementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement IRealizationActivity is turned into a ClassCastException
        // with a readable message, so the failure shows at attach time rather than at the first
        // use of _realizationActivity.
        try {
            _realizationActivity = (IRealizationActivity) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so _realizationActivity is already set; the template is read once
        // here and then shared by every row.
        template = _realizationActivity.getActivitySfa().getSecondaryPlacementTemplate();
    }



    private void setListContents() {
        // Each row is drawn by SecondaryPlacementListItemControl and carries one primary action
        // (check) plus two secondary ones (finish, detail), each with a ControlState that enables
        // or hides it per row. Finish appears only for INDIVIDUAL placements with no valid-to
        // date; it opens a confirmation dialog keyed by the placement id, which onPositiveClick
        // answers. Detail is always enabled and opens the placement detail screen for this
        // activity. Activity suppliers use requireNonNull, so a detached fragment fails at once
        // instead of passing null on.
        _adapter = new SimpleAdapter<>(new StandardListItemControl<>(
                new SecondaryPlacementListItemControl(
                        () -> Objects.requireNonNull(getActivity()),
                        _realizationActivity.getActivitySfa()),
                () -> this._list,
                new IterableOf<>(
                        new StandardListItemAction<>(
                                () -> Objects.requireNonNull(getActivity()),
                                new ReducedListItemIcon(() -> Objects.requireNonNull(getActivity()), R.drawable.ic_check),
                                R.string.check,
                                new ControlState.EnabledHidden<SecondaryPlacementTuple>(
                                        (control) -> {
                                            _realizationActivity.getActivitySfa().getSecondaryPlacementTemplate();
                                            // For a permanent placement the cached activity
                                            // template decides the visible-after-check flag when
                                            // one exists; otherwise the row's own placement
                                            // decides it.
                                            SecondaryPlacement template = control.getSecondaryPlacement();
                                            if(control.getSecondaryPlacement().isPernament() && this.template != null){
                                                template = this.template;
                                            }

                                            // Check is offered only when the realization is
                                            // editable and the placement is valid for the
                                            // activity. The placement must also either still be
                                            // checkable or have a template that keeps it visible
                                            // once its check is done.
                                            return !_realizationActivity.getActivitySfa().isReadOnlyRealization() && (control.getSecondaryPlacement().canBeChecked(_realizationActivity.getActivitySfa()) || template.getIsVisibleInActivityIfCheckDone() ) &&
                                                    control.getSecondaryPlacement().isValid(_realizationActivity.getActivitySfa());
                                        }),
                                (control) -> {
                                    // An existing instance is reused. When the row has none, a new
                                    // instance is saved first, together with SKU records built
                                    // from the placement's items, so the detail screen always
                                    // receives a saved instance.
                                    SecondaryPlacementInstance secondaryPlacementInstance = control.getSecondaryPlacementInstance();
                                    if (secondaryPlacementInstance == null) {
                                        secondaryPlacementInstance = new SecondaryPlacementInstance(_realizationActivity.getActivitySfa(), control.getSecondaryPlacement());
                                        getDao(SecondaryPlacementInstance.class).save(secondaryPlacementInstance);
                                        getDao(SecondaryPlacementInstanceSku.class).save(new SecondaryPlacementInstanceSkuCollection(secondaryPlacementInstance, control.getSecondaryPlacement().getItems()));
                                    }
                                    startActivity(
                                            new SecondaryPlacementInstanceDetailActivity.IntentBuilder()
                                                    .setContext(getContext())
                                                    .setActivitySfa(_realizationActivity.getActivitySfa())
                                                    .setSecondaryPlacementInstance(secondaryPlacementInstance)
                                                    .build());
                                }
                                )),
                new IterableOf<>(
                        new DangerousListItemAction<>(
                                () -> Objects.requireNonNull(getActivity()),
                                new ReducedListItemIcon(() -> Objects.requireNonNull(getActivity()), R.drawable.ic_sign_stop),
                                R.string.finish_secondary_placement,
                                new ControlState.EnabledHidden<SecondaryPlacementTuple>((control) -> control.getSecondaryPlacement().getOrigin() == SecondaryPlacementOrigin.INDIVIDUAL
                                        && control.getSecondaryPlacement().getValidTo() == null),
                                (control) ->
                                        ConfirmationDialogFragment.newInstance(
                                                null,
                                                true,
                                                control.getSecondaryPlacement().getId(),
                                                null,
                                                control.getSecondaryPlacement().getName(),
                                                getString(R.string.finish_secondary_placement_confirmation, SfaDate.getToday().toStringFormatted()),
                                                getString(R.string.yes),
                                                getString(R.string.no)).show(getChildFragmentManager(), "FinishSecondaryPlacement")),
                        new DetailListItemAction<>(() -> Objects.requireNonNull(getActivity()),
                                (v) -> new ControlState.Enabled(),
                                (control) -> new ActivityStart<>(
                                        new FragmentOrActivity(() -> this),
                                        new SecondaryPlacementDetailActivity.ActivityIntentFromActivity(
                                                getContext(),
                                                control.getSecondaryPlacement().getId(),
                                                _realizationActivity.getActivitySfa().getId())
                                ).execute(null))
                )));
        // The adapter is attached before the loader starts, so onLoadFinished always finds an
        // adapter to fill.
        _list.setAdapter(_adapter);

        // initLoader reuses a loader with this id if one exists and delivers its data again;
        // otherwise onCreateLoader builds a new one.
        getLoaderManager().initLoader(R.id.loader_secondary_placement_fragment, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LayoutInflater inflaterLoc = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View viewRoot = inflater.inflate(R.layout.secondary_placement_fragment, container, false);

        _list = (ListView) viewRoot.findViewById(R.id.sp_list);
        _list.setDrawSelectorOnTop(true);//to nejak graficky zobrazi oznaceni
        _list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A row click only redraws the list so the single-choice highlight follows the selection;
        // the row actions do the real work.
        _list.setOnItemClickListener((parent, view, position, id) -> ((android.widget.BaseAdapter) parent.getAdapter()).notifyDataSetChanged());
        // While the adapter holds no placements, the empty view is shown in place of the list.
        _list.setEmptyView(viewRoot.findViewById(R.id.emptyView));

        fab = viewRoot.findViewById(R.id.fab);
        // A layout without the button leaves adding unavailable without failing.
        if(fab != null){
            try {
                // Adding is allowed only in an editable realization and when the step is not
                // showing UPCOMING items; otherwise the button is hidden. Any exception here is
                // logged and shown as a toast, so view creation still continues.
                if (!_realizationActivity.getActivitySfa().isReadOnlyRealization() && args.displayItems() != DisplayItemsType.UPCOMING) {
                    fab.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            addNewSecondaryPlacement();
                        }
                    });
                } else {
                    fab.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                LogMessage.logException(ex);
                ScreenUtils.showToast(getContext(), R.string.unknown_error);
            }
        }

        // Must come after _list is assigned, since it attaches the adapter to that list.
        setListContents();

        return viewRoot;
    }

    /**
     * Looks up active TEMPLATE-origin placements, templates included, for the activity's
     * realization date, customer and area. With none it shows a toast. With exactly one it clones
     * that template into a new individual placement and opens the new instance. With several it
     * lets the user choose in a dialog.
     */
    private void addNewSecondaryPlacement() {
        SecondaryPlacementFilter secondaryPlacementFilter = new SecondaryPlacementFilter();
        secondaryPlacementFilter.state = EntityState.Active;
        secondaryPlacementFilter.date = _realizationActivity.getActivitySfa().getRealizationDate();
        secondaryPlacementFilter.customerIdInScope = _realizationActivity.getActivitySfa().getCustomerId();
        secondaryPlacementFilter.areaId = _realizationActivity.getActivitySfa().getAreaId();
        secondaryPlacementFilter.origin = SecondaryPlacementOrigin.TEMPLATE;
        secondaryPlacementFilter.includingTemplates = true;
        final List<SecondaryPlacement> byFilter = SfaApp.getInstance().getDao(SecondaryPlacement.class).getByFilter(secondaryPlacementFilter);

        if (byFilter.size() == 0) {
            ScreenUtils.showToast(getContext(), getString(R.string.no_templates_for_secondary_placement));
        } else if (byFilter.size() == 1) {
            SecondaryPlacement placement = byFilter.get(0);

            // Copies the template's check, recurrence, header-collection, SKU, visibility and
            // instance-questionnaire settings into a new placement. The placement is valid from
            // today, planned by the current user, and has an empty name and comment. With
            // INDIVIDUAL origin and no valid-to date, its row will later offer the finish action.
            SecondaryPlacement secondaryPlacement = new SecondaryPlacement();
            secondaryPlacement.setValidFrom(SfaDate.getToday());
            secondaryPlacement.setState(EntityState.Active);
            secondaryPlacement.setPlannedBy(User.getCurrent());
            secondaryPlacement.setOrigin(SecondaryPlacementOrigin.INDIVIDUAL);
            secondaryPlacement.setCreateDatetime(new java.util.Date());
            secondaryPlacement.setIsCheckMandatory(placement.getIsCheckMandatory());
            secondaryPlacement.setRecurrenceMode(placement.getRecurrenceMode());
            secondaryPlacement.setCollectHeaderIsNew(placement.getCollectHeaderIsNew());
            secondaryPlacement.setCollectHeaderCategory(placement.getCollectHeaderCategory());
            secondaryPlacement.setCollectHeaderSize(placement.getCollectHeaderSize());
            secondaryPlacement.setCollectHeaderStatus(placement.getCollectHeaderStatus());
            secondaryPlacement.setCollectHeaderLocation(placement.getCollectHeaderLocation());
            secondaryPlacement.setCollectHeaderPhoto(placement.getCollectHeaderPhoto());
            secondaryPlacement.setCollectSkus(placement.getCollectSkus());
            secondaryPlacement.setIsVisibleInActivityIfCheckDone(placement.getIsVisibleInActivityIfCheckDone());
            secondaryPlacement.setComment("");
            secondaryPlacement.setName("");
            // A fresh random scope id is linked to the activity's area through an
            // OrgUnitSetMember, so the new placement's area scope holds just that one area.
            secondaryPlacement.setAreaScopesId(UUID.randomUUID());
            secondaryPlacement.setInstanceQuestionnaireId(placement.getInstanceQuestionnaireId());

            OrgUnitSetMember scopeMember = new OrgUnitSetMember();
            scopeMember.updateProperties(secondaryPlacement.getAreaScopesId(), _realizationActivity.getActivitySfa().getAreaId());
            scopeMember.save();

            // Scopes the new placement, by its id and server type, to the activity's customer. All
            // other scope fields stay null or false. It is saved before the placement itself.
            CustomerScopeDefinition customerScopeDefinition = new CustomerScopeDefinition();
            customerScopeDefinition.updateProperties(
                    false,
                    secondaryPlacement.getId(),
                    secondaryPlacement.getServerType(),
                    _realizationActivity.getActivitySfa().getCustomerId(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null);

            customerScopeDefinition.save();

            secondaryPlacement.save();

            // The first instance is created for this activity, flagged through setIsNew(true) and
            // setIsCheckedAndValid(), and saved before its detail screen is opened directly.
            SecondaryPlacementInstance secondaryPlacementInstance = new SecondaryPlacementInstance(_realizationActivity.getActivitySfa(), secondaryPlacement);
            secondaryPlacementInstance.setIsNew(true);
            secondaryPlacementInstance.setIsCheckedAndValid();
            secondaryPlacementInstance.save();

            startActivity(
                    new SecondaryPlacementInstanceDetailActivity.IntentBuilder()
                            .setContext(getContext())
                            .setActivitySfa(_realizationActivity.getActivitySfa())
                            .setSecondaryPlacementInstance(secondaryPlacementInstance)
                            .build());

        } else {
            // The choice among several templates goes to NewSecondaryPlacementDialogFragment,
            // which gets only the activity id. Its transaction comes from the activity's fragment
            // manager, unlike the confirmation dialog, which uses the child manager.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Create and show the dialog.
            NewSecondaryPlacementDialogFragment newFragment = new NewSecondaryPlacementDialogFragment();
            newFragment.setArguments(new NewSecondaryPlacementDialogFragment.Args(_realizationActivity.getActivitySfa().getId()).asBundle());
            newFragment.show(ft, "dialog");
        }
    }

    /**
     * The step is always displayed; it does not depend on whether any placements exist.
     */
    @Override
    public boolean canDisplay() {
        return true;
    }

    /**
     * Leaving is never refused here; holding the user back from later steps is handled by
     * preventNextSteps instead.
     */
    @Override
    public boolean canLeave() {
        return true;
    }

    /**
     * Returns this instance itself, so the object the host queries and the fragment it shows are
     * the same.
     */
    @Override
    public Fragment createFragment() {
        return this;
    }

    /**
     * Asks the host to recompute the last allowed step on every resume, for example after
     * returning from a check screen, because preventNextSteps depends on the current checks.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof IRealizationActivity) {
            ((IRealizationActivity)getActivity()).refreshLastAllowedStep();
        }
    }

    @Override
    public String getTitle(Context context) {
        // The title is the name of the scenario step stored under EXTRA_STEP_ID, loaded from the
        // DAO on each call.
        ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load((java.util.UUID)getArguments().getSerializable(EXTRA_STEP_ID));
        return scenarioStep.getName();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_cabinet_warning;
    }

    /**
     * Nothing to do here: the check, add and finish actions each save their changes at the moment
     * they run.
     */
    @Override
    public void save(IRealizationActivity activity) {

    }

    @Override
    public boolean isEmpty(ActivitySfa activitySfa) throws Exception {
        // The step counts as empty when the activity has no placements of the display type chosen
        // by the step's arguments.
        return activitySfa.getSecondaryPlacements(args.displayItems()).size() == 0;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        // Counts only ERROR results. For example, two unchecked mandatory placements plus
        // unfinished questionnaires give 3, because the questionnaires add a single message. A
        // failure inside resultInternal yields its single unknown-error result, so 1.
        ResultCollection results = resultInternal(activitySfa);
        List<Result> errorResults = results.getResults(Result.ResultType.ERROR);
        return (errorResults == null)? null : errorResults.size();
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
        ScenarioStep enteredStep = SfaApp.getInstance().getDao(ScenarioStep.class).load((java.util.UUID)getArguments().getSerializable(EXTRA_STEP_ID));
        // A step set to ignore duties returns null instead of any results, so it adds nothing to
        // the finish validation.
        return enteredStep.getIgnoreDuties() ? null : resultInternal(activitySfa);
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        ScenarioStep enterStep = SfaApp.getInstance().getDao(ScenarioStep.class).load((java.util.UUID)getArguments().getSerializable(EXTRA_STEP_ID));
        // Blocks only when the step exists, is set to block until fulfillment, and at least one
        // mandatory error remains; a null count does not block.
        boolean isPrevent = false;
        if (enterStep != null && enterStep.getBlockUntilFulfillment()) {
            Integer numberOfMandatoryTask = getNumberOfMandatoryTask(activitySfa);
            isPrevent = numberOfMandatoryTask != null && numberOfMandatoryTask > 0;
        }
        return isPrevent;
    }

    @Override
    public Loader<cz.solmetro.amber.utils.EntityResult<SecondaryPlacementTupleCollection>> onCreateLoader(int id, Bundle args) {
        try{
            // The loader is built from the activity id and the step's display type. Any exception
            // is logged and rethrown unchecked, since this callback cannot declare checked
            // exceptions.
            return new cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementListLoader(getActivity(), ActivitySfa.class, _realizationActivity.getActivitySfa().getId(), this.args.displayItems());
        }catch (Exception ex){
            LogMessage.logException(ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onLoadFinished(Loader<cz.solmetro.amber.utils.EntityResult<SecondaryPlacementTupleCollection>> loader, cz.solmetro.amber.utils.EntityResult<SecondaryPlacementTupleCollection> data) {
        // Replaces the adapter's rows with the tuples just loaded.
        final SecondaryPlacementTupleCollection secondaryPlacementTuples = data.getEntity();
        _adapter.setItems(secondaryPlacementTuples);
    }

    /**
     * Nothing to release; the adapter keeps its last items.
     */
    @Override
    public void onLoaderReset(Loader<cz.solmetro.amber.utils.EntityResult<SecondaryPlacementTupleCollection>> loader) {

    }

    /**
     * Collects three kinds of errors for the step's placements: mandatory checks not done,
     * instances not marked checked-and-valid, and questionnaires still unfinished. Each placement
     * can add up to two messages, and the questionnaires add at most one.
     */
    private ResultCollection resultInternal(ActivitySfa activitySfa){
        try {
            ResultCollection resultCollection = new ResultCollection();
            SecondaryPlacementTupleCollection checks = new SecondaryPlacementTupleCollection(activitySfa, this.args.displayItems());
            for(SecondaryPlacementTuple tuple : checks){
                // A missing check is an error only when the check is mandatory, the placement is
                // valid on the realization date, no instance exists yet and the tuple can still be
                // checked.
                if(tuple.getSecondaryPlacement().getIsCheckMandatory() && tuple.getSecondaryPlacement().isValid(activitySfa.getRealizationDate()) && tuple.getSecondaryPlacementInstance() == null && tuple.canBeCheck()){
                    resultCollection.addError(SfaApp.getInstance().getString(R.string.required_secondary_placement_check_not_checked, tuple.getSecondaryPlacement().getName()));
                }
                // An instance whose checked-and-valid flag is null counts as not valid, the same
                // as false.
                if(tuple.getSecondaryPlacementInstance() != null && (tuple.getSecondaryPlacementInstance().isCheckedAndValid() == null || !tuple.getSecondaryPlacementInstance().isCheckedAndValid())){
                    resultCollection.addError(SfaApp.getInstance().getString(R.string.secondary_placement_check_is_not_valid, tuple.getSecondaryPlacement().getName()));
                }
            }

            // Gathers the questionnaire ids already completed in this activity; the set drops
            // duplicates.
            HashSet<java.util.UUID> questionnaireHistoryIds = new HashSet<>();
            ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
            filter.activityId = activitySfa.getId();
            filter.state = ActivityQuestionnaireCompletionState.COMPLETED;
            for(ActivityQuestionnaire historyQuestionnaire: getDao(ActivityQuestionnaire.class).getByFilter(filter)){
                questionnaireHistoryIds.add(historyQuestionnaire.getQuestionnaireUid());
            }

            // Gathers the questionnaire ids of placements that have an instance in this activity.
            // Instances without a placement, or placements without a questionnaire, are skipped.
            HashSet<java.util.UUID> instanceQuestionnaireIds = new HashSet<>();
            for (SecondaryPlacementInstance secondaryPlacementInstance : activitySfa.getSecondaryPlacementInstances()) {
                java.util.UUID questionnaireId = null;
                if (secondaryPlacementInstance.getSecondaryPlacement() != null) {
                    questionnaireId = secondaryPlacementInstance.getSecondaryPlacement().getQuestionnaireId();
                }
                if (questionnaireId != null) {
                    instanceQuestionnaireIds.add(questionnaireId);
                }
            }

            int unfinishedQuestionnaireCount = activitySfa.getUnfinishedQuestionnaireCount(
                    questionnaireHistoryIds,
                    instanceQuestionnaireIds);
            // All unfinished questionnaires produce one error whose wording follows the plural
            // form of the count, for example one message for 3.
            if (unfinishedQuestionnaireCount > 0) {
                String errorMessage = SfaApp.getContext().getResources().getQuantityString(R.plurals.unfinished_secondary_placement_questionnaire_error, unfinishedQuestionnaireCount, unfinishedQuestionnaireCount);
                resultCollection.addError(errorMessage);
            }

            return resultCollection;
        }catch (Exception ex){
            LogMessage.logException(ex);
            return new ResultCollection(new Result(Result.ResultType.ERROR, SfaApp.getResString(R.string.unknown_error)));
        }

    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, java.util.UUID entityId, Integer index) {
        // Confirming ends the placement by setting its valid-to date to today. That also hides its
        // finish action, which requires no valid-to date.
        final SecondaryPlacement secondaryPlacement = getDao(SecondaryPlacement.class).load(entityId);
        secondaryPlacement.setValidTo(SfaDate.getToday());
        secondaryPlacement.save();
        // Only redraws the rows so their action states are evaluated again; the loader is not
        // restarted.
        _adapter.notifyDataSetChanged();
    }

    /**
     * Declining leaves the placement unchanged.
     */
    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, java.util.UUID entityId, Integer index) {

    }
}
