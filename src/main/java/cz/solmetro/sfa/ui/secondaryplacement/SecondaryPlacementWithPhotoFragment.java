/*
 * Shows the secondary placements of one sales activity as a list and lets the user check them,
 * open their details, view their photo or add a new one. The activity id and display type come
 * from the Args bundle. Each callback reloads the activity by that id from the DAO rather than
 * keeping it in a field. In onActivityCreated the adapter is built from nested list item controls
 * and then a loader is started. The loader's SecondaryPlacementTupleCollection is pushed into the
 * adapter when it finishes. The floating button creates an individual placement from a single
 * matching template, or opens a dialog when several templates match.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.ActivityStart;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.drawable.BlobDrawable;
import cz.solmetro.amber.ui.base.controls.drawable.NoPhotoDrawable;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MarkedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.PreviewListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ResponsiveListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.list.VisibilitableListItemControl;
import cz.solmetro.amber.ui.base.controls.text.ResourceString;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.amber.ui.gallery.GalleryActivity;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSkuCollection;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;
import cz.solmetro.sfa.entities.SecondaryPlacementTuple;
import cz.solmetro.sfa.entities.SecondaryPlacementTupleCollection;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SecondaryPlacementWithPhotoFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<SecondaryPlacementTupleCollection>> {

    /**
     * The activity's secondary placement template, read once in onCreate; it may be null, in which
     * case the check button falls back to each placement's own settings.
     */
    private SecondaryPlacement template;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must be loadable by the id in the arguments, because its template is read
        // straight from the loaded object.
        Args args = new Args(getArguments());
        ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(args.activityId());
        template = activity.getSecondaryPlacementTemplate();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's emptyView is shown by the list whenever the adapter holds no items, for
        // example before the loader delivers or when the activity has no placements of the chosen
        // display type.
        getListView().setEmptyView(view.findViewById(R.id.emptyView));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Draws the pressed and selected highlight above the row content rather than behind it.
        getListView().setDrawSelectorOnTop(true);

        // Each row control wraps the next, and every lambda gets the row's
        // SecondaryPlacementTuple. The details part holds the name, origin, validity range,
        // category with size, location, an action bar with check and info buttons, and a photo
        // preview. The two lambdas at the end of MarkedListItemControl choose the row icon by
        // origin and the marker color by check status.
        final SimpleAdapter<SecondaryPlacementTuple> simpleAdapter = new SimpleAdapter<SecondaryPlacementTuple>(
                new StandardListItemControl<SecondaryPlacementTuple>(this::requireContext,
                        new EntityStateListItemControl<>(
                                new MarkedListItemControl<>(
                                        new DetailsListItemControl<>(

                                                new MainTextListItemControl<>(t -> t.getSecondaryPlacement().getName()),
                                                new InfoTextListItemControl<>(new ResourceString<>(this::requireContext, t -> t.getSecondaryPlacement().getOrigin().getResourceId())),
                                                new InfoTextListItemControl<>(new SfaDateRangeString<>(this::requireContext, t -> t.getSecondaryPlacement().getValidFrom(), t -> t.getSecondaryPlacement().getValidTo())),
                                                new InfoTextListItemControl<>(t -> ((t.getSecondaryPlacement().getCategory() == null) ? "" : t.getSecondaryPlacement().getCategory().getName()) + " " + ((t.getSecondaryPlacement().getSize() != null ? t.getSecondaryPlacement().getSize().getName() : ""))),
                                                new InfoTextListItemControl<>(new EmptyIfNull<>(t -> t.getSecondaryPlacement().getLocation(), t -> t.getSecondaryPlacement().getLocation().getName())),

                                                new SecondaryPlacementActionBarListItemControl<>(
                                                        new IterableOf<>(

                                                                new ResponsiveListItemControl<>(
                                                                        new SecondaryPlacementActionListItemControl<>(
                                                                                new ResourceText(this::requireContext, R.string.check),
                                                                                (t) -> {
                                                                                    // Color of the check button. A stored instance gives
                                                                                    // green when isCheckedAndValid is TRUE, and orange
                                                                                    // when it is FALSE or null. With no instance but
                                                                                    // canBeCheck true, it gives red when the check is
                                                                                    // mandatory and the placement is valid for the
                                                                                    // activity, otherwise blue. Every other case gives
                                                                                    // teal. For example, a mandatory, currently valid
                                                                                    // placement that has not been checked yet shows red.
                                                                                    SecondaryPlacementInstance instance = t.getSecondaryPlacementInstance();
                                                                                    // The activity is loaded again on every color
                                                                                    // computation, only to pass it to isValid.
                                                                                    ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());

                                                                                    if (instance != null) {

                                                                                        return ContextCompat.getColor(getContext(),
                                                                                                (instance.isCheckedAndValid() != null && instance.isCheckedAndValid()) ? R.color.green02 : R.color.orange01);
                                                                                    } else if (t.canBeCheck()) {
                                                                                        return ContextCompat.getColor(getContext(),
                                                                                                ((t.getSecondaryPlacement().getIsCheckMandatory()
                                                                                                        && t.getSecondaryPlacement().isValid(activity)) ? R.color.red01 : R.color.blue01));
                                                                                    }
                                                                                    return ContextCompat.getColor(getContext(), R.color.teal01);

                                                                                },
                                                                                new ControlState.EnabledHidden<>((t) -> {
                                                                                    // For a permanent placement the "visible if check
                                                                                    // done" flag comes from the activity's template. A
                                                                                    // non-permanent placement, or a missing template,
                                                                                    // uses the placement's own flag.
                                                                                    SecondaryPlacement secondaryPlacementTemplate = template;
                                                                                    if (!t.getSecondaryPlacement().isPernament() || secondaryPlacementTemplate == null) {
                                                                                        secondaryPlacementTemplate = t.getSecondaryPlacement();
                                                                                    }
                                                                                    ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());

                                                                                    // The check button is enabled only when all three
                                                                                    // hold: the realization is not read-only, the
                                                                                    // placement can be checked or is configured to stay
                                                                                    // visible after a check, and the placement is valid
                                                                                    // for the activity. The boolean is turned into a
                                                                                    // state by ControlState.EnabledHidden.
                                                                                    return
                                                                                            !activity.isReadOnlyRealization() &&
                                                                                                    (t.getSecondaryPlacement().canBeChecked(activity) || secondaryPlacementTemplate.getIsVisibleInActivityIfCheckDone()) &&
                                                                                                    t.getSecondaryPlacement().isValid(activity);
                                                                                })
                                                                        ),
                                                                        (t) -> {
                                                                            ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());
                                                                            SecondaryPlacementInstance instance = t.getSecondaryPlacementInstance();
                                                                            // On the first check the instance is created and
                                                                            // saved, followed by one SKU row set built from the
                                                                            // placement's items. When the tuple already carries
                                                                            // an instance, that instance is opened without
                                                                            // saving anything.
                                                                            if (instance == null) {
                                                                                instance = new SecondaryPlacementInstance(activity, t.getSecondaryPlacement());
                                                                                getDao(SecondaryPlacementInstance.class).save(instance);
                                                                                getDao(SecondaryPlacementInstanceSku.class).save(new SecondaryPlacementInstanceSkuCollection(instance, t.getSecondaryPlacement().getItems()));
                                                                            }
                                                                            // The detail screen gets both the activity and the
                                                                            // instance, which exists by this point in either
                                                                            // branch.
                                                                            startActivity(new SecondaryPlacementInstanceDetailActivity
                                                                                    .IntentBuilder()
                                                                                    .setContext(getContext())
                                                                                    .setActivitySfa(activity)
                                                                                    .setSecondaryPlacementInstance(instance)
                                                                                    .build());
                                                                        }
                                                                ),
                                                                new ResponsiveListItemControl<>(
                                                                        new SecondaryPlacementAction2ListItemControl<>(
                                                                                new ResourceText(this::requireContext, R.string.info),
                                                                                (t) -> new ControlState.Enabled()
                                                                        ),
                                                                        (t) -> {
                                                                            // The info button starts the placement detail screen
                                                                            // through ActivityStart, with this fragment as the
                                                                            // host. It passes the placement id and the activity
                                                                            // id from the arguments.
                                                                            new ActivityStart<>(
                                                                                    new FragmentOrActivity(() -> SecondaryPlacementWithPhotoFragment.this),
                                                                                    new SecondaryPlacementDetailActivity
                                                                                            .ActivityIntentFromActivity(
                                                                                            getContext(),
                                                                                            t.getSecondaryPlacement().getId(),
                                                                                            new Args(getArguments()).activityId()))
                                                                                    .execute(null);
                                                                        }
                                                                )

                                                        )
                                                )
                                        ),
                                        new VisibilitableListItemControl<>(
                                                new ResponsiveListItemControl<>(
                                                        new PreviewListItemControl<>(
                                                                new BlobDrawable<>(
                                                                        t -> t.getSecondaryPlacement().mainPhotoId(),
                                                                        ScreenUtils.dpToPixels(requireContext(), 128),
                                                                        new NoPhotoDrawable<>(this::requireContext)
                                                                ),
                                                                ImageView.ScaleType.CENTER_CROP,
                                                                ScreenUtils.dpToPixels(requireContext(), 128)
                                                        ),
                                                        t -> {
                                                            // Opens the gallery with the main photo id as a
                                                            // one-element array. The preview is only visible
                                                            // when mainPhotoId is not null, so toString is not
                                                            // reached for a row without a photo.
                                                            startActivity(new GalleryActivity.ActivityIntent(requireContext(), new String[]{t.getSecondaryPlacement().mainPhotoId().toString()}).asIntent());
                                                        }
                                                ),
                                                t -> t.getSecondaryPlacement().mainPhotoId() != null
                                        )
                                ),
                                t -> ContextCompat.getDrawable(getContext(),
                                        t.getSecondaryPlacement().getOrigin() == SecondaryPlacementOrigin.INDIVIDUAL
                                                ? R.drawable.ic_wooden_pallet_box
                                                : R.drawable.ic_cabinet_warning),
                                (t) -> {
                                    // The row marker uses the same color rule as the check button:
                                    // green or orange with an instance, red or blue when
                                    // checkable, teal otherwise.
                                    SecondaryPlacementInstance instance = t.getSecondaryPlacementInstance();
                                    ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());

                                    if (instance != null) {

                                        return ContextCompat.getColor(getContext(), (instance.isCheckedAndValid() != null && instance.isCheckedAndValid()) ? R.color.green02 : R.color.orange01);
                                    } else if (t.canBeCheck()) {
                                        return ContextCompat.getColor(getContext(), ((t.getSecondaryPlacement().getIsCheckMandatory() && t.getSecondaryPlacement().isValid(activity)) ? R.color.red01 : R.color.blue01));
                                    }
                                    return ContextCompat.getColor(getContext(), R.color.teal01);

                                }
                        )
                )
        );

        // The adapter has to be set before the loader starts, because onLoadFinished casts
        // getListAdapter to EnhancedListAdapter. Loader id 0 has no bundle; if a loader with that
        // id already exists, initLoader reuses it.
        setListAdapter(simpleAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<SecondaryPlacementTupleCollection>> onCreateLoader(int i, Bundle bundle) {
        // The loader is keyed to the activity id and display type, both read fresh from the
        // arguments bundle.
        Args args = new Args(getArguments());
        return new SecondaryPlacementListLoader(
                getActivity(),
                ActivitySfa.class,
                args.activityId(),
                args.displayItems());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<SecondaryPlacementTupleCollection>> loader, EntityResult<SecondaryPlacementTupleCollection> secondaryPlacementTuples) {
        // The collection from the result is handed to the adapter unchanged, replacing the rows
        // shown so far.
        SecondaryPlacementTupleCollection data = secondaryPlacementTuples.getEntity();
        ((EnhancedListAdapter) getListAdapter()).setItems(data);
    }

    /**
     * Nothing is cleared here, so the adapter keeps its last items after the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<EntityResult<SecondaryPlacementTupleCollection>> loader) {

    }

    @Override
    protected int getLayoutResId() {
        // The layout must provide the emptyView and fab ids that onViewCreated and onConfigureView
        // look up.
        return R.layout.secondary_placement_with_photo_fragment;
    }

    /**
     * Configure view.
     *
     * @param rootView The root view.
     */
    @Override
    protected void onConfigureView(View rootView, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onConfigureView(rootView, inflater, container, savedInstanceState);
        final FloatingActionButton fab = rootView.findViewById(R.id.fab);

        // The button is shown only when the realization is not read-only and the list is not of
        // the UPCOMING type; otherwise it is GONE and takes no space.
        ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());

        fab.setVisibility(!activity.isReadOnlyRealization() && new Args(getArguments()).displayItems() != DisplayItemsType.UPCOMING ? View.VISIBLE : View.GONE);
        fab.setOnClickListener(view -> addNewSecondaryPlacement());
    }


    /**
     * Asks for active templates that apply on the activity's realization date, customer and area.
     * Zero matches shows a toast. Exactly one match creates a placement from it directly. Two or
     * more matches let the user pick a template in NewSecondaryPlacementDialogFragment.
     */
    private void addNewSecondaryPlacement() {
        ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());
        SecondaryPlacementFilter filter = new SecondaryPlacementFilter();
        filter.state = EntityState.Active;
        filter.date = activity.getRealizationDate();
        filter.customerIdInScope = activity.getCustomerId();
        filter.areaId = activity.getAreaId();
        filter.origin = SecondaryPlacementOrigin.TEMPLATE;
        filter.includingTemplates = true;
        List<SecondaryPlacement> templates = SfaApp.getInstance().getDao(SecondaryPlacement.class).getByFilter(filter);

        if (templates.size() == 0) {
            ScreenUtils.showToast(getContext(), getString(R.string.no_templates_for_secondary_placement));
        } else if (templates.size() == 1) {
            // The new placement is INDIVIDUAL, valid from today, planned by the current user, and
            // has an empty name and comment. Its check, recurrence, header-collection, SKU,
            // visibility and questionnaire settings are copied from the single template.
            SecondaryPlacement template = templates.get(0);
            SecondaryPlacement secondaryPlacement = new SecondaryPlacement();
            secondaryPlacement.setValidFrom(SfaDate.getToday());
            secondaryPlacement.setState(EntityState.Active);
            secondaryPlacement.setPlannedBy(User.getCurrent());
            secondaryPlacement.setOrigin(SecondaryPlacementOrigin.INDIVIDUAL);
            secondaryPlacement.setCreateDatetime(new Date());
            secondaryPlacement.setIsCheckMandatory(template.getIsCheckMandatory());
            secondaryPlacement.setRecurrenceMode(template.getRecurrenceMode());
            secondaryPlacement.setCollectHeaderIsNew(template.getCollectHeaderIsNew());
            secondaryPlacement.setCollectHeaderCategory(template.getCollectHeaderCategory());
            secondaryPlacement.setCollectHeaderSize(template.getCollectHeaderSize());
            secondaryPlacement.setCollectHeaderStatus(template.getCollectHeaderStatus());
            secondaryPlacement.setCollectHeaderLocation(template.getCollectHeaderLocation());
            secondaryPlacement.setCollectHeaderPhoto(template.getCollectHeaderPhoto());
            secondaryPlacement.setCollectSkus(template.getCollectSkus());
            secondaryPlacement.setIsVisibleInActivityIfCheckDone(template.getIsVisibleInActivityIfCheckDone());
            secondaryPlacement.setComment("");
            secondaryPlacement.setName("");
            // A fresh area scope id is linked through an OrgUnitSetMember to the activity's area,
            // so the new placement is scoped to exactly that area.
            secondaryPlacement.setAreaScopesId(UUID.randomUUID());
            secondaryPlacement.setInstanceQuestionnaireId(template.getInstanceQuestionnaireId());
            OrgUnitSetMember setAreaMember = new OrgUnitSetMember();
            setAreaMember.updateProperties(secondaryPlacement.getAreaScopesId(), activity.getAreaId());
            setAreaMember.save();
            // The customer scope row ties the placement's id and server type to the activity's
            // customer alone; the remaining arguments are passed as null or false.
            CustomerScopeDefinition defintiion = new CustomerScopeDefinition();
            defintiion.updateProperties(false,
                    secondaryPlacement.getId(), secondaryPlacement.getServerType(),
                    activity.getCustomerId(),
                    null, null, null, null, null, null, false, null, null, null);
            defintiion.save();


            // The two scope rows are saved before the placement itself, and the placement before
            // its instance.
            secondaryPlacement.save();

            // The instance is flagged as new and setIsCheckedAndValid is called on it before
            // saving, so the detail screen opens on a stored instance for this activity.
            SecondaryPlacementInstance secondaryPlacementInstance = new SecondaryPlacementInstance(activity, secondaryPlacement);
            secondaryPlacementInstance.setIsNew(true);
            secondaryPlacementInstance.setIsCheckedAndValid();
            secondaryPlacementInstance.save();


            startActivity(new SecondaryPlacementInstanceDetailActivity
                    .IntentBuilder()
                    .setContext(getContext())
                    .setActivitySfa(activity)
                    .setSecondaryPlacementInstance(secondaryPlacementInstance)
                    .build());
        } else {
            // With several templates, the dialog gets only the activity id and is shown under the
            // tag "dialog".
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            NewSecondaryPlacementDialogFragment newDialog = new NewSecondaryPlacementDialogFragment();
            NewSecondaryPlacementDialogFragment.Args args = new NewSecondaryPlacementDialogFragment.Args(new SecondaryPlacementWithPhotoFragment.Args(getArguments()).activityId());
            newDialog.setArguments(args.asBundle());
            newDialog.show(ft, "dialog");
        }
    }

    /**
     * Typed access to the fragment's argument bundle. The keys are prefixed with the class name so
     * they cannot clash with other extras in the same bundle.
     */
    public static final class Args implements BundleEx {


        private final static String EXTRA_ACTIVITY_ID = Args.class.getName() + '.' + "ActivityId";
        private final static String EXTRA_DISPLAY_ITEMS = Args.class.getName() + '.' + "DisplayItems";

        private final Bundle args;

        /**
         * Creates Args instance.
         *
         * @param activityId Activity id.
         */
        public Args(UUID activityId, DisplayItemsType displayItemsType) {
            // Builds a new bundle holding both values. The package-private constructor instead
            // wraps an existing bundle as it is.
            this(new Bundle());

            this.args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
            this.args.putSerializable(EXTRA_DISPLAY_ITEMS, displayItemsType);
        }

        Args(Bundle args) {
            this.args = args;
        }

        /**
         * Returns null when the key is absent; a value of another type under this key would fail
         * the cast.
         */
        public UUID activityId() {
            return (UUID) this.args.getSerializable(EXTRA_ACTIVITY_ID);
        }

        public DisplayItemsType displayItems() {
            return (DisplayItemsType) this.args.getSerializable(EXTRA_DISPLAY_ITEMS);
        }


        @Override
        public Bundle asBundle() {
            // Returns the wrapped bundle itself, so later changes to it are seen through this Args
            // and the other way round.
            return this.args;
        }

    }

}
