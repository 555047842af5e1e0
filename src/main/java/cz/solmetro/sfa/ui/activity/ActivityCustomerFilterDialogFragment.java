/*
 * Shows a dialog of customer filter fields for activities, fills it from a CustomerFilter passed
 * in the arguments, and on Apply builds a new CustomerFilter from what the user picked.
 * onCreateDialog inflates the layout and fills each spinner from DAO queries or fixed lists, and
 * only after that restores the passed filter, because restoring looks up rows in those adapters.
 * Apply, or an editor action in one of the five text fields, runs submitButtonListener, which
 * reads every widget, hands the result to a parent ICustomerFilterListener if one is found or else
 * to CustomerFilterChanged, and removes the fragment. Several single-choice spinners put a null
 * row first to mean no restriction, and that row reads back as a null criterion. onResume sizes
 * the dialog to the visible width of the screen.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SimpleNameProvider;
import cz.solmetro.amber.entities.YesNoState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerAreaType;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.CustomerVolumeCategory;
import cz.solmetro.sfa.entities.District;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.ActivityAreaMode;
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.filters.CustomerRelationFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.CustomerTypeFilter;
import cz.solmetro.sfa.filters.CustomerVolumeCategoryFilter;
import cz.solmetro.sfa.filters.DistrictFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.customer.CustomerFilterChanged;
import cz.solmetro.sfa.ui.customer.ICustomerFilterListener;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The three listener interfaces are implemented so that this fragment can be passed as the
 * listener when the tree and multi-select spinners are filled; of them, only the tree-view
 * callback does any work.
 */
public class ActivityCustomerFilterDialogFragment extends DialogFragmentBase implements AdapterView.OnItemSelectedListener, MultiSpinner.MultiSpinnerListener, TreeViewSpinner.TreeViewSpinnerListener
{
    private TreeViewSpinner type;
    private TreeViewSpinner segment;
    private TreeViewSpinner chain;
    private TreeViewSpinner network;
    private Spinner distributor;
    private Spinner area;
    private Spinner spDistrict;
    /**
     * Customer states to match; filled in onCreateDialog from a fixed list of six states, with the
     * filter_all text shown while nothing is picked.
     */
    private MultiSpinner state;
    private Spinner spIsWholesale;
    private Spinner spOwnArea;
    private Spinner spActivityArea;
    private Spinner spScenario;

    /**
     * Only text input kept as a field; the other text inputs are looked up by id from the dialog
     * view each time they are needed.
     */
    private EditText txtIco;

    /**
     * Adapters are kept in fields so that restoring a passed filter can ask them for the row
     * position of a saved entity or id.
     */
    private SimpleEntityAdapter<OrgUnit> areaAdapter;
    private SimpleObjectAdapter<District> districtAdapter;
    private SimpleObjectAdapter<Scenario> scenarioAdapter;
    private SimpleEntityAdapter<CustomerDistributor> distributorAdapter;
    private MultiSpinner spEntityTag;
    private MultiSpinner spRelation;
    private Spinner spIsPlannedForToday;

    private MultiSpinner spVolumeCategory;
    private Spinner spSubscribedSku;
    /**
     * The subscribed and not-subscribed adapters are built over the same list instance of active
     * sale SKUs, each with a null first row.
     */
    private SimpleEntityAdapter<Sku> subscribedSkuAdapter;
    private MultiSpinner spLocations;
    private Spinner spNotSubscribedSku;
    private SimpleEntityAdapter<Sku> notSubscribedSkuAdapter;

