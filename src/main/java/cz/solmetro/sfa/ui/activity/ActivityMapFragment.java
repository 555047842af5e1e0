/*
 * Shows one day's tour plan on a Google map. A loader builds ActivityMapData for the selected date
 * and customer filter, and each successful result clears the map and redraws it: a start marker,
 * one marker per located customer of the day's activities, an end marker and, in the all-customers
 * mode, markers for every loaded customer. Broadcast receivers registered in onCreate change the
 * date, filter, mode or selected activity, and each either restarts the loader or redraws. Tapping
 * a marker opens a custom info window whose buttons are resolved through two marker maps filled
 * while drawing. Tapping empty map sets the planned start or finish of the day.
 */
package cz.solmetro.sfa.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.OnInfoWindowElemTouchListener;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ActionBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.CautionTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateAsBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MultiListItemControl;
import cz.solmetro.amber.ui.base.controls.list.PrimeListItemAction;
import cz.solmetro.amber.ui.base.controls.list.ReducedListItemIcon;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.ui.base.controls.list.VisibilitableListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Joined;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityAction;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.ChestMapMarkerHue;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.DefaultMapMarkerHue;
import cz.solmetro.sfa.entities.MapMarkerHue;
import cz.solmetro.sfa.entities.OwnedAreas;
import cz.solmetro.sfa.entities.PlannedLocationOfDay;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.ActivityTypeFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.ui.MapWrapperLayout;
import cz.solmetro.sfa.ui.controls.list.DetailListItemAction;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.customer.CustomerDetailActivity;
import cz.solmetro.sfa.ui.customer.CustomerFilterChanged;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;
import cz.solmetro.sfa.ui.formatters.LastVisitDateFormatter;
import cz.solmetro.sfa.ui.formatters.NullableNumberFormatter;
import cz.solmetro.sfa.ui.map.EntityMarkerMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * One object serves as loader callback, marker-click listener, confirmation-dialog listener and
 * map-ready callback, so the map, the loader and the dialogs all report back into the same fields.
 */
public class ActivityMapFragment extends FragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<ActivityMapData>>, GoogleMap.OnMarkerClickListener, ConfirmationDialogFragment.Listener, OnMapReadyCallback {

	private static final String START_LATITUDE = "start_latitude";
	private static final String START_LONGITUDE = "start_longitude";
    private static final String FINISH_LATITUDE = "finish_latitude";
    private static final String FINISH_LONGITUDE = "finish_longitude";
	/**
	 * Keys under which onSaveInstanceState stores date, filter flag, filter and mode, so onCreate
	 * restores them instead of rereading the arguments.
	 */
	private static final String SAVED_INSTANCE_DATE = "cz.solmetro.sfa.ui.activity.ActivityListFragment.Date";
	private static final String SAVED_INSTANCE_FILTER = "cz.solmetro.sfa.ui.activity.TourplanSectionFragment.Filter";
	private static final String SAVED_INSTANCE_FILTER_DATA = "cz.solmetro.sfa.ui.activity.ActivityListFragment.FilterData";
	private static final String SAVED_INSTANCE_SHOW_ALL_CUSTOMERS = "cz.solmetro.sfa.ui.activity.ActivityListFragment.ShowAllCustomers";
	/**
	 * Tag used to find an open non-business detail dialog, so a second tap does not stack another
	 * one.
	 */
	private static final String NON_BUSINESS_ACTIVITY_DETAIL_FRAGMENT_TAG = "cz.solmetro.sfa.ui.activity.ActivityListFragment.NonBusinessActivityDetail";
	
	/**
	 * Day being shown; read lazily by the loader, the start and finish location callables and the
	 * info-window actions, so replacing it changes what they all see.
	 */
	private SfaDate date;
	/**
	 * Whether a user filter is active; kept across saved state, while the loader itself receives
	 * filterData.
	 */
	private boolean filter;
	private CustomerFilter filterData;
	/**
	 * Last successful loader result; starts as an ActivityMapData built in onCreate, so the
	 * drawing code always has an object to read.
	 */
	private ActivityMapData data;
	private GoogleMap _map;
	/**
	 * Set only when the map reports it has loaded; newLatLngBounds camera updates without an
	 * explicit size fail before the map view has been laid out, so showAllMarkers waits for this
	 * flag.
	 */
	private boolean _mapReady;
	/**
	 * Entity-to-marker lookups used for the camera bounds and for zooming to a selected activity;
	 * both are cleared before each redraw.
	 */
	private EntityMarkerMap activityMarkers = new EntityMarkerMap();
	private EntityMarkerMap customerMarkers = new EntityMarkerMap();
	private PlannedLocationOfDay initLocation;
    private PlannedLocationOfDay endLocation;
	private TourplanDateChanged onDateChanged;
	private CustomerFilterChanged onFilterChanged;
	private TourplanMapModeChanged onModeChanged;
	private TourplanSelectedActivityChanged onActivityChanged;
	/**
	 * False until the first successful load has fitted the camera; after that, reloads redraw
	 * markers without moving the camera.
	 */
	private boolean isNextLoad;
	/**
	 * Marker to list entry, for activity markers only; whether a marker is present here decides if
	 * the realize, detail and edit buttons show. A marker already present keeps its first entry.
	 */
	private HashMap<Marker, ActivitySfaListData> _markerMapping = new HashMap<Marker, ActivitySfaListData>();
	/**
	 * Marker to customer id, for both activity and customer markers; every info-window text and
	 * the add and customer buttons reload the customer from this id.
	 */
	private HashMap<Marker, UUID> _markerToCustomerMapping = new HashMap<Marker, UUID>();
	private boolean showAllCustomers;
	private MapMarkerHue mapMarkerHue;
	/**
	 * Info-window view tree built once in the constructor; setUpMapIfNeeded creates its view and
	 * getInfoContents updates it with the tapped marker.
	 */
	private final ListItemControl<Marker> infoWindowControl;
	/**
	 * Container holding the info-window view; recreated on each setUpMapIfNeeded run that has a
	 * map, and returned from getInfoContents.
	 */
	private ViewGroup infoWindow;

