/*
 * Lists the checks (instances) of one secondary placement for the parent's customer, loaded by
 * SecondaryPlacementChecksListLoader. Each row shows the activity date and status name, who
 * checked it and its photos, colored by the status color. A floating button opens the current
 * activity's instance for this placement, creating one with its SKU rows if none exists, and is
 * shown only when the activity allows a check. The placement, customer, activity and detail mode
 * all come from parent providers. The placement is read in onActivityCreated before the loader
 * starts, because onCreateLoader uses it.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.GalleryListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.Joined;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSkuCollection;
import cz.solmetro.sfa.entities.base.SecondaryPlacementInstanceBase;
import cz.solmetro.sfa.entities.base.SecondaryPlacementInstancePhotos;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.ISecondaryPlacementProvider;

public class SecondaryPlacementChecksFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<SecondaryPlacementInstance>>> {

    /**
     * Takes no arguments, since every input comes from the parent providers.
     */
    public static SecondaryPlacementChecksFragment newInstance() {
        return new SecondaryPlacementChecksFragment();
    }

    @IView
    private FloatingActionButton fab_check;

    private EnhancedListAdapter<SecondaryPlacementInstance> adapter;
    /**
     * Set in onActivityCreated and read by the loader factory, the button handler and the
     * visibility checks.
     */
    private SecondaryPlacement _secondaryPlacement;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Main text joins the realization date and the status name with a space, and the status
        // part stays empty when there is no status. The info text shows the checker's name, and
        // the gallery shows the instance photos.
        this.adapter = new SimpleAdapter<>(
                new StandardListItemControl<>(
                        this::requireContext,
                        new EntityStateListItemControl<>(
                                new DetailsListItemControl<>(
                                        new MainTextListItemControl<>(
                                                new Joined<>(
                                                        item -> " ",
                                                        new DateString<>(this::requireContext, item -> item.getActivity().getRealizationDate().toDate()),
                                                        new EmptyIfNull<>(SecondaryPlacementInstanceBase::getStatus, item -> item.getStatus().getName()))),
                                        new InfoTextListItemControl<>(item -> item.getCheckedBy().getName()),
                                        new GalleryListItemControl<>(new SecondaryPlacementInstancePhotos())),
                                item -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_clipboard_checks),
                                item -> {
                                    // A null status, a null color or an unparseable string all end
                                    // in the catch, so the row falls back to grey.
                                    try {
                                        return Color.parseColor(item.getStatus().getColor());
                                    } catch (Exception e) {
                                        return Color.parseColor("#aaaaaa");
                                    }
                                })));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before initLoader, because onCreateLoader builds the loader from this
        // placement.
        this._secondaryPlacement = getSecondaryPlacementFromParent();
        getLoaderManager().initLoader(0, null, this);

        this.fab_check.setOnClickListener(view -> {
            // The activity is read from the parent at click time.
            final ActivitySfa activitySfa = getParent(IActivityProvider.class, true).getActivitySfa();
            SecondaryPlacementInstance secondaryPlacementInstance = getCurrentSecondaryPlacementInstance();
            // Null both when no instance of this placement is in the activity and when the mode is
            // not ACTIVITY. In either case a new instance and its SKU rows, one for each placement
            // item, are saved before opening it.
            if (secondaryPlacementInstance == null){
                secondaryPlacementInstance = new SecondaryPlacementInstance(activitySfa, _secondaryPlacement);
                getDao(SecondaryPlacementInstance.class).save(secondaryPlacementInstance);
                getDao(SecondaryPlacementInstanceSku.class).save(new SecondaryPlacementInstanceSkuCollection(secondaryPlacementInstance, _secondaryPlacement.getItems()));
            }
            final Intent intent = new SecondaryPlacementInstanceDetailActivity.IntentBuilder()
                    .setContext(getContext())
                    .setActivitySfa(activitySfa)
                    .setSecondaryPlacementInstance(secondaryPlacementInstance).build();

            startActivity(intent);
        });
        // Hidden on large layouts, when the activity does not allow a check, or when the placement
        // is not valid on the activity's realization date. For example, a valid placement on a
        // phone layout with a checkable activity shows the button.
        this.fab_check.setVisibility(getResources().getBoolean(R.bool.large_layout) || !getItemSecondaryPlacementInstanceVisibility() || !this._secondaryPlacement.isValid(getParent(IActivityProvider.class, true).getActivitySfa().getRealizationDate()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position) {
        super.onListItemClick(l, v, position);
        // The clicked row's instance is taken from the adapter at the same position.
        final SecondaryPlacementInstance entity = (SecondaryPlacementInstance) getListAdapter().getItem(position);

        final Intent intent = new SecondaryPlacementInstanceDetailActivity.IntentBuilder()
                .setContext(getActivity())
                .setActivitySfa(entity.getActivity())
                .setSecondaryPlacementInstance(entity).build();

        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.secondary_placement_checks_fragment;
    }

    private SecondaryPlacement getSecondaryPlacementFromParent() {
        return getParent(ISecondaryPlacementProvider.class, true).getSecondaryPlacement();
    }

    private Customer getCustomerFromParent() {
        return getParent(ICustomerProvider.class, true).getCustomer();
    }

    @Override
    public Loader<EntityResult<EntityCollection<SecondaryPlacementInstance>>> onCreateLoader(final int id, final Bundle args) {
        // The loader query is scoped to this placement and the parent customer's id.
        return new SecondaryPlacementChecksListLoader(getActivity(), this._secondaryPlacement, getCustomerFromParent().getId());
    }

    @Override
    public void onLoadFinished(final Loader<EntityResult<EntityCollection<SecondaryPlacementInstance>>> loader, final EntityResult<EntityCollection<SecondaryPlacementInstance>> data) {

        // The adapter is filled and attached again on every load, and the whole result goes to
        // setEmptyText.
        this.adapter.setItems(data.getEntity());
        this.setListAdapter(this.adapter);
        this.setEmptyText(data);
    }

    @Override
    public void onLoaderReset(final Loader<EntityResult<EntityCollection<SecondaryPlacementInstance>>> loader) {

    }

    private SecondaryPlacementInstance getCurrentSecondaryPlacementInstance() {
        // Only ACTIVITY mode looks for an instance already in the activity, taking the first whose
        // placement equals this one.
        if(getModeFromParent() == SecondaryPlacementDetailMode.ACTIVITY) {
            return getParent(IActivityProvider.class, true).getActivitySfa().getSecondaryPlacementInstances().first(x -> x.getSecondaryPlacement().equals(this._secondaryPlacement));
        }
        return null;
    }

    private SecondaryPlacementDetailMode getModeFromParent() {
        return getParent(SecondaryPlacementDetailModeProvider.class, true).mode();
    }

    private boolean getItemSecondaryPlacementInstanceVisibility() {
        final ActivitySfa activitySfa = getParent(IActivityProvider.class, true).getActivitySfa();
        final SecondaryPlacementDetailMode mode = getModeFromParent();
        if(mode == SecondaryPlacementDetailMode.ACTIVITY) {
            // For a permanent placement whose activity has a template, the visibility flag is read
            // from that template instead of from the placement.
            final SecondaryPlacement _secondaryPlacementTemplate = activitySfa.getSecondaryPlacementTemplate();
            final SecondaryPlacement printedSecondaryPlacement = this._secondaryPlacement.isPernament() && _secondaryPlacementTemplate != null ? _secondaryPlacementTemplate : this._secondaryPlacement;
            // A read-only realization always hides the check. Otherwise the check shows if the
            // placement can still be checked in this activity or the chosen placement stays
            // visible after a check is done.
            return !activitySfa.isReadOnlyRealization() && (this._secondaryPlacement.canBeChecked(activitySfa) || printedSecondaryPlacement.getIsVisibleInActivityIfCheckDone());
        }
        // Outside ACTIVITY mode this is always false, so the button stays hidden.
        return false;
    }
}