    /**
     * Builds the dialog for a host fragment and an optional starting filter; with a null filter no
     * arguments are set and the dialog opens with every field at its default.
     */
    public static ActivityCustomerFilterDialogFragment newInstance(Fragment parentFragment, CustomerFilter filter)
    {
        ActivityCustomerFilterDialogFragment dialog = new ActivityCustomerFilterDialogFragment();
        // The parent fragment is registered as target with request code 0; the result itself goes
        // out through getParent or CustomerFilterChanged in submitButtonListener.
        dialog.setTargetFragment(parentFragment, 0);
        if (filter != null)
        {
            Bundle bundle = new Bundle();
            // Stored under the key "filter", which onCreateDialog checks for before it restores
            // any field.
            bundle.putSerializable("filter", filter);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    /**
     * The filter read from the arguments, or null when none was given; besides prefilling the
     * fields it acts as the flag checked in onItemsSelectedByTreeView. Submitting never changes it
     * and builds a fresh CustomerFilter instead.
     */
    private CustomerFilter filter;

    public ActivityCustomerFilterDialogFragment()
    {
        super();
        // Keeps this fragment instance, and so its fields, across activity recreation;
        // onCreateDialog still runs again and rebuilds every view and adapter.
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the view goes into the AlertDialog through setView.
        View dialogView = inflater.inflate(cz.solmetro.sfa.R.layout.activity_customer_filter_fragment, null);

        type = (TreeViewSpinner) dialogView.findViewById(R.id.filter_input_type);
        segment = (TreeViewSpinner) dialogView.findViewById(R.id.filter_input_segment);
        chain = (TreeViewSpinner) dialogView.findViewById(R.id.filter_input_chain);
        network = (TreeViewSpinner) dialogView.findViewById(R.id.filter_input_network);
        distributor = (Spinner) dialogView.findViewById(R.id.filter_input_distributor);
        txtIco = (EditText) dialogView.findViewById(R.id.txtIco);
        area = (Spinner) dialogView.findViewById(R.id.filter_input_area);
        spIsWholesale = (Spinner) dialogView.findViewById(R.id.filter_input_is_wholesale);
        spOwnArea = (Spinner) dialogView.findViewById(R.id.filter_input_own_area);
        spActivityArea = (Spinner) dialogView.findViewById(R.id.filter_input_activity_area);
        spDistrict = (Spinner) dialogView.findViewById(R.id.filter_input_district);
        spScenario = (Spinner) dialogView.findViewById(R.id.filter_input_scenario);
        spEntityTag = (MultiSpinner) dialogView.findViewById(R.id.filter_input_entity_tag);
        spRelation = (MultiSpinner) dialogView.findViewById(R.id.filter_input_relation);
        spIsPlannedForToday = (Spinner) dialogView.findViewById(R.id.spIsPlannedForToday);
        spVolumeCategory = (MultiSpinner) dialogView.findViewById(R.id.filter_input_volume_category);
        spSubscribedSku = (Spinner) dialogView.findViewById(R.id.filter_input_subscribed_sku);
        spNotSubscribedSku = (Spinner) dialogView.findViewById(R.id.filter_input_not_subscribed_sku);

        // All lists and adapters must be in place before the restore block below, since it selects
        // rows by asking these adapters for positions.
        loadChains();
        loadDistributors();
        loadSegments();
        // Starts with the network list not narrowed by segment; it is loaded again once the passed
        // filter's segment is known.
        loadNetworks(null);
        loadTypes();
        loadAreas();
        loadDistrict();
        loadScenarios();
        loadIsWholesaleList();
        loadOwnAreaList();
        loadEntityTags();
        loadRelations();
        loadActivityAreaList();
        loadIsPlannedForTodayList();
        loadVolumeCategories();
        loadSubscribedSkus();

        // The order of this list is the order the states appear in the multi-spinner.
        List<CustomerState> states = new ArrayList<>();
        states.add(CustomerState.NEW);
        states.add(CustomerState.ACTIVE);
        states.add(CustomerState.UNDECIDED);
        states.add(CustomerState.POTENTIAL);
        states.add(CustomerState.INACTIVE);
        states.add(CustomerState.DISCARDED);

        state = (MultiSpinner) dialogView.findViewById(R.id.filter_input_state);
        state.setItems(states, getString(R.string.filter_all), null);

        // All six location source values are offered, including NOT_SET and UNKNOWN, so customers
        // can be filtered by how their location was obtained.
        List<LocationSourceType> locationSources = new ArrayList<>();
        locationSources.add(LocationSourceType.NOT_SET);
        locationSources.add(LocationSourceType.GPS);
        locationSources.add(LocationSourceType.NETWORK);
        locationSources.add(LocationSourceType.MANUAL);
        locationSources.add(LocationSourceType.GEOCODING);
        locationSources.add(LocationSourceType.UNKNOWN);

        spLocations = (MultiSpinner) dialogView.findViewById(R.id.filter_input_locations);
        spLocations.setItems(locationSources, getString(R.string.filter_all), null);

        // The not-visited spinner is not kept in a field; submitButtonListener finds it again by
        // id. Its rows come from getAfterFrequencyList: 0 all, 1 yes, 2 no.
        Spinner notVisited = (Spinner) dialogView.findViewById(R.id.filter_input_not_visited);
        SimpleObjectAdapter<SimpleNameProvider> ad = Utils.createSimpleObjectAdapter(getActivity(), getAfterFrequencyList(), new DefaultContextNameFormatter());
        ad.setDropDownViewResource(android.R.layout.simple_list_item_1);
        notVisited.setAdapter(ad);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setPositiveButton(getString(cz.solmetro.sfa.R.string.apply), submitButtonListener);
        // Cancel has no listener, so it just closes the dialog and leaves the caller's filter
        // untouched.
        builder.setNegativeButton(cz.solmetro.sfa.R.string.cancel, null);
        // Everything from here to the end of the block only runs when a filter was passed to
        // newInstance.
        if (getArguments() != null && getArguments().containsKey("filter"))
        {
            filter = (CustomerFilter) getArguments().getSerializable("filter");
            ((EditText) dialogView.findViewById(R.id.filter_input_id)).setText(filter.Code);
            ((EditText) dialogView.findViewById(R.id.filter_input_name)).setText(filter.NameLike);
            ((EditText) dialogView.findViewById(R.id.filter_input_street)).setText(filter.StreetLike);
            ((EditText) dialogView.findViewById(R.id.filter_input_city)).setText(filter.CityLike);
            ((EditText) dialogView.findViewById(R.id.filter_input_contact)).setText(filter.ContactNameLike);
            txtIco.setText(filter.IcoRightLike);
            state.setSelected(filter.states);

            // AfterFrequency true selects row 1 (yes) and false row 2 (no); when it is null the
            // spinner stays on row 0, the all row.
            if (filter.AfterFrequency != null && filter.AfterFrequency)
                notVisited.setSelection(1);
            else if (filter.AfterFrequency != null && !filter.AfterFrequency)
                notVisited.setSelection(2);

            // Tree spinners take a list of selected entities; a one-element list holds the saved
            // entity, while null stands for no selection. For example, a saved typeId leads to one
            // CustomerType loaded by that id.
            List<CustomerType> itemsTypes = new ArrayList<>();
            if (filter.typeId != null)
                itemsTypes.add(SfaApp.getInstance().getDao(CustomerType.class).load(filter.typeId));
            else
                itemsTypes = null;
            type.setSelected(itemsTypes);

            List<CustomerSegment> itemsSegments = new ArrayList<>();
            if (filter.segmentId != null)
                itemsSegments.add(SfaApp.getInstance().getDao(CustomerSegment.class).load(filter.segmentId));
            else
                itemsSegments = null;
            segment.setSelected(itemsSegments);
            // Networks are reloaded for the restored segment before the network selection is
            // restored, so the saved network is looked for in the list that matches that segment
            // when the segment relation setting is on.
            loadNetworks(filter.segmentId == null ? null : filter.segmentId);

            List<CustomerChain> itemsChains = new ArrayList<>();
            if (filter.chainId != null)
                itemsChains.add(SfaApp.getInstance().getDao(CustomerChain.class).load(filter.chainId));
            else
                itemsChains = null;
            chain.setSelected(itemsChains);

            List<CustomerNetwork> itemsNetworks = new ArrayList<>();
            if (filter.networkId != null)
                itemsNetworks.add(SfaApp.getInstance().getDao(CustomerNetwork.class).load(filter.networkId));
            else
                itemsNetworks = null;
            network.setSelected(itemsNetworks);

            // The distributor adapter is asked for the position of the saved id, while the area,
            // district and scenario adapters below are given the entity loaded by its id.
            if (filter.distributorId != null)
                distributor.setSelection(distributorAdapter.getPosition(filter.distributorId));


            state.setSelected(filter.states);

            if (filter.areaId != null)
                area.setSelection(areaAdapter.getPosition(getDao(OrgUnit.class).load(filter.areaId)));

            if (filter.districtId != null)
                spDistrict.setSelection(districtAdapter.getPosition(getDao(District.class).load(filter.districtId)));

            if (filter.scenarioId != null)
                spScenario.setSelection(scenarioAdapter.getPosition(getDao(Scenario.class).load(filter.scenarioId)));

            // The wholesale list is null, Yes, No, so true maps to row 1 and false to row 2; null
            // keeps row 0, the all row.
            if (filter.IsWholesale != null)
                spIsWholesale.setSelection(filter.IsWholesale ? 1 : 2);

            // OwnArea is turned back into a CustomerAreaType with toEnum and its row located in
            // the adapter; without a value, row 0 (the null all row) is chosen.
            if (filter.OwnArea != null)
            {
                SimpleObjectAdapter<CustomerAreaType> adap = (SimpleObjectAdapter<CustomerAreaType> ) spOwnArea.getAdapter();
                spOwnArea.setSelection(adap.getPosition(CustomerAreaType.toEnum(filter.OwnArea)));
            } else
                spOwnArea.setSelection(0);

            // This list has no null row, so row 0 is ActivityAreaMode.ALL whenever no mode was
            // saved.
            if (filter.activityAreaMode != null)
            {
                SimpleObjectAdapter<ActivityAreaMode> adap = (SimpleObjectAdapter<ActivityAreaMode>) spActivityArea.getAdapter();
                spActivityArea.setSelection(adap.getPosition(filter.activityAreaMode));
            } else
                spActivityArea.setSelection(0);

            // Tag and relation selections are rebuilt by loading entities for the saved id lists
            // and marking them in the multi-spinners.
            CommonListAdapterUtils.updateSelectedItems(spEntityTag, CommonListAdapterUtils.getEntityFromIds(filter.entityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));
            CommonListAdapterUtils.updateSelectedItems(spRelation, CommonListAdapterUtils.getEntityFromIds(filter.relationIds, SfaApp.getInstance().getDao(CustomerRelation.class)));

            // Same row layout as the wholesale spinner: row 1 for true, row 2 for false, row 0
            // left for null.
            if (filter.isPlannedFroDay != null)
                spIsPlannedForToday.setSelection(filter.isPlannedFroDay ? 1 : 2);

            spLocations.setSelected(filter.locationSources);

            spVolumeCategory.setSelected(CommonListAdapterUtils.getEntityFromIds(filter.volumeCategoryIds, SfaApp.getInstance().getDao(CustomerVolumeCategory.class)));

            // Without a saved SKU both SKU spinners go to row 0, the null row that means no SKU
            // condition.
            if (filter.subscribedSkuId != null)
                spSubscribedSku.setSelection(subscribedSkuAdapter.getPosition(filter.subscribedSkuId));
            else
                spSubscribedSku.setSelection(0);

            if (filter.notSubscribedSkuId != null)
                spNotSubscribedSku.setSelection(notSubscribedSkuAdapter.getPosition(filter.notSubscribedSkuId));
            else
                spNotSubscribedSku.setSelection(0);
        }

        // Each of the five text fields gets the same editor listener, so the keyboard action key
        // in any of them applies the filter at once.
        EditText editText = (EditText) dialogView.findViewById(R.id.filter_input_name);
        editText.setOnEditorActionListener(editorActionListener);
        editText = (EditText) dialogView.findViewById(R.id.filter_input_id);
        editText.setOnEditorActionListener(editorActionListener);
        editText = (EditText) dialogView.findViewById(R.id.filter_input_street);
        editText.setOnEditorActionListener(editorActionListener);
        editText = (EditText) dialogView.findViewById(R.id.filter_input_city);
        editText.setOnEditorActionListener(editorActionListener);
        editText = (EditText) dialogView.findViewById(R.id.filter_input_contact);
        editText.setOnEditorActionListener(editorActionListener);

        return builder.create();
    }

    /**
     * Any editor action, whatever the actionId or key event, submits the dialog as if Apply was
     * pressed, and returning true consumes the action.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            submitButtonListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            return true;
        }
    };

    /**
     * Builds a fresh CustomerFilter from the current widget state; it works on getDialog() and
     * ignores both arguments, which is why the editor listener can call it directly.
     */
    private DialogInterface.OnClickListener submitButtonListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int id)
        {
            Dialog currentDialog = getDialog();
            CustomerFilter filter = new CustomerFilter();
            String code = ((EditText) currentDialog.findViewById(R.id.filter_input_id)).getText().toString();
            String name = ((EditText) currentDialog.findViewById(R.id.filter_input_name)).getText().toString();
            String street = ((EditText) currentDialog.findViewById(R.id.filter_input_street)).getText().toString();
            String city = ((EditText) currentDialog.findViewById(R.id.filter_input_city)).getText().toString();
            String contact = ((EditText) currentDialog.findViewById(R.id.filter_input_contact)).getText().toString();

            // Empty text becomes null so that criterion is left unset rather than matched against
            // an empty string.
            filter.Code = code.isEmpty() ? null : code;
            filter.NameLike = name.isEmpty() ? null : name;
            filter.StreetLike = street.isEmpty() ? null : street;
            filter.CityLike = city.isEmpty() ? null : city;
            filter.IcoRightLike = txtIco.getText().toString().isEmpty() ? null : txtIco.getText().toString();
            filter.ContactNameLike = contact.isEmpty() ? null : contact;
            // A tree spinner gives null when nothing is chosen; otherwise only the first selected
            // entity becomes the id in the filter.
            filter.typeId = type.getSelected() == null ? null : type.getSelected().get(0).getId();
            filter.segmentId = segment.getSelected() == null ? null : segment.getSelected().get(0).getId();
            filter.chainId = chain.getSelected() == null ? null : chain.getSelected().get(0).getId();
            filter.networkId = network.getSelected() == null ? null : network.getSelected().get(0).getId();
            // Row 0 of these spinners holds null, so picking the all row gives getSelectedItem()
            // null and leaves the id unset.
            filter.distributorId = distributor.getSelectedItem() == null ? null : ((CustomerDistributor) distributor.getSelectedItem()).getId();
            filter.states = state.getSelected();
            filter.areaId = area.getSelectedItem() == null ? null : ((OrgUnit)area.getSelectedItem()).getId();
            filter.districtId = spDistrict.getSelectedItem() == null ? null : ((District)spDistrict.getSelectedItem()).getId();
            filter.scenarioId = spScenario.getSelectedItem() == null ? null : ((Scenario)spScenario.getSelectedItem()).getId();
            filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
            filter.relationIds = CommonListAdapterUtils.getIdsFromEntity(spRelation.getSelected(), true);
            // An empty selection of location sources is stored as null, so no location condition
            // is applied.
            filter.locationSources = spLocations.getSelected().size() == 0 ? null : spLocations.getSelected();

            Spinner notVisited = ((Spinner) currentDialog.findViewById(R.id.filter_input_not_visited));
            // The selected item id is expected to be 1 for yes and 2 for no, the same values
            // getAfterFrequencyList uses; anything else, including row 0, clears the criterion.
            int position = (int) notVisited.getSelectedItemId();
            switch (position)
            {
                case 1:
                    filter.AfterFrequency = true;
                    break;
                case 2:
                    filter.AfterFrequency = false;
                    break;
                default:
                    filter.AfterFrequency = null;
                    break;
            }

            // The Yes and No rows turn into booleans through getBooleanValue, and the null row
            // leaves the criterion null.
            filter.IsWholesale = spIsWholesale.getSelectedItem() == null ? null : ((YesNoState)spIsWholesale.getSelectedItem()).getBooleanValue();
            filter.OwnArea = spOwnArea.getSelectedItem() == null ? null : ((CustomerAreaType)spOwnArea.getSelectedItem()).getBooleanValue();
            // The activity area list has no null row, so a mode is always set whenever the list
            // has items.
            filter.activityAreaMode = spActivityArea.getSelectedItem() == null ? null : (ActivityAreaMode)spActivityArea.getSelectedItem();
            filter.isPlannedFroDay = spIsPlannedForToday.getSelectedItem() == null ? null : ((YesNoState)spIsPlannedForToday.getSelectedItem()).getBooleanValue();
            filter.volumeCategoryIds = CommonListAdapterUtils.getIdsFromEntity(spVolumeCategory.getSelected(), true);
            filter.subscribedSkuId = spSubscribedSku.getSelectedItem() == null ? null : ((Sku)spSubscribedSku.getSelectedItem()).getId();
            filter.notSubscribedSkuId = spNotSubscribedSku.getSelectedItem() == null ? null : ((Sku)spNotSubscribedSku.getSelectedItem()).getId();

            // A parent implementing ICustomerFilterListener gets the filter directly; without one,
            // CustomerFilterChanged is used with the context instead.
            ICustomerFilterListener parent = getParent(ICustomerFilterListener.class, false);
            if (parent != null)
            {
                parent.filterList(filter);
            }
            else
                (new CustomerFilterChanged()).change(getContext(), filter);

            // Called after either path, so the dialog goes away whether the filter went to a
            // parent or to CustomerFilterChanged.
            Close();
        }
    };

