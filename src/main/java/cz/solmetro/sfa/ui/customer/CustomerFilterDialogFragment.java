/*
 * Shows a dialog for building a customer list filter from text boxes, single and multi-choice
 * spinners, tree spinners and a sorting radio group. All choices are filled from active catalog
 * entities when the dialog is created. When a previous filter arrives in the arguments, each
 * control is set to match it after its choices are loaded, so a position or an entity lookup can
 * find its item. Pressing the positive button, or an editor action in a text box, reads every
 * control into a fresh CustomerFilter, hands it to a parent listener or, lacking one, to
 * CustomerFilterChanged, and closes the dialog. Picking a segment can reload the network choices
 * so they follow that segment.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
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
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.filters.CustomerRelationFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.CustomerSortingMode;
import cz.solmetro.sfa.filters.CustomerTypeFilter;
import cz.solmetro.sfa.filters.CustomerVolumeCategoryFilter;
import cz.solmetro.sfa.filters.DistrictFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The fragment registers itself as listener for several spinners, but only the tree spinner
 * callback does any work; all other values are read once, on submit.
 */
public class CustomerFilterDialogFragment extends DialogFragmentBase implements AdapterView.OnItemSelectedListener, MultiSpinner.MultiSpinnerListener, TreeViewSpinner.TreeViewSpinnerListener {

	private EditText txtIco;

	private Spinner area;

	private Spinner spDistrict;

	private Spinner spScenario;

	private Spinner distributor;

	private SimpleEntityAdapter<OrgUnit> areaAdapter;

	private SimpleObjectAdapter<District> districtAdapter;

	private SimpleObjectAdapter<Scenario> scenarioAdapter;

	private SimpleEntityAdapter<CustomerDistributor> distributorAdapter;

	/**
	 * Holds the filter restored from the arguments; it stays null when the dialog opens without
	 * one, and the tree selection callback returns early while it is null.
	 */
	private CustomerFilter filter;

	/**
	 * Both SKU adapters wrap the same list, so their positions line up item for item.
	 */
	private SimpleEntityAdapter<Sku> subscribedSkuAdapter;
	private SimpleEntityAdapter<Sku> notSubscribedSkuAdapter;

	private Spinner spOwnArea;

	private Spinner spIsWholesale;

	private Spinner spIsPlannedForToday;

	private MultiSpinner spEntityTag;

	private MultiSpinner spVolumeCategory;

	private Spinner spSubscribedSku;
	private Spinner spNotSubscribedSku;

	private MultiSpinner spRelation;

	private SfaRadioButtonGroup rgSortingMode;

	private MultiSpinner spLocations;

	/**
	 * Builds a new filter each time instead of editing the restored one, so every criterion
	 * reflects the current controls; blank text becomes null, so that field imposes no condition.
	 */
	private DialogInterface.OnClickListener submitButtonListener = new Dialog.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// getDialog returns the AlertDialog built in onCreateDialog, so the text boxes and
			// spNotVisited are found through it.
			Dialog dialog = getDialog();
			CustomerFilter f = new CustomerFilter();
			String code = ((EditText) dialog.findViewById(R.id.filter_input_id)).getText().toString();
			String name = ((EditText) dialog.findViewById(R.id.filter_input_name)).getText().toString();
			String street = ((EditText) dialog.findViewById(R.id.filter_input_street)).getText().toString();
			String city = ((EditText) dialog.findViewById(R.id.filter_input_city)).getText().toString();
			String contact = ((EditText) dialog.findViewById(R.id.filter_input_contact)).getText().toString();
			f.Code = code.isEmpty() ? null : code;
			f.NameLike = name.isEmpty() ? null : name;
			f.StreetLike = street.isEmpty() ? null : street;
			f.CityLike = city.isEmpty() ? null : city;
			f.IcoRightLike = txtIco.getText().toString().isEmpty() ? null : txtIco.getText().toString();
			f.ContactNameLike = contact.isEmpty() ? null : contact;