	/**
	 * Builds the info window as nested decorators: a main row with customer name and type, an info
	 * row with address and segment, a detail row with contact, phone and visit data, a colored
	 * state bar and two groups of buttons. The anonymous functions capture this fragment and read
	 * the marker maps when a marker is rendered, not now.
	 */
	public ActivityMapFragment() {
		Function<Marker, String> dateFormat = new Function<Marker, String>(){
			@Override
			public String apply(Marker argument) throws Exception {
				// Each text function repeats this lookup, marker to customer id and then a fresh
				// DAO load, so the window shows current customer data at the cost of one load per
				// field.
				UUID customerId = _markerToCustomerMapping.get(argument);
				Customer customer = getDao(Customer.class).load(customerId);
				return new LastVisitDateFormatter().format(getContext(), customer.getLastVisitDate());
			}
		};
		Function<Marker, String> countFormat = new Function<Marker, String>(){
			@Override
			public String apply(Marker argument) throws Exception {
				UUID customerId = _markerToCustomerMapping.get(argument);
				Customer customer = getDao(Customer.class).load(customerId);
				return new NullableNumberFormatter<Long>(NullableNumberFormatter.SpareValue.NULL_ONLY).format(getContext(), customer.getDaysFromLastVisit());
			}
		};
		Function<Marker, String> space = new Function<Marker, String>() {
			@Override
			public String apply(Marker argument) throws Exception {
				return " > ";
			}
		};
		// The " > " function is passed first, followed by the last-visit date and the
		// days-since-last-visit count; the same control instance is reused in both visibility
		// branches below.
		Joined<Marker> countText = new Joined<Marker>(space, dateFormat, countFormat);
		infoWindowControl = new ActionBarListItemControl<>(
			new DefaultListItemControl(
				new EntityStateAsBarListItemControl(
					new DetailsListItemControl<Marker>(
						new MainRowListItemControl(
							new Function<Marker, String>() {
								@Override
								public String apply(Marker argument) throws Exception {
									UUID customerId = _markerToCustomerMapping.get(argument);
									Customer customer = getDao(Customer.class).load(customerId);
									// Without a loaded customer, the marker's own title is shown;
									// for customer markers that title is the customer name set in
									// addMarkerToMap.
									return customer == null ? argument.getTitle() : customer.getName();
								}
							},
							new Function<Marker, String>() {
								@Override
								public String apply(Marker argument) throws Exception {
									UUID customerId = _markerToCustomerMapping.get(argument);
									Customer customer = getDao(Customer.class).load(customerId);
									return customer != null && customer.getType() != null ? customer.getType().getName() : "";
								}
							}
						),
						new InfoRowListItemControl<Marker>(
							new Function<Marker, String>() {
								@Override
								public String apply(Marker argument) throws Exception {
									UUID customerId = _markerToCustomerMapping.get(argument);
									Customer customer = getDao(Customer.class).load(customerId);
									return customer == null ? "" : new CustomerAddressFormatter().format(getContext(), customer);
								}
							},
							new Function<Marker, String>() {
								@Override
								public String apply(Marker argument) throws Exception {
									UUID customerId = _markerToCustomerMapping.get(argument);
									Customer customer = getDao(Customer.class).load(customerId);
									return customer != null && customer.getSegment() != null ? customer.getSegment().getName() : "";
								}
							}
						),
						new DetailRowListItemControl(
							new InfoTextListItemControl<Marker>(
								new Function<Marker, String>() {
									@Override
									public String apply(Marker argument) throws Exception {
										UUID customerId = _markerToCustomerMapping.get(argument);
										Customer customer = getDao(Customer.class).load(customerId);
										// Contact name and phone are joined around the localized
										// short phone label.
										return customer == null ? "" : customer.getContactName() + " " + getString(R.string.phone_short_label) + " " + customer.getPhone();
									}
								}
							),
							new MultiListItemControl(
								new VisibilitableListItemControl<Marker>(
									new CautionTextListItemControl<Marker>(countText),
									new Function<Marker, Boolean>() {
										@Override
										public Boolean apply(Marker argument) throws Exception {
											UUID customerId = _markerToCustomerMapping.get(argument);
											Customer customer = getDao(Customer.class).load(customerId);
											return customer != null && customer.isFrequencyOver();
										}
									}
								),
								new VisibilitableListItemControl<Marker>(
									new InfoTextListItemControl<Marker>(countText),
									new Function<Marker, Boolean>() {
										@Override
										public Boolean apply(Marker argument) throws Exception {
											UUID customerId = _markerToCustomerMapping.get(argument);
											Customer customer = getDao(Customer.class).load(customerId);
											return customer != null && !customer.isFrequencyOver();
										}
									}
								)))),
				new Function<Marker, Integer>() {
					@Override
					public Integer apply(Marker argument) throws Exception {
						UUID customerId = _markerToCustomerMapping.get(argument);
						Customer customer = getDao(Customer.class).load(customerId);
						// The bar color comes from the customer's color string through
						// Color.parseColor, which throws IllegalArgumentException on an
						// unrecognized string; that exception reaches the catch in
						// getInfoContents. The value -1 is used when no customer loads.
						return customer == null ? -1 : Color.parseColor(customer.getColor());
					}
				})
			),
			new Function<Integer, Boolean>(){
				@Override
				public Boolean apply(Integer argument) throws Exception {
					return true;
				}
			},
			new IterableOf<ListItemControl<Marker>>(
				new WindowButtonListItemControl(
					this::getContext,
					new PrimeListItemAction<Marker>(
						this::getActivity,
						R.drawable.ic_navigate_plus,
						R.string.add,
						new ControlState.EnabledHidden<Marker>(
							new Function<Marker, Boolean>() {
								// Add is enabled when the marker's customer loads and hidden
								// otherwise, so it appears on both activity and customer markers.
								@Override
								public Boolean apply(Marker argument) throws Exception {
									UUID customerId = _markerToCustomerMapping.get(argument);
									Customer customer = getDao(Customer.class).load(customerId);
									return customer != null;
								}
							}
						),
						new Procedure<Marker>() {
							@Override
							public void execute(Marker argument) throws Exception {
							}
						}),
					new Procedure<Marker>() {
						@Override
						public void execute(Marker argument) throws Exception {
							// The new activity goes after the day's last one: the position is one
							// more than the highest existing position, e.g. positions 0, 3 and 1
							// give 4, and an empty day gives 0.
							int position = 0;
							for (ActivitySfaListData activity : ActivityUtils.getDayActivities(false, null, UserDayInfoProxy.getOrCreate(date)))
								if (activity.position >= position)
									position = activity.position + 1;

							Customer customer = SfaApp.getInstance().getDao(Customer.class).load(_markerToCustomerMapping.get(argument));

							// Looks for active scenarios that cover this customer, can be realized
							// on the mobile client, are assigned to one of the user's owned areas
							// and are tied to an active, non-acquisition business activity type.
							ScenarioFilter scenarioFilter = new ScenarioFilter();
							scenarioFilter.state = ScenarioState.ACTIVE;
							scenarioFilter.customerIdInScope = customer.getId();
							scenarioFilter.enableRealizationOnMobileClient = true;
							scenarioFilter.assignedToAreasId = new ListOf<>(new Mapped<>(SfaEntity::getId, new OwnedAreas()));
							scenarioFilter.relatedActivityTypes = new ActivityTypeFilter();
							scenarioFilter.relatedActivityTypes.category = ActivityTypeCategory.BUSINESS;
							scenarioFilter.relatedActivityTypes.state = EntityState.Active;
							scenarioFilter.relatedActivityTypes.skipAcquisition = true;
							List<Scenario> gotScenarios = getDao(Scenario.class).getByFilter(scenarioFilter);

							Scenario scenario = null;
							// A scenario is used only when exactly one matches; with none or
							// several, the activity gets the default visit type and no scenario.
							if(gotScenarios.size() == 1){
								scenario = gotScenarios.get(0);
							}

							ActivityType defaultVisitType = scenario == null ? ActivityType.getVisitType() : scenario.getRelatedActivityType();
							ActivityType acquisitionVisitType = ActivityType.getAcquisitionVisitType();
							// Undecided customers always get the acquisition visit type, even when
							// a scenario was found; the scenario is still passed to the
							// constructor.
							ActivityType activityType = customer.getState() == CustomerState.UNDECIDED ? acquisitionVisitType : defaultVisitType;

							ITenant tenant = DbAdapter.getInstance().getCurrent();
							UserDayInfo dayInfo = UserDayInfoProxy.getOrCreate(date).getDayInfo(tenant);
							ActivitySfa activity = new ActivitySfa(dayInfo, activityType, customer, position, scenario);

							// An activity whose area could not be resolved is not saved; the user
							// gets a warning naming the customer instead.
							if (activity.getAreaId() != null) {
								if(scenario != null){
									activity.setScenarioDefinition(scenario);
								}
								SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);
								ScreenUtils.showToast(getContext(), R.string.activity_was_planned_info);
							}
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

								builder.setIcon(android.R.drawable.ic_dialog_alert);
								builder.setTitle(R.string.warning);
								builder.setMessage(getActivity().getString(R.string.cannot_resolve_activit_area_for_customer, customer.getName()));

								builder.setNeutralButton(R.string.confirm, null);

								builder.show();
							}
						}
					}),
				new WindowButtonListItemControl(
					this::getContext,
					new PrimeListItemAction<Marker>(
						this::getActivity,
						new ReducedListItemIcon(
							this::getActivity,
							R.drawable.ic_media_play
						),
						R.string.activities_realize,
						new StandardListItemAction.Availability<Marker>(){
							// Realize is offered only when the display action is not available. It
							// is then gone unless the user holds either realization permission for
							// the activity's area and tenant, and otherwise enabled or disabled by
							// the REALIZE rule. Customer-only markers never show it.
							@Override
							public ControlState get(Marker marker) {
								if(_markerMapping.containsKey(marker)) {
									ActivitySfaListData data = _markerMapping.get(marker);
									if(!ActivityAction.DISPLAY_ACTIVITY.isAvailable(UserDayInfoProxy.getOrCreate(date), data.getActivity(), UserDayInfoProxy.getTodayInfo())) {
										if (!User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION, data.getActivity().getAreaId(), data.getActivity().getTenant()) &&
												!User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED, data.getActivity().getAreaId(), data.getActivity().getTenant()) ) {
											return new ControlState.Gone();
										}
										return ActivityAction.REALIZE.isAvailable(UserDayInfoProxy.getOrCreate(date), data.getActivity(), UserDayInfoProxy.getTodayInfo()) ? new ControlState.Enabled() : new ControlState.Disabled();
									}
								}
								return new ControlState.Gone();
							}
						},
						new Procedure<Marker>(){
							@Override
							public void execute(Marker agument) throws Exception {
							}
						}
					),
					new Procedure<Marker>(){
						// Business activities, and non-business ones that carry a scenario, go
						// through the business realization checks; other non-business activities
						// open their detail in realization mode, and only when a tenant is known.
						@Override
						public void execute(Marker argument) throws Exception {
							ActivitySfaListData data = _markerMapping.get(argument);

							switch (data.getActivity().getType().getCategory()) {
								case BUSINESS:
									realizeBusinessActivity(data.getActivity(), data.tenant);
									break;
								case NON_BUSINESS:
									if(data.getActivity().getScenarioDefinitionId()!= null)
									{
										realizeBusinessActivity(data.getActivity(), data.tenant);
									} else {
										if(data.tenant != null) {
											DbAdapter.getInstance().setCurrent(data.tenant);
											showNonBusinessActivityDetail(data.getActivity(), NonBusinessActivityDetailFragment.FormMode.REALIZATION,
													UserDayInfoProxy.getOrCreate(date).getDayInfo(data.tenant));
										}
									}
									break;
							}
						}
					}
				),
				new WindowButtonListItemControl(
					this::getContext,
					new DetailListItemAction<Marker>(
						this::getActivity,
						new ControlState.EnabledHidden<Marker>(
							new Function<Marker, Boolean>() {
								// Display is enabled exactly when the DISPLAY_ACTIVITY rule allows
								// it, which is also the case in which realize is not offered, so
								// the two buttons never both appear.
								@Override
								public Boolean apply(Marker argument) throws Exception {

									if(_markerMapping.containsKey(argument)) {
										ActivitySfaListData data = _markerMapping.get(argument);
										return ActivityAction.DISPLAY_ACTIVITY.isAvailable(UserDayInfoProxy.getOrCreate(date), data.getActivity(), UserDayInfoProxy.getTodayInfo());
									}
									return false;
								}
							}
						),
						new Procedure<Marker>(){
							@Override
							public void execute(Marker argument) throws Exception {

							}
						}
					),
					new Procedure<Marker>() {
						// Switches the current tenant before opening anything, so the opened
						// screen reads from the activity's tenant; nothing happens when the entry
						// has no tenant.
						@Override
						public void execute(Marker argument) throws Exception {
							ActivitySfaListData data = _markerMapping.get(argument);

							switch (data.getActivity().getType().getCategory()) {
								case BUSINESS:
									if (data.tenant != null) {
										DbAdapter.getInstance().setCurrent(data.tenant);
										Intent intent = ActivityUtils.createActivityRealizationIntent(getActivity(), data.getActivity());
										getActivity().startActivity(intent);
									}
									break;
								case NON_BUSINESS:
									if (data.tenant != null) {
										DbAdapter.getInstance().setCurrent(data.tenant);
										showNonBusinessActivityDetail(data.getActivity(), NonBusinessActivityDetailFragment.FormMode.DISPLAY, UserDayInfoProxy.getOrCreate(date).getDayInfo(data.tenant));
									}
									break;
							}
						}
					}
				)
			),
			new IterableOf<ListItemControl<Marker>>(
				new WindowButtonListItemControl(
					this::getContext,
					new EditListItemAction<Marker>(
						this::getActivity,
						new StandardListItemAction.Availability<Marker>() {
							// Edit is enabled for planned activities, disabled for others, and
							// gone on customer-only markers.
							@Override
							public ControlState get(Marker marker) {
								if(_markerMapping.containsKey(marker)) {
									ActivitySfaListData data = _markerMapping.get(marker);
									return data.state == ActivityState.PLANNED ? new ControlState.Enabled() : new ControlState.Disabled();
								}
								return new ControlState.Gone();
							}
						},
						new Procedure<Marker>() {
							@Override
							public void execute(Marker agument) throws Exception {
							}
						}
					),
					new Procedure<Marker>() {
						@Override
						public void execute(Marker argument) throws Exception {
							ActivitySfaListData data = _markerMapping.get(argument);
							showActivityDetailFragment(data.getActivity());
						}
					}
				),
				new WindowButtonListItemControl(
					this::getContext,
					new StandardListItemAction<Marker>(
						this::getActivity,
						R.drawable.ic_store2,
						R.string.customer,
						new ControlState.EnabledHidden<Marker>(
							new Function<Marker, Boolean>() {
								@Override
								public Boolean apply(Marker argument) throws Exception {
									UUID customerId = _markerToCustomerMapping.get(argument);
									Customer customer = getDao(Customer.class).load(customerId);
									return customer != null;
								}
							}
						),
						new Procedure<Marker>() {
							@Override
							public void execute(Marker argument) throws Exception {

							}
						}),
					new Procedure<Marker>() {
						// Switches to the customer's tenant, when it has one, before opening the
						// customer detail screen with the id under the "id" extra.
						@Override
						public void execute(Marker marker) throws Exception {

							if (!_markerToCustomerMapping.containsKey(marker))
								return;

							Customer customer = SfaApp.getInstance().getDao(Customer.class).load(_markerToCustomerMapping.get(marker));
							ITenant tenant = customer.getTenant();
							if (tenant != null)
								DbAdapter.getInstance().setCurrent(tenant);

							Intent customerDetail = new Intent(getContext(), CustomerDetailActivity.class);
							customerDetail.putExtra("id", customer.getId());
							startActivity(customerDetail);
						}
					}))
        );
	}
	
	/**
	 * Restores date, filter flag, filter and mode from saved state when present, otherwise from
	 * the arguments. It then builds the location markers, the initial data and the four receivers,
	 * which stay registered until onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		date = savedInstanceState == null ? new Args(getArguments()).date() : new SfaDate(savedInstanceState.getLong(SAVED_INSTANCE_DATE));
		filter = savedInstanceState == null ? new Args(getArguments()).filter() : savedInstanceState.getBoolean(SAVED_INSTANCE_FILTER);
		filterData = savedInstanceState == null ? new Args(getArguments()).filterData() : (CustomerFilter)savedInstanceState.getSerializable(SAVED_INSTANCE_FILTER_DATA);
		showAllCustomers = savedInstanceState == null ? new Args(getArguments()).showAllCustomers() : savedInstanceState.getBoolean(SAVED_INSTANCE_SHOW_ALL_CUSTOMERS);
		// Coordinates are supplied as callables, so each read goes through UserDayInfoProxy for
		// the current date field and picks up a changed date or a newly saved start point without
		// rebuilding this object.
		initLocation = new PlannedLocationOfDay(new Callable<SfaDecimal>() {
			@Override
			public SfaDecimal call() throws Exception {
				return UserDayInfoProxy.getOrCreate(date).getPlannedInitialLatitude(); 
			}
		}, new Callable<SfaDecimal>() {
			@Override
			public SfaDecimal call() throws Exception {
				return UserDayInfoProxy.getOrCreate(date).getPlannedInitialLongitude(); 
			}
		}, getString(R.string.start_destination), R.drawable.start);

        endLocation = new PlannedLocationOfDay(new Callable<SfaDecimal>() {
            @Override
            public SfaDecimal call() throws Exception {
                return UserDayInfoProxy.getOrCreate(date).getPlannedEndLatitude();
            }
        }, new Callable<SfaDecimal>() {
            @Override
            public SfaDecimal call() throws Exception {
                return UserDayInfoProxy.getOrCreate(date).getPlannedEndLongitude();
            }
        }, getString(R.string.finish_destination), R.drawable.finish);
		
		// Initial data for the restored date and filter, used until the loader delivers;
		// onMapReady can draw from it before then.
		data = new ActivityMapData(date, filterData);
		// Updates the date before restarting loader 0, because onCreateLoader reads the date and
		// filterData fields.
		onDateChanged = new TourplanDateChanged(new Procedure<SfaDate>(){
			@Override
			public void execute(SfaDate argument) throws Exception {
				date = argument;
				getLoaderManager().restartLoader(0, null, ActivityMapFragment.this);
			}
		});
		onDateChanged.register(getContext());
		// A null filter means filtering was switched off: the flag is cleared and a new filter
		// with the default states replaces it. Otherwise the received filter is used as it is.
		onFilterChanged = new CustomerFilterChanged(new Procedure<CustomerFilter>(){
			@Override
			public void execute(CustomerFilter argument) throws Exception {
				filter = argument != null;
				if(argument == null) {
					filterData = new CustomerFilter();
					// pri vypnuti filtru nastavime default hledane stavy
                    filterData.states = CustomerFilter.DEFAULT_STATES;
				} else {
					filterData = argument;
				}
				getLoaderManager().restartLoader(0, null, ActivityMapFragment.this);
			}});
		onFilterChanged.register(getContext());
		// Redraws from the data already loaded, without a reload, and refits the camera to the
		// markers of the new mode.
		onModeChanged = new TourplanMapModeChanged(new Procedure<Boolean>(){
			@Override
			public void execute(Boolean argument) throws Exception {
				showAllCustomers = argument;
				if(_map != null)
					_map.clear();
				addTourplanMarkersToMap();
				if(showAllCustomers)
					addCustomerMarkersToMap();
				showAllMarkers();
			}});
		onModeChanged.register(getContext());
		// This class is passed as the source, the same one onMarkerClick uses when it broadcasts a
		// selection.
		onActivityChanged = new TourplanSelectedActivityChanged(ActivityMapFragment.class, new Procedure<TourplanSelectedActivityChanged.Params>(){
			@Override
			public void execute(TourplanSelectedActivityChanged.Params argument) throws Exception {
				// 0 = start location, 1 = finish location, 2 = activity
				switch (argument.type()) {
				case TourplanSelectedActivityChanged.EXTRA_TYPE_DAY_START:
					initLocation.selectMarker(_map);
					break;
				case TourplanSelectedActivityChanged.EXTRA_TYPE_DAY_FINISH:
                    endLocation.selectMarker(_map);
                    break;
				case TourplanSelectedActivityChanged.EXTRA_TYPE_ACTIVITY:
					// Zooms to the first loaded activity whose id matches; an unknown id does
					// nothing.
					for (ActivitySfaListData activity : data.getActivities())
						if(activity.id.equals(argument.activityId())) {
							zoomOnCustomer(activity);
							break;
						}
					break;
				}
			}});
		onActivityChanged.register(getContext());

        mapMarkerHue = new ChestMapMarkerHue((Chest)getActivity().getApplication(), new DefaultMapMarkerHue());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_map_fragment, container, false);
	}
	
	/**
	 * Adds the map fragment only on first creation, since the child fragment manager restores it
	 * after recreation; a failure is logged and the map stays absent. Loader 0 is then started or
	 * reconnected.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState == null) {
			try {
				FragmentManager fm = getChildFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				Fragment fragment = SupportMapFragment.newInstance(new GoogleMapOptions().camera(initLocation.defaultPosition()));
				transaction.add(R.id.map, fragment).commit();
			} catch (Exception e) {
				LogMessage.logException(e);
			}
		}
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The date is stored in its long form, the same form Args uses.
		outState.putLong(SAVED_INSTANCE_DATE, date.toLong());
		outState.putBoolean(SAVED_INSTANCE_FILTER, filter);
		outState.putSerializable(SAVED_INSTANCE_FILTER_DATA, filterData);
		outState.putBoolean(SAVED_INSTANCE_SHOW_ALL_CUSTOMERS, showAllCustomers);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Either requests the map or, if it is already present, rebuilds the info window and
		// listeners.
		setUpMapIfNeeded();
	}
	
    /**
     * Unregisters the four receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
	    super.onDestroy();
        onDateChanged.unregister(getContext());
        onFilterChanged.unregister(getContext());
        onModeChanged.unregister(getContext());
        onActivityChanged.unregister(getContext());
    }
    
	/**
	 * With no map, asks the map fragment for it asynchronously; onMapReady then stores the map and
	 * calls back here. With a map, recreates the 340 dp wide info-window container, installs the
	 * info-window adapter and the map-click handler, and turns on the my-location layer when
	 * location permission is granted. Every call with a map repeats this setup.
	 */
	private void setUpMapIfNeeded() {
		if (_map == null) {
			((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		} else {
			((MapWrapperLayout) getView().findViewById(R.id.mapwrap)).init(_map, ScreenUtils.dpToPixels(getContext(), 59));
			try {
				// The view is created once per container; getInfoContents only updates it with the
				// tapped marker.
				this.infoWindow = new FrameLayout(this.getContext());

				View info = infoWindowControl.view(this.infoWindow);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dpToPixels(getContext(), 340), ViewGroup.LayoutParams.WRAP_CONTENT);
				this.infoWindow.addView(info, params);
			} catch (Exception e) {
				LogMessage.logException(e);
				ScreenUtils.showToast(getContext(), R.string.unknown_error);
			}

			_map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
						@Override
						public android.view.View getInfoContents(Marker marker) {
							try {

								// Rendering errors are logged and reported by a toast, and the
								// container is still returned, so the window opens with whatever
								// content was set.
								infoWindowControl.update(infoWindow, marker, 0);
							} catch (Exception e) {
								LogMessage.logException(e);
								ScreenUtils.showToast(getContext(), R.string.unknown_error);
							}

							((MapWrapperLayout) getView().findViewById(R.id.mapwrap)).setMarkerWithInfoWindow(marker, infoWindow);
							return infoWindow;
						}

						// Returning null here makes the map draw its default frame around the view
						// from getInfoContents.
						@Override
						public android.view.View getInfoWindow(Marker marker) {
							return null;
						}
					}
			);

            _map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    MapWrapperLayout mapLayout = (MapWrapperLayout)getView().findViewById(R.id.mapwrap);

                    // A tap while an info window is open is ignored here, so closing the window
                    // does not also open the point dialog.
                    if(mapLayout.isInfoWindowShown())
                        return;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.select_point_use);

                    List<String> types = new ArrayList<>();
                    types.add(getString(R.string.set_as_start));
                    types.add(getString(R.string.set_as_finish));
                    types.add(getString(R.string.set_as_start_and_finish));

                    ArrayAdapter< String > adapter = new ArrayAdapter< String >(getContext(),
                            android.R.layout.simple_list_item_checked,
                            android.R.id.text1,
                            types);

                    // The chosen index follows the list above: 0 sets the start, 1 the finish and
                    // 2 both to the tapped point. Each change is saved for the current date.
                    builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserDayInfoProxy userDayInfo = null;

                            if(which == 0) {
                                userDayInfo = UserDayInfoProxy.getOrCreate(date);
                                userDayInfo.setPlannedInitialLatitude(new SfaDecimal(latLng.latitude, 6));
                                userDayInfo.setPlannedInitialLongitude(new SfaDecimal(latLng.longitude, 6));
                                userDayInfo.save();
                            } else if(which == 1) {
                                userDayInfo = UserDayInfoProxy.getOrCreate(date);
                                userDayInfo.setPlannedEndLatitude(new SfaDecimal(latLng.latitude, 6));
                                userDayInfo.setPlannedEndLongitude(new SfaDecimal(latLng.longitude, 6));
                                userDayInfo.save();
                            } else if(which == 2){
                                userDayInfo = UserDayInfoProxy.getOrCreate(date);
                                userDayInfo.setPlannedInitialLatitude(new SfaDecimal(latLng.latitude, 6));
                                userDayInfo.setPlannedInitialLongitude(new SfaDecimal(latLng.longitude, 6));
                                userDayInfo.setPlannedEndLatitude(new SfaDecimal(latLng.latitude, 6));
                                userDayInfo.setPlannedEndLongitude(new SfaDecimal(latLng.longitude, 6));
                                userDayInfo.save();
                            }

                            // Redraws so the start and finish markers read the saved coordinates;
                            // the camera stays where it is.
                            _map.clear();
                            addTourplanMarkersToMap();
                            if(showAllCustomers)
                                addCustomerMarkersToMap();

                            dialog.dismiss();
                        }
                    });

                    builder.create().show();

                }
            });

			// The my-location layer needs location permission, so it is enabled only when the
			// check passes.
			if(PermissionUtils.checkLocatonPermission(this.getActivity()))
				_map.setMyLocationEnabled(true);
		}
	}
	
	/**
	 * The loader reads the current date and filterData fields, so restartLoader picks up changes
	 * made just before it.
	 */
	@Override
	public Loader<EntityResult<ActivityMapData>> onCreateLoader(int id, Bundle args) {
		return new ActivityMapLoader(getContext(), date, filterData);
	}

	/**
	 * Failed loads are only logged; the previous data and markers stay on the map.
	 */
	@Override
	public void onLoadFinished(Loader<EntityResult<ActivityMapData>> loader, EntityResult<ActivityMapData> result) {
		if(result.isSuccess())
		{
			setUpMapIfNeeded();
			data = result.getEntity();
			if(_map != null) {
				_map.clear();
				addTourplanMarkersToMap();
				if(showAllCustomers)
					addCustomerMarkersToMap();
			}

			// Fitting the camera only for the first result keeps the user's view stable across
			// later date or filter reloads.
			if (!isNextLoad) {
				isNextLoad = true;
				showAllMarkers();
			}
		}
		else
			LogMessage.logException(result.getException());
	}
	
	@Override
	public void onLoaderReset(Loader<EntityResult<ActivityMapData>> loader) {
	}

	/**
	 * Markers not tied to an activity broadcast a selection type with no id: day start, day
	 * finish, or type 2 for any other marker, such as a customer-only one. Both branches return
	 * false, which keeps the map's default behaviour of centring the marker and opening its info
	 * window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!_markerMapping.containsKey(marker)) {
			int type;
			if (marker.equals(initLocation.marker()))
				type = TourplanSelectedActivityChanged.EXTRA_TYPE_DAY_START;
			else if (marker.equals(endLocation.marker()))
                type = TourplanSelectedActivityChanged.EXTRA_TYPE_DAY_FINISH;
            else
                type = 2;
			onActivityChanged.change(getContext(), ActivityMapFragment.class, new TourplanSelectedActivityChanged.Params(type, null));
			return false;
		}
		ActivitySfaListData activity = _markerMapping.get(marker);
		onActivityChanged.change(getContext(), ActivityMapFragment.class, new TourplanSelectedActivityChanged.Params(TourplanSelectedActivityChanged.EXTRA_TYPE_ACTIVITY, activity.id));
		return false;
	}
	
	/**
	 * Draws in a fixed order: start location, one marker per activity whose customer has a
	 * location, then end location. Each activity marker is linked to both the list entry and the
	 * customer id, so its info window gets customer data and activity buttons. A failure on a
	 * location marker is logged and does not stop the rest.
	 */
	private void addTourplanMarkersToMap() {
		setUpMapIfNeeded();
		// Map initial location
		try
		{
			initLocation.addMarker(_map);
		} catch (Exception e) {
			LogMessage.logException(e);
		}

		// Map customers of the activities
		activityMarkers.clear();
		for(ActivitySfaListData activity : data.getActivities()) {
			
			ActivitySfa a = activity.getActivity();

			if(a == null || a.getCustomer() == null)
				continue;

			// Activities that share a customer each get their own marker at the same position.
			Marker marker = addMarkerToMap(a.getCustomer(), 180, 0, mapMarkerHue.hue(activity.customerId));
			if(marker == null)
				continue;

			activityMarkers.put(a, marker);
			addMarkerToMapping(marker, activity);
			addMarkerToMapping(marker, activity.customerId);
		}

        try
        {
            endLocation.addMarker(_map);
        } catch (Exception e) {
            LogMessage.logException(e);
        }
	}

	/**
	 * Adds one marker per loaded customer with a location, linked only to the customer id. These
	 * markers show customer data and the add and customer buttons, but no activity buttons. Called
	 * after addTourplanMarkersToMap.
	 */
	private void addCustomerMarkersToMap(){
		customerMarkers.clear();
		for(Customer customer : data.getCustomers()) {

			Marker marker = addMarkerToMap(customer, 240, 330, mapMarkerHue.hue(customer.getId()));
			if(marker == null)
				continue;

			customerMarkers.put(customer, marker);
			addMarkerToMapping(marker, customer.getId());
		}
	}

	/**
	 * Builds a plain marker at the given coordinates with an empty snippet and the given icon; the
	 * Double arguments are unboxed for LatLng.
	 */
	private Marker addMarkerToMap(String title, Double latitude, Double longitude, BitmapDescriptor markerImage) {
		LatLng position = new LatLng(latitude, longitude);
		MarkerOptions options = new MarkerOptions();
		options.position(position);
		options.title(title);
		options.snippet("");
		options.icon(markerImage);
		return _map.addMarker(options);
	}
	
	/**
	 * Returns null for a missing customer or one without a location, and callers skip such
	 * entries. The snippet joins street and city with a comma.
	 */
	private Marker addMarkerToMap(Customer customer, float infoAnchorU, float infoAnchorV, float color) {
		if (customer == null)
			return null;
		if(!customer.hasLocation())
			return null;

		LatLng position = new LatLng(customer.getLatitude().doubleValue(), customer.getLongitude().doubleValue());
		MarkerOptions options = new MarkerOptions();
		options.position(position);
		options.title(customer.getName());
		options.snippet(customer.getAddressStreet() + ", " + customer.getAddressCity());
		// defaultMarker rejects hues outside 0 to 360 with an exception; the marker then falls
		// back to hue 60 and the error is logged.
		try {
			options.icon(BitmapDescriptorFactory.defaultMarker(color));
		} catch (Exception e) {
			options.icon(BitmapDescriptorFactory.defaultMarker(60F));
			LogMessage.logException(e);
		}

		return _map.addMarker(options);
	}
	
	/**
	 * Keeps the first mapping for a marker and ignores later ones.
	 */
	private void addMarkerToMapping(Marker marker, ActivitySfaListData activity) {
		if (_markerMapping.containsKey(marker))
			return;
		_markerMapping.put(marker, activity);
	}

	private void addMarkerToMapping(Marker marker, UUID customerId) {
		if (_markerToCustomerMapping.containsKey(marker))
			return;
		_markerToCustomerMapping.put(marker, customerId);
	}
	
	/**
	 * Animates the camera to cover every marker with 50 px padding, but only once the map exists
	 * and has loaded. Earlier calls do nothing, and onMapLoaded repeats the fit.
	 */
	private void showAllMarkers() {
		setUpMapIfNeeded();
		if (_map != null && _mapReady) {
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(mapBounds(), 50);
			_map.animateCamera(cu);
		}
	}

	/**
	 * Collects the start, the activity markers, the customer markers in all-customers mode, the
	 * finish and the device location, counting what each adds. LatLngBounds.Builder.build throws
	 * when nothing was included, so a count of zero falls back to a fixed Europe-wide area.
	 */
	private LatLngBounds mapBounds() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		int count = 0;

		try
		{
			count += initLocation.includeBounds(builder);
		} catch (Exception e) {
			LogMessage.logException(e);
		}

		count += activityMarkers.includeBounds(builder);
		if(showAllCustomers) {
			count += customerMarkers.includeBounds(builder);
		}

        try
        {
            count += endLocation.includeBounds(builder);
        } catch (Exception e) {
            LogMessage.logException(e);
        }

		if(_map.isMyLocationEnabled())
			count += EntityMarkerMap.includeLocation(builder, _map.getMyLocation());

		if(count == 0) // No markers
			EntityMarkerMap.includeEuropeBounds(builder);

		return builder.build();
	}
	
	/**
	 * Centres on the activity's marker and opens its info window; an activity with no marker,
	 * because its customer has no location, gets a toast instead.
	 */
	private void zoomOnCustomer(ActivitySfaListData activity) {
		Marker marker = activityMarkers.get(activity.getActivity());	
		if(marker != null){
			CameraUpdate cu = CameraUpdateFactory.newLatLng(marker.getPosition());		
			_map.animateCamera(cu);
			activityMarkers.get(activity.getActivity()).showInfoWindow();
		}
		else {
			ScreenUtils.showToast(getContext(), R.string.activity_has_no_location);
		}
	}	

	/**
	 * Checks run in order: no tenant, a conflicting activity, a scenario that no longer covers the
	 * customer (cleared, not fatal), an acquisition visit for a decided customer, and a
	 * non-acquisition visit for an undecided one. Every failing check except the scenario one
	 * stops realization. The customer and type checks apply only to planned activities with a
	 * customer.
	 */
	private void realizeBusinessActivity(ActivitySfa activity, ITenant tenant){
		if(tenant != null) {
			DbAdapter.getInstance().setCurrent(tenant);

			// When the conflict check returns true, none of the later steps run.
			if (ActivitySfa.hasConflictingActivity(activity, UserDayInfoProxy.getOrCreate(date), getActivity()))
				return;

			//Kontrola zda ma obchodni aktivita prirazenou spravnou strategii
			Customer customer = activity.getCustomer();
			if(activity.getState() == ActivityState.PLANNED && customer != null) {
				// Filters by this customer and the activity's scenario with no sorting, so an
				// empty result means the scenario no longer includes the customer.
				CustomerFilter filter = new CustomerFilter();
				filter.id = activity.getCustomerId();
				filter.scenarioId = activity.getScenarioDefinitionId();
				filter.sortingMode = null;
				List<Customer> customers = getDao(Customer.class).getByFilter(filter);

				// Aktivita funguje na zaklade zakaznicky strategie, ktera jiz nemuze zakaznika vracet
				// Je tedy asi zaregistrovan do jine strategie
				if(customers.isEmpty()){
					activity.setScenarioDefinitionId(null);
					activity.save();
				}

				if(customer.getState() != CustomerState.UNDECIDED && activity.getType().equals(ActivityType.getAcquisitionVisitType() ) ){
					showInfoDialog(R.string.visit_realization_permitted_title, R.string.acquisition_visit_decided_customer_permitted_error);
					return;
				}

				if(customer.getState() == CustomerState.UNDECIDED && !activity.getType().equals(ActivityType.getAcquisitionVisitType() ) ){
					showInfoDialog(R.string.visit_realization_permitted_title, R.string.visit_undecided_customer_permitted_error);
					return;
				}
			}

			// Realization goes ahead directly when the current user planned the activity, someone
			// already performed it, or it came from a recurrence. Otherwise the user confirms
			// first, and onPositiveClick continues under the tag given here.
			if (activity.getPlannedBy().equals(User.getCurrent()) || activity.getPerformedById() != null || activity.getPlannedByRecurrencyId() != null)
				startRealization(activity);
			else {
				String message = getString(R.string.activity_was_planned_by_user, activity.getPlannedBy().getName());
				ConfirmationDialogFragment.newInstance(this, activity.getId(), null, activity.getName(), message, getString(R.string.yes), getString(R.string.no))
						.show(getFragmentManager(), "RealizeActivityPlannedByUser");
			}
		}
	}

	private void showInfoDialog(int titleId, int messageId) {
		String message = getString(messageId);
		showInfoDialog(titleId, message);
	}

	/**
	 * Resolves the title and shows an information dialog with the localized OK label under the tag
	 * "InfoDialog".
	 */
	private void showInfoDialog(int titleId, String message) {
		String title = getString(titleId);
		InformationDialog.newInstance(title, message, getString(android.R.string.ok))
				.show(getFragmentManager(), "InfoDialog");
	}

	/**
	 * Opens the realization screen after several gates: the activity needs an area and location
	 * permission must be granted, and a user with only the limited realization permission is
	 * stopped when Customer.existMoreThan the configured limit. A planned activity is switched
	 * into realization first. Without a scenario the user picks one, and this method then runs
	 * again.
	 */
	private void startRealization(final ActivitySfa activity) {
		if(activity.getAreaId() == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.warning);
			builder.setMessage(getActivity().getString(R.string.cannot_resolve_activit_area_for_customer, activity.getCustomer().getName()));

			builder.setNeutralButton(R.string.confirm, null);

			builder.show();
			return;
		}

		// Without location permission the request is only started and realization does not
		// continue, so the user has to tap again after granting.
		if(!PermissionUtils.checkLocatonPermission(this.getActivity()))
			this.getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PermissionUtils.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
		else {
			// Blocks users who lack the full realization permission but hold the limited one once
			// Customer.existMoreThan reports more customers than
			// SfaConfig.activityRealizationLimitedLimit; the toast shows that limit.
			if(!User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION, activity.getAreaId(), activity.getTenant()) &&
					User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED, activity.getAreaId(), activity.getTenant())
					&& Customer.existMoreThan(SfaConfig.activityRealizationLimitedLimit))
				ScreenUtils.showToast(getContext(), getString(R.string.permissions_activity_realization_error_message, String.valueOf(SfaConfig.activityRealizationLimitedLimit)));
			else {
				if(activity.getState() == ActivityState.PLANNED)
					activity.startRealization(UserDayInfoProxy.getOrCreate(date));

                // An activity with no scenario and no candidate scenarios cannot be realized and
                // only shows a toast.
                if(activity.getScenarioDefinitionId() == null){
                    if(activity.getScenarios().size() < 1){
                        ScreenUtils.showToast(getActivity(), R.string.scenario_not_found, Toast.LENGTH_LONG);
                        return ;
                    }

                    final SimpleEntityAdapter<Scenario> adapter = new SimpleEntityAdapter<Scenario>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, android.R.layout.simple_list_item_1, activity.getScenarios());
                    adapter.setFormatter(new DefaultNameFormatter<Scenario>());

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(R.string.choose_scenario);
                    builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Scenario item = adapter.getItem(which);
                            dialog.dismiss();
                            activity.setScenarioDefinition(item);
                            activity.save();
                            // The second call passes the same gates again; the scenario is now
                            // set, so it reaches the realization intent.
                            startRealization(activity);
                        }
                    });

                    builder.create().show();
                    return;
                }

				Intent intent = ActivityUtils.createActivityRealizationIntent(getActivity(), activity);
				getActivity().startActivity(intent);
			}

		}
	}

	/**
	 * Shows the dialog in the given mode only when no dialog with this tag is open, so repeated
	 * taps do not open two.
	 */
	private void showNonBusinessActivityDetail(ActivitySfa activity, NonBusinessActivityDetailFragment.FormMode formMode, UserDayInfo userDayInfo) {
		FragmentManager fm = getFragmentManager();
		if (fm.findFragmentByTag(NON_BUSINESS_ACTIVITY_DETAIL_FRAGMENT_TAG) == null) {
			NonBusinessActivityDetailFragment.newInstance(null, activity, formMode, null, userDayInfo)
					.show(fm, NON_BUSINESS_ACTIVITY_DETAIL_FRAGMENT_TAG);
		}
	}

	/**
	 * Large layouts show the detail as a dialog fragment; other layouts start a separate screen
	 * with the activity and tenant ids passed as strings.
	 */
	private void showActivityDetailFragment(ActivitySfa activity) {
		if (SfaApp.getInstance().getResources().getBoolean(R.bool.large_layout)) {
			ActivityDetailFragment fragment = ActivityDetailFragment.newInstance(SfaApp.getContext(), activity);
			fragment.show(getActivity().getSupportFragmentManager(), "detail");
		}
		else {
			Intent intent = new Intent(getContext(), ActivityDetailActivity.class);
			intent.putExtra(ActivityDetailActivity.EXTRA_ACTIVITY_UID, activity.getId().toString());
			intent.putExtra(ActivityDetailActivity.EXTRA_TENANT_UID, activity.getTenant().getId().toString());
			getContext().startActivity(intent);
		}
	}

	/**
	 * Only the confirmation for an activity planned by another user is handled. The activity is
	 * reloaded by id, so realization starts from stored data rather than from the object that
	 * raised the dialog.
	 */
	@Override
	public void onPositiveClick(ConfirmationDialogFragment dialog, UUID id, Integer number) {
		if("RealizeActivityPlannedByUser".equals(dialog.getTag())) {
			startRealization(getDao(ActivitySfa.class).load(id));
		}
	}

	@Override
	public void onNegativeClick(ConfirmationDialogFragment dialog, UUID id, Integer number) {

	}

	/**
	 * Stores the map, completes the map setup and draws any data already loaded. It then waits for
	 * the map-loaded callback before fitting the camera, since bounds-based camera updates need
	 * the laid-out map.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		_map = map;
		setUpMapIfNeeded();
		if(data != null) {
			_map.clear();
			addTourplanMarkersToMap();
			if(showAllCustomers)
				addCustomerMarkersToMap();
		}
		_map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback(){
			@Override
			public void onMapLoaded() {
				_mapReady = true;
				showAllMarkers();
			}
		});
	}

	/**
	 * Wraps a button control so that taps inside the info window run a procedure for the marker
	 * currently shown. view must be called before update, because update hands the marker to the
	 * listener that view creates.
	 */
	private static final class WindowButtonListItemControl implements ListItemControl<Marker> {

		private final ListItemControl<Marker> origin;
		private final Procedure<Marker> procedure;
		private final Value<Context> context;
		/**
		 * Listener of the most recently created view; update points it at the marker being shown.
		 */
		private OnInfoWindowElemTouchListener listener;

		private WindowButtonListItemControl(Value<Context> context, ListItemControl<Marker> origin, Procedure<Marker> procedure) {
			this.context = context;
			this.origin = origin;
			this.procedure = procedure;
		}

		@Override
		public View view(ViewGroup parent) throws Exception {
			View view = origin.view(parent);

			// Clicks confirmed by the listener run the procedure with its current marker. Any
			// exception is logged and reported by a toast, and a failure of the toast itself is
			// only logged.
			view.setOnTouchListener(listener = new OnInfoWindowElemTouchListener(view, null, new ColorDrawable(Color.argb(255, 254, 165, 12))){
				@Override
				protected void onClickConfirmed(View v, Marker marker) {
					try {
						procedure.execute(marker);
					} catch (Exception e) {
						LogMessage.logException(e);
						try {
							ScreenUtils.showToast(context.value(), R.string.unknown_error);
						} catch (Exception e1) {
							LogMessage.logException(e1);
						}
					}
				}
			});

			return view;
		}

		/**
		 * Sets the marker on the listener before updating the wrapped control, so the next tap
		 * acts on this marker.
		 */
		@Override
		public void update(View view, Marker marker, int position) throws Exception {
			listener.setMarker(marker);
			origin.update(view, marker, position);
		}
	}

	/**
	 * Typed wrapper around the fragment's argument bundle. The public constructors write date,
	 * filter flag, filter and mode into a new bundle, while the package constructor reads an
	 * existing one such as getArguments().
	 */
	public static final class Args implements BundleEx {

		private final static String DATE = "cz.solmetro.sfa.ui.activity.ActivityMapFragment.Args.Date";
        private final static String FILTER = "cz.solmetro.sfa.ui.activity.ActivityMapFragment.Args.Filter";
        private final static String FILTER_DATA = "cz.solmetro.sfa.ui.activity.ActivityMapFragment.Args.FilterData";
        private final static String SHOW_ALL_CUSTOMERS = "cz.solmetro.sfa.ui.activity.ActivityMapFragment.Args.ShowAllCustomers";

        private final Bundle args;

        /**
         * Defaults to today, no active filter, a filter with the default states, and only the
         * tour-plan markers.
         */
        public Args() {
            this(SfaDate.getToday(), false, defaultFilter(), false);
        }
        public Args(SfaDate date, boolean filter, CustomerFilter filterData, boolean showAllCustomers) {
            this(new Bundle());
            args.putLong(DATE, date.toLong());
            args.putBoolean(FILTER, filter);
            args.putSerializable(FILTER_DATA, filterData);
            args.putBoolean(SHOW_ALL_CUSTOMERS, showAllCustomers);
        }

        Args(Bundle args) {
            this.args = args;
        }

        public SfaDate date() {
            return new SfaDate(args.getLong(DATE));
        }
        public boolean filter() {
            return args.getBoolean(FILTER);
        }
        public CustomerFilter filterData() {
            return (CustomerFilter)args.getSerializable(FILTER_DATA);
        }
		public boolean showAllCustomers() {
			return args.getBoolean(SHOW_ALL_CUSTOMERS); }
		@Override
        public Bundle asBundle() {
            return args;
        }
        /**
         * Same default filter that onCreate builds when filtering is switched off.
         */
        private static CustomerFilter defaultFilter(){
            CustomerFilter result = new CustomerFilter();
            result.states = CustomerFilter.DEFAULT_STATES;
            return result;
        }
    }
}