    /**
     * Width is set on every resume so it follows the current visible size, for example after
     * rotation.
     */
    @Override
    public void onResume()
    {
        Rect sizeRect = new Rect();
        // Measures the visible frame of the host activity's window, not of the dialog window, and
        // uses that width as the base.
        Window window = ActivityCustomerFilterDialogFragment.this.getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(sizeRect);

        // Tablets get 80 percent of that width and other devices all of it: a 1200 pixel wide
        // frame gives a 960 pixel dialog on a tablet and 1200 pixels on a phone.
        double widthRate = TabletUtils.isTablet(getActivity()) ? 0.8 : 1;

        getDialog().getWindow().setLayout((int) (sizeRect.width() * widthRate), WindowManager.LayoutParams.WRAP_CONTENT);
        super.onResume();

    }

    /**
     * Rows for the not-visited spinner; ids 0, 1 and 2 match the values the restore code selects
     * and the submit switch reads back.
     */
    public List<SimpleNameProvider> getAfterFrequencyList()
    {
        List<SimpleNameProvider> result = new ArrayList<>();
        result.add(new SimpleNameProvider(0, getString(R.string.filter_all)));
        result.add(new SimpleNameProvider(1, getString(R.string.yes)));
        result.add(new SimpleNameProvider(2, getString(R.string.no)));

        return result;
    }