			// A null selection means the "all" default; otherwise only the first selected node's
			// id is kept, so the filter holds at most one type, segment, chain and network.
			f.typeId = type.getSelected() == null ? null : type.getSelected().get(0).getId();
			f.segmentId = segment.getSelected() == null ? null : segment.getSelected().get(0).getId();
			f.chainId = chain.getSelected() == null ? null : chain.getSelected().get(0).getId();
			f.networkId = network.getSelected() == null ? null : network.getSelected().get(0).getId();
			// Position 0 of each single-choice spinner holds null, shown with the "all" text, so
			// choosing it yields a null id here.
			f.distributorId = distributor.getSelectedItem() == null ? null : ((CustomerDistributor) distributor.getSelectedItem()).getId();
			f.states = state.getSelected();
			f.areaId = area.getSelectedItem() == null ? null : ((OrgUnit) area.getSelectedItem()).getId();
			f.districtId = spDistrict.getSelectedItem() == null ? null : ((District) spDistrict.getSelectedItem()).getId();
			f.scenarioId = spScenario.getSelectedItem() == null ? null : ((Scenario) spScenario.getSelectedItem()).getId();
			f.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
			f.relationIds = CommonListAdapterUtils.getIdsFromEntity(spRelation.getSelected(), true);
			// When no location source is ticked, null is stored rather than an empty list.
			f.locationSources = spLocations.getSelected().size() == 0 ? null : spLocations.getSelected();

			// The ids 1 and 2 follow getAfterFrequencyList, where 0 is all, 1 yes and 2 no; e.g.
			// picking "no" gives 2 and sets AfterFrequency to false, while 0 leaves it null.
			int notVisitedPosition = (int) ((Spinner)dialog.findViewById(R.id.filter_input_not_visited)).getSelectedItemId();
			switch(notVisitedPosition) {
				case 1:
					f.AfterFrequency = true;
					break;
				case 2:
					f.AfterFrequency = false;
					break;
				default:
					f.AfterFrequency = null;
					break;
			}

			// YesNoState and CustomerAreaType are turned into Boolean through getBooleanValue; the
			// leading null entry keeps the criterion null.
			f.IsWholesale = spIsWholesale.getSelectedItem() == null ? null : ((YesNoState) spIsWholesale.getSelectedItem()).getBooleanValue();
			f.OwnArea = spOwnArea.getSelectedItem() == null ? null : ((CustomerAreaType)spOwnArea.getSelectedItem()).getBooleanValue();
			f.sortingMode = (CustomerSortingMode) rgSortingMode.getSelectedValue();
			f.isPlannedFroDay = spIsPlannedForToday.getSelectedItem() == null ? null : ((YesNoState) spIsPlannedForToday.getSelectedItem()).getBooleanValue();
			f.volumeCategoryIds = CommonListAdapterUtils.getIdsFromEntity(spVolumeCategory.getSelected(), true);
			f.subscribedSkuId = spSubscribedSku.getSelectedItem() == null ? null : ((Sku) spSubscribedSku.getSelectedItem()).getId();
			f.notSubscribedSkuId = spNotSubscribedSku.getSelectedItem() == null ? null : ((Sku) spNotSubscribedSku.getSelectedItem()).getId();

			// A parent that implements ICustomerFilterListener receives the filter directly; when
			// getParent finds none, CustomerFilterChanged receives it together with the context.
			ICustomerFilterListener listener = getParent(ICustomerFilterListener.class, false);
			if (listener != null) {
				listener.filterList(f);
			} else {
				new CustomerFilterChanged().change(getContext(), f);
			}

