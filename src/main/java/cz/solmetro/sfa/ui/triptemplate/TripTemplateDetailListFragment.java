/*
 * Shows the customers of one trip template as a list and lets users with the trip-template manage
 * permission add customers, choose each item's activity-assigning scenario, reorder items and
 * remove them. onCreate builds the row renderer and per-row actions, then picks the template whose
 * GetFirstId equals the "item_id" argument. onCreateView binds the list and sets
 * controlsInitialized; from then on updateControls reloads the template's items into the adapter.
 * Edits are saved at once: reordering swaps stored positions, adding customers saves new items and
 * then renumbers all rows through saveItems, and removing marks an item Inactive. After adds and
 * removals the hosting TripTemplateActivity or MainActivity section is asked to refresh its list.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.text.NullReplacement;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.entities.base.TripTemplateItemBase;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.filters.TripTemplateFilter;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.SelectCustomerActivity;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class TripTemplateDetailListFragment
        extends FragmentBase
        implements ConfirmationDialogFragment.Listener, TripTemplateActivity.ITripTemplateDetailFragment
{
    /**
     * Template being shown; null until onCreate finds a match or updateDetail sets it.
     * updateControls skips it while null, but onActivityResult, saveItems and the forward/backward
     * state checks read it directly, so it must be set before they run.
     */
    private TripTemplateProxy _tripTemplate;

    /**
     * Read once in onCreate; it decides whether the add button is shown and is passed to every row
     * action's ControlState.
     */
    private boolean hasManagePermission;

    private ListView lstItems;
    private EnhancedListAdapter<TripTemplateItem> adapter;

    /**
     * Becomes true only in onCreateView, once lstItems exists; while false, updateControls returns
     * at once, so updateDetail calls made before the view exists only store the template.
     */
    private boolean controlsInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Checked once per fragment creation, so a change in the user's permissions applies only
        // after the fragment is recreated.
        hasManagePermission = User.getCurrent().hasPermission(CatalogContainer.Permission.TRIP_TEMPLATE_MANAGE);

        // Rows are built by nested decorators: the main text is the customer name, plus the tenant
        // name in multitenant builds; the info row holds the address and the scenario name, or the
        // no-scenario text when the scenario id is null; the info text holds contact and phone;
        // the icon is the scenario's icon blob or a default person drawable; the color is always
        // blue01. The actions are edit scenario, move forward, move backward and remove.
        adapter = new SimpleAdapter<>(
                new StandardListItemControl<>(
                        new EntityStateListItemControl<TripTemplateItem>(
                                new DetailsListItemControl<>(
                                        new MainTextListItemControl<TripTemplateItem>(item -> item.getCustomer().getName() + (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant) ? " (" + item.getCustomer().getTenant().getName() + ")" : "")),
                                        new InfoRowListItemControl<TripTemplateItem>(
                                                item -> new CustomerAddressFormatter().format(getContext(), item.getCustomer()),
                                                new NullReplacement<>(
                                                        TripTemplateItemBase::getActivityAssigningScenarioId,
                                                        item -> item.getActivityAssigningScenario().getName(),
                                                        item -> getString(R.string.select_trip_template_scenario_no_scenario)
                                                )
                                        ),
                                        new InfoTextListItemControl<>(
                                                item -> item.getCustomer().getContactName() + " " + getContext().getString(R.string.phone_short_label) + " " + item.getCustomer().getPhone()
                                        )
                                ),
                                item -> item.getActivityAssigningScenarioId() != null && item.getActivityAssigningScenario().getIcon() != null ?
                                        new BitmapDrawable(getResources(), BitmapFactory.decodeStream(
                                                new BlobArticle(this::requireContext, (cz.solmetro.amber.Value<cz.solmetro.amber.entities.Blob>) () -> item.getActivityAssigningScenario().getIcon()).get()
                                        )) : ContextCompat.getDrawable(getContext(), R.drawable.ic_businessperson),
                                item -> ContextCompat.getColor(requireContext(), R.color.blue01)
                        ),
                        () -> lstItems,
                        new IterableOf<>(
                                new EditListItemAction<>(
                                        () -> Objects.requireNonNull(getActivity()),
                                        new ControlState.EnabledHidden<>(
                                                item -> hasManagePermission
                                        ),
                                        item -> {
                                            // The edit action offers only active, business-only
                                            // scenarios in scope for this item's customer that are
                                            // enabled for realization on the mobile client.
                                            ScenarioFilter filter = new ScenarioFilter();
                                            filter.state = ScenarioState.ACTIVE;
                                            filter.customerIdInScope = item.getCustomerUid();
                                            filter.enableRealizationOnMobileClient = true;
                                            filter.businessOnly = true;
                                            List<Scenario> scenarios = SfaApp.getInstance().getDao(Scenario.class).getByFilter(filter);
                                            // The null entry at index 0 is the "no scenario"
                                            // choice, paired with the no-scenario text given to
                                            // the formatter below; choosing it stores null as the
                                            // item's scenario.
                                            scenarios.add(0, null);

                                            // create adapter
                                            SimpleEntityAdapter<Scenario> adapter = new SimpleEntityAdapter<>(
                                                    getActivity(),
                                                    android.R.layout.simple_list_item_1,
                                                    android.R.id.text1,
                                                    android.R.layout.simple_list_item_1,
                                                    scenarios
                                            );
                                            adapter.setFormatter(new DefaultNameFormatter<>(getString(R.string.select_trip_template_scenario_no_scenario)));

                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setTitle(getString(R.string.select_trip_template_scenario_title, item.getCustomer().getName()));

                                            // Checked index -1 means no row is preselected, even
                                            // when the item already has a scenario. A pick is
                                            // saved at once and the list reloaded before the
                                            // dialog closes; Cancel changes nothing.
                                            builder.setSingleChoiceItems(adapter, -1, (dialog, which) -> {
                                                Scenario selectedScenario = adapter.getItem(which);
                                                item.setActivityAssigningScenario(selectedScenario);
                                                item.save();
                                                updateControls();
                                                dialog.dismiss();
                                            });

                                            builder.setNegativeButton(R.string.cancel, null);
                                            builder.create().show();

                                        }
                                ),
                                new StandardListItemAction<>(
                                        () -> Objects.requireNonNull(getActivity()),
                                        R.drawable.ic_navigate_open,
                                        R.string.forward,
                                        new ControlState.EnabledHidden<>(
                                                item -> hasManagePermission,
                                                item -> !_tripTemplate.getItems().get(0).getId().equals(item.getId())
                                        ),
                                        this::moveItemUp
                                ),
                                new StandardListItemAction<>(
                                        () -> Objects.requireNonNull(getActivity()),
                                        R.drawable.ic_navigate_close,
                                        R.string.backward,
                                        new ControlState.EnabledHidden<>(
                                                item -> hasManagePermission,
                                                item -> {
                                                    // Moving backward is blocked for the last of the
                                                    // template's items, compared by id, just as moving
                                                    // forward is blocked for the first.
                                                    List<TripTemplateItem> items = _tripTemplate.getItems();
                                                    TripTemplateItem lastItem = items.get(items.size() - 1);
                                                    return !lastItem.getId().equals(item.getId());
                                                }
                                        ),
                                        this::moveItemDown
                                )
                        ),
                        new IterableOf<>(
                                new RemoveListItemAction<>(
                                        () -> Objects.requireNonNull(getActivity()),
                                        new ControlState.EnabledHidden<>(
                                                item -> hasManagePermission
                                        ),
                                        item ->
                                        {
                                            // The item id is passed as the dialog's uid and comes
                                            // back to onPositiveClick, which does the actual
                                            // removal.
                                            ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, item.getId(), null, getString(R.string.trip_template_item) + " - " + item.getCustomer().getName());
                                            dialog.show(getParentFragmentManager(), "ConfirmationDialog");
                                        }
                                )
                        )
                )
        );


        // getArguments() must not be null here. If the key is missing or no template matches,
        // _tripTemplate stays null until updateDetail supplies one.
        if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            UUID firstId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            for (TripTemplateProxy tripTemplate : TripTemplateProxy.getTripTemplates()) {
                if (tripTemplate.GetFirstId().equals(firstId)) {
                    _tripTemplate = tripTemplate;
                    break;
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // INFLATE VIEW
        View rootView = inflater.inflate(R.layout.trip_template_detail_list, container, false);

        lstItems = rootView.findViewById(R.id.lstItems);

        // The adapter was built in onCreate, which always runs before onCreateView.
        lstItems.setAdapter(adapter);

        // Single choice mode marks the clicked row; the listener below only redraws the rows so
        // that the checked row's background shows the selection.
        lstItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lstItems.setDrawSelectorOnTop(true);
        lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // update list to reflect actual selection, the selection color are dependent from list item background
                EnhancedListAdapter adapter = (EnhancedListAdapter) lstItems.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });

        // Users without the manage permission cannot add customers, because the button is removed
        // from the layout.
        rootView.findViewById(R.id.fab).setVisibility(hasManagePermission ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.fab).setOnClickListener(v -> onAddItems());

        // The flag is set before the first updateControls so that this call fills the list.
        controlsInitialized = true;
        updateControls();
        return rootView;
    }

    private void onAddItems() {
        Intent i = new Intent(getActivity(), SelectCustomerActivity.class);
        i.putExtra("cz.solmetro.sfa.ui.activity.SelectCustomerActivity.SelectionType", 2);
        // Request code 0; onActivityResult does not check requestCode, so any RESULT_OK reply
        // carrying SelectedIds is treated as picked customers.
        this.startActivityForResult(i, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker changes nothing and triggers no refresh or save.
        if (resultCode != Activity.RESULT_OK) return;

        if (data != null && data.getExtras() != null && data.getExtras().containsKey("SelectedIds")) {
            // SelectedIds must hold an ArrayList of UUID.
            ArrayList<UUID> ids = (ArrayList<UUID>) data.getSerializableExtra("SelectedIds");
            for (UUID id : ids) {
                Customer c = SfaApp.getInstance().getDao(Customer.class).load(id);

                // When the is_baliarne_custom resource flag is set, customers in NEW state are
                // skipped with a toast and the rest are still added.
                if (SfaApp.getInstance().getResources().getBoolean(R.bool.is_baliarne_custom) && c.getState().equals(CustomerState.NEW)) {
                    ScreenUtils.showToast(getContext(), R.string.customer_with_state_new_cannot_be_assigned_to_trip_template);
                    continue;
                }

                // The template is saved once for each accepted customer, before the new item is
                // built from the template record for that customer's tenant.
                _tripTemplate.save();

                // The position is the adapter count + 1, and the adapter is not reloaded inside
                // this loop, so customers added together share one position; e.g. 3 rows plus 2
                // customers gives both the value 4. saveItems later renumbers the rows.
                TripTemplateItem i = new TripTemplateItem(
                        _tripTemplate.get(c.getTenant()),
                        c,
                        ((EnhancedListAdapter) lstItems.getAdapter()).getCount() + 1
                );
                // The item is saved under the customer's tenant and then added to the proxy's
                // in-memory items.
                SfaApp.getInstance().getDao(TripTemplateItem.class).save(i, c.getTenant());
                _tripTemplate.addItem(i);
            }
        }


        // updateControls must run before saveItems so that the adapter already holds the new items
        // that saveItems renumbers.
        updateControls();
        saveItems();


        if (getActivity() instanceof TripTemplateActivity) {
            ((TripTemplateActivity) getActivity()).updateListFragment(_tripTemplate);
        } else {
            if (getActivity() instanceof MainActivity) {
                ((TripTemplateSectionFragment) ((MainActivity) getActivity()).getLoadedSection())
                        .filterList((TripTemplateFilter) ((MainActivity) getActivity()).getLoadedSection().getFilter());
            }
        }
    }

    private void moveItemUp(TripTemplateItem i) {
        int index = findSelectedPosition(i);
        // -1 means the item is not in the adapter; 0 means it is already first.
        if (index == -1 || index == 0) return;

        switchPositions(index, index - 1);

        updateControls();
    }

    private void moveItemDown(TripTemplateItem i) {
        int index = findSelectedPosition(i);
        // The item is not moved when it is missing or already in the last row.
        if (index == -1 || index == ((EnhancedListAdapter) lstItems.getAdapter()).getCount() - 1) return;

        switchPositions(index, index + 1);

        updateControls();
    }

    private int findSelectedPosition(TripTemplateItem i) {
        return ((EnhancedListAdapter<TripTemplateItem>) lstItems.getAdapter()).positionOf(i);
    }


    private void switchPositions(int oldIndex, int newIndex) {
        // Both indexes are in range because moveItemUp and moveItemDown reject the first or last
        // row.
        final TripTemplateItem item1 = (TripTemplateItem) ((EnhancedListAdapter) lstItems.getAdapter()).getItem(oldIndex);
        final TripTemplateItem item2 = (TripTemplateItem) ((EnhancedListAdapter) lstItems.getAdapter()).getItem(newIndex);

        // Swaps the two stored position values in place, so the numbering the items already have
        // (1-based from saveItems and the server, 0-based after a route optimization) is kept.
        final Integer position1 = item1.getPosition();
        item1.setPosition(item2.getPosition());
        item2.setPosition(position1);

        // Both items are saved before updateControls reloads the rows from the template.
        SfaApp.getInstance().getDao(TripTemplateItem.class).save(item1);
        SfaApp.getInstance().getDao(TripTemplateItem.class).save(item2);

        updateControls();

        // The checked mark moves with the item; e.g. moving row 2 forward unchecks index 2 and
        // checks index 1.
        lstItems.setItemChecked(oldIndex, false);
        lstItems.setItemChecked(newIndex, true);

        EnhancedListAdapter adapter = (EnhancedListAdapter) lstItems.getAdapter();
        adapter.notifyDataSetChanged();
    }


    /**
     * Updates detail
     */
    @Override
    public void updateDetail(TripTemplateProxy tripTemplate) {

        // Called by the hosting activity. The template is replaced at once, but the list is
        // refreshed only once the view exists.
        _tripTemplate = tripTemplate;

        // refresh all controls
        updateControls();

    }

    /**
     * Update all visible controls.
     */
    private void updateControls()
    {
        // no display? quit..
        if (!controlsInitialized) return;

        // update action bar, main menu, etc..
        ActivityCompat.invalidateOptionsMenu(getActivity());

        // refreshItems reloads the template's items before the adapter gets them, so saved changes
        // show in the list.
        if (_tripTemplate != null) {
            _tripTemplate.refreshItems();
            adapter.setItems(_tripTemplate.getItems());
        }
    }

    /**
     * Gives the adapter rows positions 1..n in row order, marks Inactive any template item that
     * equals none of those rows, and saves all of them; it always returns true.
     */
    private boolean saveItems() {
        List<TripTemplateItem> activeItemsToSave = new ArrayList<>();
        for (int i = 0; i < ((EnhancedListAdapter) lstItems.getAdapter()).getCount(); i++) {
            final TripTemplateItem it = (TripTemplateItem) ((EnhancedListAdapter) lstItems.getAdapter()).getItem(i);
            // 1-based; e.g. three rows get positions 1, 2 and 3.
            it.setPosition(i + 1);
            activeItemsToSave.add(it);
        }

        List<TripTemplateItem> inactiveItemsToSave = _tripTemplate.getItems();

        for (TripTemplateItem t : activeItemsToSave) {
            for (TripTemplateItem d : inactiveItemsToSave) {
                if (d.equals(t)) {
                    // Breaking right after remove ends iteration of the inner list at once, so
                    // each row removes at most one matching template item.
                    inactiveItemsToSave.remove(d);
                    break;
                }
            }
        }

        for (TripTemplateItem d : inactiveItemsToSave) {
            d.setState(EntityState.Inactive);
            activeItemsToSave.add(d);
        }


        for (TripTemplateItem i : activeItemsToSave) {
            SfaApp.getInstance().getDao(TripTemplateItem.class).save(i);
        }

        return true;
    }


    /**
     * A 'delete' dialog has been dismissed by affirmative button click ..
     */
    @Override
    public void onPositiveClick(ConfirmationDialogFragment fragment, UUID uid, Integer requestId) {

        // Removal is a soft delete: the item is kept with Inactive state instead of being erased.
        TripTemplateItem i = getDao(TripTemplateItem.class).load(uid);
        i.setState(EntityState.Inactive);
        i.save();

        // refresh all controls
        updateControls();

        // deactivate selection
        lstItems.clearChoices();

        EnhancedListAdapter adapter = (EnhancedListAdapter) lstItems.getAdapter();
        adapter.notifyDataSetChanged();

        if (getActivity() instanceof TripTemplateActivity) {
            ((TripTemplateActivity) getActivity()).updateListFragment(_tripTemplate);
        } else {
            if (getActivity() instanceof MainActivity) {
                ((TripTemplateSectionFragment) ((MainActivity) getActivity()).getLoadedSection())
                        .filterList((TripTemplateFilter) ((MainActivity) getActivity()).getLoadedSection().getFilter());
            }
        }
    }

    /**
     * A 'delete' dialog has been dismissed by negative button click ..
     */
    @Override
    public void onNegativeClick(ConfirmationDialogFragment fragment, UUID uid, Integer requestId) {
    }
}