    /**
     * Removes this fragment through the activity's support fragment manager; commit() is
     * asynchronous, so removal happens on a later pass of the main thread.
     */
    private void Close()
    {
        getActivity().getSupportFragmentManager().beginTransaction().remove(ActivityCustomerFilterDialogFragment.this).commit();
    }

    /**
     * Offers only active customer types; registering this fragment as listener sends tree
     * selections to onItemsSelectedByTreeView.
     */
    private void loadTypes()
    {
        CustomerTypeFilter filter = new CustomerTypeFilter();
        filter.state = EntityState.Active;

        List<CustomerType> dataObjects = SfaApp.getInstance().getDao(CustomerType.class).getByFilter(filter);
        type.setItemsAtOnce(dataObjects);
        type.setListener(this);
        type.setDefaultText(getString(R.string.filter_all));

    }

    private void loadEntityTags()
    {
        // Tag loading for the customer tag type is done by the shared helper, which also registers
        // this fragment as listener.
        CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.CUSTOMER, spEntityTag, this);
    }

    private void loadRelations()
    {
        CustomerRelationFilter filter = new CustomerRelationFilter();
        filter.state = EntityState.Active;

        // Relations are read through an EntityCollection over the DAO with an active-state filter,
        // rather than a list returned by getByFilter.
        EntityCollection<CustomerRelation> relations = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerRelation.class), filter);
        spRelation.setItems(relations, getActivity().getString(R.string.filter_all), this);
    }

    /**
     * Segment selections reach onItemsSelectedByTreeView, which reloads the networks for the
     * chosen segment.
     */
    private void loadSegments()
    {
        CustomerSegmentFilter filter = new CustomerSegmentFilter();
        filter.state = EntityState.Active;

        List<CustomerSegment> dataObjects = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(filter);
        segment.setItemsAtOnce(dataObjects);
        segment.setListener(this);
        segment.setDefaultText(getString(R.string.filter_all));
    }

    private void loadChains()
    {
        CustomerChainFilter filter = new CustomerChainFilter();
        filter.state = EntityState.Active;

        List<CustomerChain> dataObjects = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(filter);
        chain.setItemsAtOnce(dataObjects);
        chain.setListener(this);
        chain.setDefaultText(getString(R.string.filter_all));
    }

    /**
     * The segment id only narrows the networks when the customer network to segment relation
     * setting is on; otherwise it is ignored and all active networks load. A null segment id gives
     * no segment condition.
     */
    private void loadNetworks(UUID segmentId)
    {
        CustomerNetworkFilter filter = new CustomerNetworkFilter();
        filter.state = EntityState.Active;
        // With the setting off, filter.segmentId stays unset even when a segment id is passed in.
        if (Setting.useCustomerNetworkCustomerSegmentRelation())
            filter.segmentId = segmentId;

        List<CustomerNetwork> dataObjects = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(filter);
        network.setItemsAtOnce(dataObjects);
        network.setListener(this);
        network.setDefaultText(getString(R.string.filter_all));
    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> ids, int viewId)
    {
        // This only acts when a filter came in through the arguments. The networks are reloaded
        // for the segment currently selected in the dialog.
        if (filter == null)
            return;

        // Of the four tree spinners that use this listener, only the segment one triggers a
        // reload; a segment with nothing selected reloads networks without a segment condition.
        if (viewId == segment.getId())
            loadNetworks(segment.getSelected() == null ? null : segment.getSelected().get(0).getId());
    }

    /**
     * Areas come from AreasForCurrentUser wrapped in a ListOf, so only areas that source yields
     * are offered.
     */
    private void loadAreas()
    {
        List<OrgUnit> areas = new ListOf<>(new AreasForCurrentUser());
        // add selectAll
        areas.add(0, null);

        // The formatter gets the filter_all string, which is how the null row at position 0 is
        // shown to the user.
        areaAdapter = Utils.createSimpleEntityAdapter(getActivity(), areas, new DefaultNameFormatter(R.string.filter_all));

        area.setAdapter(areaAdapter);
    }

    /**
     * Lists only active districts, with a null first row for no district condition.
     */
    private void loadDistrict()
    {
        DistrictFilter filter = new DistrictFilter();
        filter.state = EntityState.Active;
        List<District> districts = SfaApp.getInstance().getDao(District.class).getByFilter(filter);
        // add empty district
        districts.add(0, null);

        districtAdapter = Utils.createSimpleObjectAdapter(getActivity(), districts, new DefaultNameFormatter(R.string.filter_all));

        spDistrict.setAdapter(districtAdapter);
    }

    private void loadScenarios()
    {
        // Starts from the business activity scenario filter and narrows it to active,
        // business-only scenarios.
        ScenarioFilter filter = ScenarioFilter.getFilterForBusinessActivity();
        filter.state = ScenarioState.ACTIVE;
        filter.businessOnly = true;
        List<Scenario> scenarios = SfaApp.getInstance().getDao(Scenario.class).getByFilter(filter);

        // add selectAll
        scenarios.add(0, null);

        scenarioAdapter = Utils.createSimpleObjectAdapter(getActivity(), scenarios, new DefaultNameFormatter(R.string.filter_all));

        spScenario.setAdapter(scenarioAdapter);
    }

    /**
     * Distributors are read through an EntityCollection like relations, then a null row is added
     * in front for no distributor condition.
     */
    private void loadDistributors()
    {
        CustomerDistributorFilter filter = new CustomerDistributorFilter();
        filter.state = EntityState.Active;
        List<CustomerDistributor> dataObjects = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerDistributor.class), filter);
        dataObjects.add(0, null);

        distributorAdapter = Utils.createSimpleEntityAdapter(getActivity(), dataObjects, new DefaultNameFormatter(R.string.filter_all));
        distributorAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        distributor.setAdapter(distributorAdapter);
    }

    private void loadIsWholesaleList()
    {
        List<YesNoState> isWholesaleList = new ArrayList<>();
        isWholesaleList.add(YesNoState.Yes);
        isWholesaleList.add(YesNoState.No);
        // The null is inserted at position 0 after Yes and No are added, giving rows null, Yes,
        // No; the restore code's positions 1 and 2 depend on this order.
        isWholesaleList.add(0, null);

        SimpleObjectAdapter<YesNoState> adapter = Utils.createSimpleObjectAdapter(getActivity(), isWholesaleList, new DefaultContextNameFormatter(R.string.filter_all));

        spIsWholesale.setAdapter(adapter);
    }

    /**
     * Same layout as the wholesale list: null, Yes, No, so positions 1 and 2 mean true and false.
     */
    private void loadIsPlannedForTodayList()
    {
        List<YesNoState> list = new ArrayList<>();
        list.add(YesNoState.Yes);
        list.add(YesNoState.No);
        list.add(0, null);

        SimpleObjectAdapter<YesNoState> adapter = Utils.createSimpleObjectAdapter(getActivity(), list, new DefaultContextNameFormatter(R.string.filter_all));

        spIsPlannedForToday.setAdapter(adapter);
    }

    /**
     * Rows are null, OWN, NOT_OWN; submitting turns the chosen type into a boolean through
     * getBooleanValue.
     */
    private void loadOwnAreaList()
    {
        List<CustomerAreaType> areaList = new ArrayList<>();
        areaList.add(CustomerAreaType.OWN);
        areaList.add(CustomerAreaType.NOT_OWN);
        areaList.add(0, null);

        SimpleObjectAdapter<CustomerAreaType> adapter = Utils.createSimpleObjectAdapter(getActivity(), areaList, new DefaultContextNameFormatter(R.string.filter_all));

        spOwnArea.setAdapter(adapter);
    }

    /**
     * Unlike the other single-choice spinners this list has no null row, so ALL sits at position 0
     * and is the default.
     */
    private void loadActivityAreaList()
    {
        List<ActivityAreaMode> areaList = new ArrayList<>();
        areaList.add(ActivityAreaMode.ALL);
        areaList.add(ActivityAreaMode.OWN);

        SimpleObjectAdapter<ActivityAreaMode> adapter = Utils.createSimpleObjectAdapter(getActivity(), areaList, new DefaultContextNameFormatter(R.string.filter_all));

        spActivityArea.setAdapter(adapter);
    }

    /**
     * Active volume categories go into a multi-spinner; the picks are turned into an id list on
     * submit.
     */
    private void loadVolumeCategories()
    {
        CustomerVolumeCategoryFilter filter = new CustomerVolumeCategoryFilter();
        filter.state = EntityState.Active;

        List<CustomerVolumeCategory> volumeCategories = SfaApp.getInstance().getDao(CustomerVolumeCategory.class).getByFilter(filter);
        spVolumeCategory.setItems(volumeCategories, getString(R.string.filter_all), this);
    }

    private void loadSubscribedSkus()
    {
        SkuFilter skuFilter = new SkuFilter();
        skuFilter.state = EntityState.Active;
        // Only active SKUs of the sale type are offered in both SKU spinners.
        skuFilter.typeUid = SkuType.SaleTypeUid;

        List<Sku> skuList = SfaApp.getInstance().getDao(Sku.class).getByFilter(skuFilter);

        // A single null row at position 0 serves both adapters, since they share this list.
        skuList.add(0, null);

        subscribedSkuAdapter = Utils.createSimpleEntityAdapter(getActivity(), skuList, new DefaultNameFormatter(R.string.filter_all));

        spSubscribedSku.setAdapter(subscribedSkuAdapter);

        notSubscribedSkuAdapter = Utils.createSimpleEntityAdapter(getActivity(), skuList, new DefaultNameFormatter(R.string.filter_all));

        spNotSubscribedSku.setAdapter(notSubscribedSkuAdapter);
    }

    /**
     * Nothing is tracked while the user picks items; every value is read from the widgets when the
     * filter is submitted.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * Multi-spinner changes need no handling here because submitButtonListener reads the current
     * selection directly.
     */
    @Override
    public void onItemsSelected(boolean[] selected, int spinnerId)
    {

    }
}