			dialog.dismiss();
		}
	};

	/**
	 * Any editor action, such as the keyboard's done key, in the five text boxes submits just like
	 * the positive button; returning true consumes the action.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
			submitButtonListener.onClick(getDialog(), AlertDialog.BUTTON_POSITIVE);
			return true;
		}
	};

	/**
	 * Tree spinners whose selections arrive in onItemsSelectedByTreeView, because each load method
	 * sets this fragment as their listener.
	 */
	private TreeViewSpinner type;

	private TreeViewSpinner segment;

	private TreeViewSpinner chain;

	private TreeViewSpinner network;

	/**
	 * Multi-choice customer states; its selection list goes into the filter unchanged.
	 */
	private MultiSpinner state;


	/**
	 * Retaining the instance keeps the view fields and the restored filter across configuration
	 * changes instead of creating a new fragment.
	 */
	public CustomerFilterDialogFragment() {
		super();
		setRetainInstance(true);
	}

	/**
	 * The filter travels as a Serializable under the "filter" key, which onCreateDialog reads
	 * back; a null filter leaves the arguments unset, so the dialog opens with every control on
	 * its default.
	 */
	public static CustomerFilterDialogFragment newInstance(CustomerFilter filter) {
		CustomerFilterDialogFragment fragment = new CustomerFilterDialogFragment();
		if (filter != null) {
			Bundle args = new Bundle();
			args.putSerializable("filter", filter);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The view is inflated without a parent because the AlertDialog builder attaches it later
		// through setView.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fview = inflater.inflate(R.layout.customer_filter_fragment, null);

		// Every control must be looked up before the load calls below, since each load method sets
		// items or an adapter on these fields.
		type = (TreeViewSpinner) fview.findViewById(R.id.filter_input_type);
		segment = (TreeViewSpinner) fview.findViewById(R.id.filter_input_segment);
		chain = (TreeViewSpinner) fview.findViewById(R.id.filter_input_chain);
		network = (TreeViewSpinner) fview.findViewById(R.id.filter_input_network);
		distributor = (Spinner) fview.findViewById(R.id.filter_input_distributor);
		txtIco = (EditText) fview.findViewById(R.id.txtIco);
		area = (Spinner) fview.findViewById(R.id.filter_input_area);
		spIsWholesale = (Spinner) fview.findViewById(R.id.filter_input_is_wholesale);
		spOwnArea = (Spinner) fview.findViewById(R.id.filter_input_own_area);
		spDistrict = (Spinner) fview.findViewById(R.id.filter_input_district);
		spScenario = (Spinner) fview.findViewById(R.id.filter_input_scenario);
		rgSortingMode = (SfaRadioButtonGroup) fview.findViewById(R.id.rgSortingMode);
		spEntityTag = (MultiSpinner) fview.findViewById(R.id.filter_input_entity_tag);
		spRelation = (MultiSpinner) fview.findViewById(R.id.filter_input_relation);
		spIsPlannedForToday = (Spinner) fview.findViewById(R.id.spIsPlannedForToday);
		spVolumeCategory = (MultiSpinner) fview.findViewById(R.id.filter_input_volume_category);
		spSubscribedSku = (Spinner) fview.findViewById(R.id.filter_input_subscribed_sku);
		spNotSubscribedSku = (Spinner) fview.findViewById(R.id.filter_input_not_subscribed_sku);

		loadChains();
		loadDistributors();
		loadSegments();
		// Networks start unrestricted; they are reloaded for the segment once a restored filter
		// supplies one.
		loadNetworks(null);
		loadTypes();
		loadAreas();
		loadDistrict();
		loadScenarios();
		loadIsWholesaleList();
		loadOwnAreaList();
		loadEntityTags();
		loadRelations();
		loadSortingModes();
		loadIsPlannedForTodayList();
		loadVolumeCategories();
		loadSubscribedSkus();

		List<CustomerState> states = new ArrayList<CustomerState>();
		states.add(CustomerState.NEW);
		states.add(CustomerState.ACTIVE);
		states.add(CustomerState.UNDECIDED);
		states.add(CustomerState.POTENTIAL);
		states.add(CustomerState.INACTIVE);
		states.add(CustomerState.DISCARDED);
		// The state and location lists are fixed in this order and show the "all" text while
		// nothing is ticked.
		state = (MultiSpinner) fview.findViewById(R.id.filter_input_state);
		state.setItems(states, getString(R.string.filter_all), null);

		List<LocationSourceType> locationSources = new ArrayList<>();
		locationSources.add(LocationSourceType.NOT_SET);
		locationSources.add(LocationSourceType.GPS);
		locationSources.add(LocationSourceType.NETWORK);
		locationSources.add(LocationSourceType.MANUAL);
		locationSources.add(LocationSourceType.GEOCODING);
		locationSources.add(LocationSourceType.UNKNOWN);
		spLocations = (MultiSpinner) fview.findViewById(R.id.filter_input_locations);
		spLocations.setItems(locationSources, getString(R.string.filter_all), null);

		// spNotVisited is not kept in a field, so submit looks it up again through the dialog.
		Spinner spNotVisited = ((Spinner) fview.findViewById(R.id.filter_input_not_visited));
		SimpleObjectAdapter<SimpleNameProvider> afterFrequencyAdapter =
				Utils.createSimpleObjectAdapter(getActivity(), getAfterFrequencyList(), new DefaultContextNameFormatter());
		afterFrequencyAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		spNotVisited.setAdapter(afterFrequencyAdapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(fview);
		builder.setPositiveButton(getString(R.string.apply), submitButtonListener);
		builder.setNegativeButton(R.string.cancel, null);

		// Restoring runs after all adapters exist, so the position lookups and setSelected calls
		// can find their items.
		if (getArguments() != null && getArguments().containsKey("filter")) {
			filter = (CustomerFilter) getArguments().getSerializable("filter");
			((EditText) fview.findViewById(R.id.filter_input_id)).setText(filter.Code);
			((EditText) fview.findViewById(R.id.filter_input_name)).setText(filter.NameLike);
			((EditText) fview.findViewById(R.id.filter_input_street)).setText(filter.StreetLike);
			((EditText) fview.findViewById(R.id.filter_input_city)).setText(filter.CityLike);
			((EditText) fview.findViewById(R.id.filter_input_contact)).setText(filter.ContactNameLike);
			txtIco.setText(filter.IcoRightLike);
			state.setSelected(filter.states);

			// Mirrors the submit switch: true selects position 1 and false selects position 2,
			// while null leaves the spinner on 0.
			if (filter.AfterFrequency != null && filter.AfterFrequency == true) {
				spNotVisited.setSelection(1);
			} else if (filter.AfterFrequency != null && filter.AfterFrequency == false) {
				spNotVisited.setSelection(2);
			}

			// Each tree spinner gets a one-element list holding the entity loaded by id, or null
			// so it stays on the default text.
			List<CustomerType> typeList = new ArrayList<CustomerType>();
			if(filter.typeId != null) {
				typeList.add(
						SfaApp.getInstance().getDao(CustomerType.class).load(filter.typeId));
			}
			type.setSelected(filter.typeId == null ? null : typeList);

			List<CustomerSegment> segmentList = new ArrayList<CustomerSegment>();
			if(filter.segmentId != null) {
				segmentList.add(
						SfaApp.getInstance().getDao(CustomerSegment.class).load(filter.segmentId));
			}
			segment.setSelected(filter.segmentId == null ? null : segmentList);

			// Reloads the networks for the restored segment before the network selection is set,
			// so the chosen network is among the items when the segment relation setting is on.
			loadNetworks(filter.segmentId == null ? null : filter.segmentId);

			List<CustomerChain> chainList = new ArrayList<CustomerChain>();
			if(filter.chainId != null) {
				chainList.add(SfaApp.getInstance().getDao(CustomerChain.class).load(filter.chainId));
			}
			chain.setSelected(filter.chainId == null ? null : chainList);

			List<CustomerNetwork> networkList = new ArrayList<CustomerNetwork>();
			if(filter.networkId != null) {
				networkList.add(SfaApp.getInstance().getDao(CustomerNetwork.class).load(filter.networkId));
			}
			network.setSelected(filter.networkId == null ? null : networkList);

			if (filter.distributorId != null) {
				// The distributor adapter is asked for the position of the stored id, whereas
				// areas, districts and scenarios below are looked up by the entity loaded from
				// their DAO.
				distributor.setSelection(distributorAdapter.getPosition(filter.distributorId));
			}
			state.setSelected(filter.states);

			if (filter.areaId != null) {
				area.setSelection(areaAdapter.getPosition(getDao(OrgUnit.class).load(filter.areaId)));
			}
			if (filter.districtId != null) {
				spDistrict.setSelection(districtAdapter.getPosition(getDao(District.class).load(filter.districtId)));
			}
			if (filter.scenarioId != null) {
				spScenario.setSelection(scenarioAdapter.getPosition(getDao(Scenario.class).load(filter.scenarioId)));
			}
			if (filter.IsWholesale != null) {
				// The yes/no spinners hold null, Yes and No in that order, so true maps to
				// position 1 and false to 2; a null value keeps position 0.
				spIsWholesale.setSelection(filter.IsWholesale ? 1 : 2);
			}
			if (filter.OwnArea != null) {
				// CustomerAreaType.toEnum turns the Boolean back into the enum value, whose
				// position the adapter reports; a null OwnArea resets the spinner to the "all"
				// entry.
				spOwnArea.setSelection(((SimpleObjectAdapter)spOwnArea.getAdapter()).getPosition(CustomerAreaType.toEnum(filter.OwnArea)));
			} else {
				spOwnArea.setSelection(0);
			}
			rgSortingMode.setSelectedValue(filter.sortingMode);
			// Tag and relation ids are turned back into entities through their DAOs before being
			// marked as selected.
			CommonListAdapterUtils.updateSelectedItems(spEntityTag,
					CommonListAdapterUtils.getEntityFromIds(filter.entityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));
			CommonListAdapterUtils.updateSelectedItems(spRelation,
					CommonListAdapterUtils.getEntityFromIds(filter.relationIds, SfaApp.getInstance().getDao(CustomerRelation.class)));
			if (filter.isPlannedFroDay != null) {
				spIsPlannedForToday.setSelection(filter.isPlannedFroDay ? 1 : 2);
			}

			spLocations.setSelected(filter.locationSources);

			spVolumeCategory.setSelected(
					CommonListAdapterUtils.getEntityFromIds(filter.volumeCategoryIds, SfaApp.getInstance().getDao(CustomerVolumeCategory.class)));
			// Position 0 is the null "all" item, chosen whenever no SKU was stored.
			if (filter.subscribedSkuId != null) {
				spSubscribedSku.setSelection(subscribedSkuAdapter.getPosition(filter.subscribedSkuId));
			} else {
				spSubscribedSku.setSelection(0);
			}
			if (filter.notSubscribedSkuId != null) {
				spNotSubscribedSku.setSelection(notSubscribedSkuAdapter.getPosition(filter.notSubscribedSkuId));
			} else {
				spNotSubscribedSku.setSelection(0);
			}
		}

		((EditText) fview.findViewById(R.id.filter_input_name)).setOnEditorActionListener(editorActionListener);
		((EditText) fview.findViewById(R.id.filter_input_id)).setOnEditorActionListener(editorActionListener);
		((EditText) fview.findViewById(R.id.filter_input_street)).setOnEditorActionListener(editorActionListener);
		((EditText) fview.findViewById(R.id.filter_input_city)).setOnEditorActionListener(editorActionListener);
		((EditText) fview.findViewById(R.id.filter_input_contact)).setOnEditorActionListener(editorActionListener);

		return builder.create();
	}

	@Override
	public void onResume() {
		// The visible display frame of the activity window gives the width that the dialog is
		// sized against.
		Rect windowRect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
		double widthRatio;
		if (TabletUtils.isTablet(getActivity())) {
			widthRatio = 0.8;
		} else {
			widthRatio = 1;
		}
		// E.g. a 1280 pixel wide frame gives a 1024 pixel dialog on a tablet and the full 1280 on
		// a phone; the height wraps the content.
		getDialog().getWindow().setLayout((int) (windowRect.width() * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT);
		super.onResume();
	}

	/**
	 * The ids 0, 1 and 2 are what the submit switch reads back through getSelectedItemId.
	 */
	public List<SimpleNameProvider> getAfterFrequencyList() {
		List<SimpleNameProvider> objectAdapterList = new ArrayList<SimpleNameProvider>();

		objectAdapterList.add(new SimpleNameProvider(0, getString(R.string.filter_all)));
		objectAdapterList.add(new SimpleNameProvider(1, getString(R.string.yes)));
		objectAdapterList.add(new SimpleNameProvider(2, getString(R.string.no)));

		return objectAdapterList;
	}

	/**
	 * Multi spinner changes need no immediate handling, because their selections are read on
	 * submit.
	 */
	@Override
	public void onItemsSelected(boolean[] selected, int spinnerId) {
	}

	/**
	 * Only active types are offered; setting the listener routes tree selections to
	 * onItemsSelectedByTreeView.
	 */
	private void loadTypes() {
		CustomerTypeFilter filter = new CustomerTypeFilter();
		filter.state = EntityState.Active;
		List<CustomerType> items = SfaApp.getInstance().getDao(CustomerType.class).getByFilter(filter);

		type.setItemsAtOnce(items);
		type.setListener(this);
		type.setDefaultText(getString(R.string.filter_all));
	}

	/**
	 * Fills the tag multi spinner with tags of the customer tag type through the shared helper.
	 */
	private void loadEntityTags() {
		CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.CUSTOMER, spEntityTag, this);
	}

	private void loadRelations() {
		CustomerRelationFilter relationFilter = new CustomerRelationFilter();
		relationFilter.state = EntityState.Active;
		// EntityCollection takes the DAO and the filter, so the relations come from a query for
		// active relations.
		EntityCollection<CustomerRelation> items = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerRelation.class), relationFilter);
		spRelation.setItems(items, getActivity().getString(R.string.filter_all), this);
	}

	private void loadSegments() {
		CustomerSegmentFilter filterSeg = new CustomerSegmentFilter();
		filterSeg.state = EntityState.Active;
		List<CustomerSegment> items = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(filterSeg);

		segment.setItemsAtOnce(items);
		segment.setListener(this);
		segment.setDefaultText(getString(R.string.filter_all));
	}

	private void loadChains() {
		CustomerChainFilter filterChain = new CustomerChainFilter();
		filterChain.state = EntityState.Active;
		List<CustomerChain> items = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(filterChain);

		chain.setItemsAtOnce(items);
		chain.setListener(this);
		chain.setDefaultText(getString(R.string.filter_all));
	}

	/**
	 * Replaces the network items on each call; the segment limits them only when the customer
	 * network to segment relation setting is on, otherwise all active networks are listed whatever
	 * segmentId is.
	 */
	private void loadNetworks(UUID segmentId) {
		CustomerNetworkFilter filterNet = new CustomerNetworkFilter();
		filterNet.state = EntityState.Active;
		if(Setting.useCustomerNetworkCustomerSegmentRelation()) {
			filterNet.segmentId = segmentId;
		}
		List<CustomerNetwork> items = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(filterNet);

		network.setItemsAtOnce(items);
		network.setListener(this);
		network.setDefaultText(getString(R.string.filter_all));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemsSelectedByTreeView(Set<UUID> selectedIds, int spinnerId) {
		if (filter == null) {
			return;
		}

		// Only the segment spinner reacts: the first id from the set narrows the networks, and a
		// cleared selection, null or empty, lists all of them again.
		if(spinnerId == segment.getId()) {
			loadNetworks(selectedIds == null || selectedIds.isEmpty() ? null : selectedIds.iterator().next());
		}
	}

	private void loadAreas() {
		// AreasForCurrentUser supplies the areas of the current user; the null inserted at index 0
		// is the "all" entry that DefaultNameFormatter shows with the given string.
		List<OrgUnit> areas = new ListOf<>(new AreasForCurrentUser());

		areas.add(0, null);

		areaAdapter = Utils.createSimpleEntityAdapter(getActivity(), areas,
				new DefaultNameFormatter(R.string.filter_all));

		area.setAdapter(areaAdapter);
	}

	private void loadDistrict() {
		DistrictFilter filter = new DistrictFilter();
		filter.state = EntityState.Active;
		List<District> items = SfaApp.getInstance().getDao(District.class).getByFilter(filter);
		// The null at index 0 is the "all" entry, which shifts every district down one position.
		items.add(0, null);

		districtAdapter = Utils.createSimpleObjectAdapter(getActivity(), items,
				new DefaultNameFormatter(R.string.filter_all));

		spDistrict.setAdapter(districtAdapter);
	}

	private void loadScenarios() {
		// Starts from the business activity scenario filter and narrows it to active,
		// business-only scenarios.
		ScenarioFilter scenariofilter = ScenarioFilter.getFilterForBusinessActivity();
		scenariofilter.state = ScenarioState.ACTIVE;
		scenariofilter.businessOnly = true;

		List<Scenario> items = SfaApp.getInstance().getDao(Scenario.class).getByFilter(scenariofilter);
		items.add(0, null);

		scenarioAdapter = Utils.createSimpleObjectAdapter(getActivity(), items,
				new DefaultNameFormatter(R.string.filter_all));

		spScenario.setAdapter(scenarioAdapter);
	}

	private void loadDistributors() {

		CustomerDistributorFilter filter = new CustomerDistributorFilter();
		filter.state = EntityState.Active;
		EntityCollection<CustomerDistributor> items = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerDistributor.class), filter);

		// The null is inserted into the collection itself, so position 0 of the adapter is the
		// "all" entry.
		items.add(0, null);
		distributorAdapter = Utils.createSimpleEntityAdapter(getActivity(), items,
				new DefaultNameFormatter(R.string.filter_all));

		distributorAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		distributor.setAdapter(distributorAdapter);
	}

	private void loadIsWholesaleList() {
		List<YesNoState> items = new ArrayList<YesNoState>();
		items.add(YesNoState.Yes);
		items.add(YesNoState.No);
		// Inserting null at the front gives the order null, Yes, No, which onCreateDialog relies
		// on when it selects positions 1 and 2.
		items.add(0, null); //vsechny

		SimpleObjectAdapter<YesNoState> lostAdapter = Utils.createSimpleObjectAdapter(getActivity(),
				items,
				new DefaultContextNameFormatter(R.string.filter_all));

		spIsWholesale.setAdapter(lostAdapter);
	}

	private void loadIsPlannedForTodayList() {
		List<YesNoState> items = new ArrayList<YesNoState>();
		items.add(YesNoState.Yes);
		items.add(YesNoState.No);
		// Uses the same null, Yes, No order as the wholesale list, which the restore code matches
		// with positions 1 and 2.
		items.add(0, null); //vsechny

		SimpleObjectAdapter<YesNoState> lostAdapter = Utils.createSimpleObjectAdapter(getActivity(),
				items,
				new DefaultContextNameFormatter(R.string.filter_all));

		spIsPlannedForToday.setAdapter(lostAdapter);
	}

	private void loadOwnAreaList() {
		List<CustomerAreaType> items = new ArrayList<CustomerAreaType>();
		items.add(CustomerAreaType.OWN);
		items.add(CustomerAreaType.NOT_OWN);
		// The order is null, OWN, NOT_OWN; restoring finds the position through the adapter, not
		// by a fixed index.
		items.add(0, null); //vsechny

		SimpleObjectAdapter<CustomerAreaType> lostAdapter = Utils.createSimpleObjectAdapter(getActivity(),
				items,
				new DefaultContextNameFormatter(R.string.filter_all));

		spOwnArea.setAdapter(lostAdapter);
	}

	private void loadSortingModes() {
		List<SfaRadioButtonGroup.SfaRadioButton> buttons = new ArrayList<SfaRadioButtonGroup.SfaRadioButton>();
		// Creates one radio button per sorting mode, in enum order; each button's value is the
		// mode itself, so submit can cast the selected value straight back to CustomerSortingMode.
		for (CustomerSortingMode mode : CustomerSortingMode.values()) {
			String modeName = mode.getName(getActivity());
			buttons.add(new SfaRadioButtonGroup.SfaRadioButton(mode, modeName));
		}

		rgSortingMode.loadRadioButtons(getActivity(), buttons, null);
	}

	/**
	 * Offers only active volume categories; submit turns the ticked ones into ids.
	 */
	private void loadVolumeCategories() {
		CustomerVolumeCategoryFilter filter = new CustomerVolumeCategoryFilter();
		filter.state = EntityState.Active;
		List<CustomerVolumeCategory> categories = SfaApp.getInstance()
				.getDao(CustomerVolumeCategory.class)
				.getByFilter(filter);

		spVolumeCategory.setItems(categories, getString(R.string.filter_all), this);
	}

	private void loadSubscribedSkus() {
		SkuFilter filter = new SkuFilter();
		filter.state = EntityState.Active;
		// Only SKUs of the sale type are offered.
		filter.typeUid = SkuType.SaleTypeUid;
		List<Sku> skus = SfaApp.getInstance().getDao(Sku.class).getByFilter(filter);
		// The shared list gets one null at the front, giving both SKU spinners an "all" entry at
		// position 0.
		skus.add(0, null);
		subscribedSkuAdapter = Utils.createSimpleEntityAdapter(getActivity(),
				skus,
				new DefaultNameFormatter(R.string.filter_all));
		spSubscribedSku.setAdapter(subscribedSkuAdapter);

		notSubscribedSkuAdapter = Utils.createSimpleEntityAdapter(getActivity(),
				skus,
				new DefaultNameFormatter(R.string.filter_all));
		spNotSubscribedSku.setAdapter(notSubscribedSkuAdapter);
	}
}
