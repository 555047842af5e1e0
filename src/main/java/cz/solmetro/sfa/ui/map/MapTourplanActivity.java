/*
 * Shows one day's visit plan on a Google map beside a list of its visits. When no day is passed
 * in, it shows only the customers that match a filter. The customer and activity lists are read
 * from the DAOs through a CustomerFilter. onResume fills the list and draws markers, the map
 * arrives asynchronously in onMapReady, and onGlobalLayout fits the camera once the map has a
 * size. The user can reorder visits, add a visit from a customer marker's info window, set start
 * and finish points by tapping the map, cancel a visit, filter customers through the nested dialog
 * fragment and request trip optimization. After each change the code reloads with readActivities,
 * refreshes with updateList and redraws with markCustomersOrActivities.
 */
package cz.solmetro.sfa.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SimpleNameProvider;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.OnInfoWindowElemTouchListener;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.CustomerDao;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityAction;
import cz.solmetro.sfa.entities.ActivityCancelationReason;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.District;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.MapTourplanAction;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.PlannedLocationOfDay;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.filters.CustomerRelationFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.CustomerTypeFilter;
import cz.solmetro.sfa.filters.DistrictFilter;
import cz.solmetro.sfa.ui.MapWrapperLayout;
import cz.solmetro.sfa.ui.activity.ActivityCancelationDialog;
import cz.solmetro.sfa.ui.activity.ActivityUtils;
import cz.solmetro.sfa.ui.activity.MapActivityListAdapter;
import cz.solmetro.sfa.ui.activity.TripOptimizeFragment;
import cz.solmetro.sfa.ui.activity.TripOptimizeRequestItem;
import cz.solmetro.sfa.ui.activity.TripOptimizeResult;
import cz.solmetro.sfa.ui.customer.CustomerDetailActivity;
import cz.solmetro.sfa.ui.customer.ICustomerFilterListener;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.formatters.ActivityNameFormatter;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;
import cz.solmetro.sfa.ui.formatters.LastVisitDateFormatter;
import cz.solmetro.sfa.ui.formatters.NullableNumberFormatter;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Single screen that acts as listener for list clicks, marker clicks, map readiness, confirmation
 * and cancellation dialogs, the filter dialog and the trip optimizer. The map-dependent methods
 * all go through setUpMapIfNeeded and do nothing until the map is ready. Two maps from marker to
 * activity and to customer id let clicks on map markers be resolved back to data.
 */
public class MapTourplanActivity extends FragmentActivityBase implements ViewTreeObserver.OnGlobalLayoutListener,
        ConfirmationDialogFragment.Listener, ActivityCancelationDialog.Listener, AdapterView.OnItemClickListener,
        ICustomerFilterListener, TripOptimizeFragment.Listener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Bundle key for the serialized CustomerFilter; onCreate restores the filter from it before
     * any data is read.
     */
    private static final String FILTER_DATA = "filter_data";

    /**
     * Boolean filter identifier
     */
    private static final String FILTER = "filter";

    /**
     * Intent extra with the day as epoch milliseconds, wrapped in SfaDate. If it is present, the
     * screen shows the visit plan for that day; if it is absent, only customers are read and
     * _activities stays null.
     */
    public final static String DAY_INFO_DATE = "cz.solmetro.sfa.ui.map.MapTourplanActivity.Date";
    /**
     * Intent extra with a serialized ActivitySfa to preselect. findActivity matches it by customer
     * id, not by activity id.
     */
    public final static String SELECTED_ACTIVITY = "cz.solmetro.sfa.ui.map.MapTourplanActivity.SelectedActivity";
    /**
     * Intent extra with the list row to check for the preselected activity. It defaults to 0 when
     * absent, and a value of -1 makes ZoomOnCustomer do nothing.
     */
    public final static String SELECTED_POSITION = "cz.solmetro.sfa.ui.map.MapTourplanActivity.SelectedPosition";

    /**
     * List entry resolved from SELECTED_ACTIVITY in onCreate. onGlobalLayout zooms to it after the
     * first camera fit.
     */
    private ActivitySfaListData _initActivity;
    /**
     * Row index passed with _initActivity to ZoomOnCustomer.
     */
    private int _initPosition;

    /**
     * Marker drawn for each visit, keyed by its ActivitySfa. addTourplanMarkersToMap rebuilds it.
     * showAllMarkers uses it for bounds and ZoomOnCustomer uses it to find the marker to center
     * on.
     */
    private EntityMarkerMap _activityMarkers = new EntityMarkerMap();
    /**
     * Marker for each non-planned customer. It is filled only while _showArea is set and only then
     * counted in the camera bounds.
     */
    private EntityMarkerMap _customerMarkers = new EntityMarkerMap();

    /**
     * Bundle key for _showArea.
     */
    private static final String SHOW_AREA = "showarea";

    /**
     * When set, customers without a visit that day are drawn as extra markers, and the camera fit
     * may include them.
     */
    private boolean _showArea;
    /**
     * Whether the route polylines are drawn. It is not written to the instance state, so a
     * recreated screen starts with the trace hidden.
     */
    private boolean _showTrace = false;
    /**
     * True after the user applied a filter from the dialog. onPrepareOptionsMenu uses it to show
     * the clear-filter item, and it is saved across recreation.
     */
    private boolean _filter;

    /**
     * Checked row of the visit list, or -1 when none. It is saved in the instance state.
     * updateList uses it to restore the check mark and _activityId, so it must stay below the size
     * of _activities.
     */
    int activityPosition = -1;

    private ListView list;
    /**
     * Adapter of the visit list. It is created empty in onCreate and given _activities by
     * updateList.
     */
    MapActivityListAdapter _adapter;

    /**
     * Id of the selected visit. onPrepareOptionsMenu, the move forward and backward items and the
     * cancel flow load the activity from it. The menu handlers treat null as "nothing selected".
     */
    private UUID _activityId;
    /**
     * Reason picked in the cancellation dialog. It is null when the tenant defines no reasons or
     * none was picked, and it is passed to cancel in onPositiveClick.
     */
    private UUID _cancelingReasonId;
    /**
     * Active customer filter. It restricts _customers directly and, through them, which visits
     * readActivities keeps, unless a scenario id is set.
     */
    private CustomerFilter _filterData;

    /**
     * Customers that match the filter. After readActivities, those that already have a visit that
     * day are removed, so what remains are the extra customers drawn for the area view.
     */
    private List<Customer> _customers;
    /**
     * Visits of the day after filtering, in tourplanComparator order; the list index equals the
     * row in the visit list. It is null in customer-only mode.
     */
    private List<ActivitySfaListData> _activities;

    /**
     * Planned start point of the day. Its coordinates are read lazily through callables, so each
     * marker, bound or trace point uses the values currently stored for the day.
     */
    private PlannedLocationOfDay initLocation;
    /**
     * Planned finish point of the day, read the same lazy way as initLocation.
     */
    private PlannedLocationOfDay endLocation;

    /**
     * Day info for the displayed date. readActivities sets it; it stays null in customer-only
     * mode, where the add-visit button does nothing.
     */
    private UserDayInfoProxy _dayInfo = null;

    /**
     * Maps a visit marker to its list data so onMarkerClick can select the matching row. Only
     * visit markers are added, and addMarkerToMapping keeps the first value stored for a marker.
     */
    private HashMap<Marker, ActivitySfaListData> _markerMapping = new HashMap<>();
    /**
     * Maps a marker to a customer id for both visit and area customer markers. The info window
     * adapter and its two buttons use it. Start and finish markers are added by
     * PlannedLocationOfDay and get no entry here.
     */
    private HashMap<Marker, UUID> _markerToCustomerMapping = new HashMap<>();

    /**
     * Side list of MapTourplanAction entries. It shares onItemClick with the visit list, which
     * tells the two apart by the type of the clicked item.
     */
    private ListView menulist;

    /**
     * Layout around the map that passes touches to the buttons inside the custom info window.
     */
    private MapWrapperLayout _mapWrapperLayout;
    /**
     * One inflated info window view, reused for every marker. getInfoContents fills it again each
     * time a window opens.
     */
    private ViewGroup infoWindow;

    /**
     * Touch handler of the add button in the info window; it creates a visit for the customer of
     * the marker it was last bound to.
     */
    private OnInfoWindowElemTouchListener infoButtonListener;
    /**
     * Touch handler of the detail button in the info window; it opens the customer detail for the
     * bound marker.
     */
    private OnInfoWindowElemTouchListener detailButtonListener;

    /**
     * Null until onMapReady delivers the map. setUpMapIfNeeded relies on this to decide whether to
     * request the map or configure it.
     */
    private GoogleMap _map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the toolbar and list views are looked up below.
        setContentView(R.layout.map_tourplan_activity);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // The filter is restored or defaulted first, because readActivities and readCustomers
        // below query with it. The default limits customers to CustomerFilter.DEFAULT_STATES.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA)) {
            _filterData = (CustomerFilter) savedInstanceState.getSerializable(FILTER_DATA);
        } else {
            _filterData = new CustomerFilter();
            _filterData.states = CustomerFilter.DEFAULT_STATES;
        }

        // The flags fall back to false on a fresh start, so the clear-filter item is hidden and
        // only planned visits are drawn.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER)) {
            this._filter = savedInstanceState.getBoolean(FILTER);
        } else {
            this._filter = false;
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(SHOW_AREA)) {
            this._showArea = savedInstanceState.getBoolean(SHOW_AREA);
        } else {
            this._showArea = false;
        }

        // The start location wraps callables instead of values. getOrCreate runs on every read, so
        // a start point saved later from the map-click dialog is picked up on the next redraw.
        // With no date extra, getLongExtra yields 0.
        initLocation = new PlannedLocationOfDay(new Callable<SfaDecimal>(){
            public SfaDecimal call() throws Exception {
                return UserDayInfoProxy.getOrCreate(new SfaDate(getIntent().getLongExtra(DAY_INFO_DATE, 0L))).getPlannedInitialLatitude();
            }
        }, new Callable<SfaDecimal>(){
            public SfaDecimal call() throws Exception {
                return UserDayInfoProxy.getOrCreate(new SfaDate(getIntent().getLongExtra(DAY_INFO_DATE, 0L))).getPlannedInitialLongitude();
            }
        }, getString(R.string.start_destination), R.drawable.start);

        // Same lazy arrangement for the finish location, with its own label and icon.
        endLocation = new PlannedLocationOfDay(new Callable<SfaDecimal>(){
            public SfaDecimal call() throws Exception {
                return UserDayInfoProxy.getOrCreate(new SfaDate(getIntent().getLongExtra(DAY_INFO_DATE, 0L))).getPlannedEndLatitude();
            }
        }, new Callable<SfaDecimal>(){
            public SfaDecimal call() throws Exception {
                return UserDayInfoProxy.getOrCreate(new SfaDate(getIntent().getLongExtra(DAY_INFO_DATE, 0L))).getPlannedEndLongitude();
            }
        }, getString(R.string.finish_destination), R.drawable.finish);

        // The date extra selects the mode. readActivities also reads the customers, while
        // customer-only mode reads just the customers and leaves _activities null.
        if (getIntent().hasExtra(DAY_INFO_DATE)) {
            readActivities();
        } else {
            readCustomers();
        }

        // The adapter starts without data; onResume calls updateList, which hands it the visits.
        _adapter = new MapActivityListAdapter(MapTourplanActivity.this, null);

        _mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.mapwrap);

        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.setAdapter(_adapter);

        menulist = (ListView) findViewById(R.id.menulist);
        menulist.setScrollContainer(false);
        // The action side list shows every MapTourplanAction value; onItemClick reacts to its
        // clicks.
        MapActionsAdapter menuListAdapter = new MapActionsAdapter(this);
        menuListAdapter.setActions(MapTourplanAction.values());
        menulist.setAdapter(menuListAdapter);
        menulist.setOnItemClickListener(this);

        // The map fragment is added, and the action states reset, only on a fresh start. After
        // recreation the fragment manager restores the fragment under R.id.map, and adding another
        // would put a second map in the same container.
        if (savedInstanceState == null) {
            MapTourplanAction.resetStates();
            initializeLayout();
        }

        // The global layout callback is needed because the initial camera fit in showAllMarkers
        // requires the map view to have a size.
        View view = findViewById(R.id.map);
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);

        // A saved selection is dropped when it no longer fits the reloaded list. For example, a
        // saved row 5 with only 3 visits becomes -1.
        if (savedInstanceState != null && savedInstanceState.containsKey("activityPosition")) {
            activityPosition = savedInstanceState.getInt("activityPosition");
            if (activityPosition >= _activities.size()) {
                activityPosition = -1;
            }
        }
        // The preselection is resolved here but applied only in onGlobalLayout, after the markers
        // and camera exist.
        _initPosition = getIntent().getIntExtra(SELECTED_POSITION,0);
        ActivitySfa initActivity = (ActivitySfa) getIntent().getSerializableExtra(SELECTED_ACTIVITY);
        // findActivity returns null when no extra was passed or no visit has that customer, and
        // ZoomOnCustomer then does nothing.
        _initActivity = findActivity(_activities, initActivity);
    }

    /**
     * Rebuilds both data lists for the day in the intent. Customers are read first with the
     * current filter, and the day's activities are collected across every tenant. Cancelled
     * entries and non-visit types are dropped. The survivors are filtered by scenario if one is
     * set, otherwise by membership of their customer in the filtered list. The list is then
     * sorted, and each planned customer is removed from _customers so it is not drawn twice.
     */
    private void readActivities() {
        // Without the date extra this does nothing, leaving _activities as it was.
        if (getIntent().hasExtra(DAY_INFO_DATE)) {
            this.readCustomers();
            SfaDate mDate = new SfaDate(getIntent().getLongExtra(DAY_INFO_DATE, 0L));
            _dayInfo = UserDayInfoProxy.getOrCreate(mDate);
            ActivitySfaFilter dayFilter = ActivitySfaFilter.getForDay(mDate, User.getCurrentId(), null);
            List<ActivitySfaListData> activities = new ArrayList<>();
            // Each tenant is queried with the same day filter, so visits from several tenants end
            // up in one list.
            for (ITenant tenant : SfaApp.getTenants()) {
                activities.addAll(ActivitySfaListData.getByFilter(dayFilter, tenant, _dayInfo));
            }
            Iterator<ActivitySfaListData> itr = activities.iterator();
            while (itr.hasNext()) {
                ActivitySfaListData activityData = itr.next();
                if (ActivityState.CANCELLED.equals(activityData.state)) {
                    itr.remove();
                    continue;
                }
                // Only the visit type is kept; other activity types are not part of the map plan.
                if (!activityData.typeId.equals(CatalogContainer.ActivityTypes.VISIT)) {
                    itr.remove();
                    continue;
                }
                // A scenario filter replaces the customer check. When scenarioId is set, a visit
                // stays only on an exact scenario match, whatever its customer. Without a
                // scenario, a visit with no customer is kept, and one whose customer did not pass
                // the filter is removed.
                if (this._filterData.scenarioId != null) {
                    if (this._filterData.scenarioId.equals(activityData.scenarioId) == false) {
                        itr.remove();
                    }
                } else if (activityData.customerId != null) {
                    boolean find = false;
                    for (Customer customer : _customers) {
                        if (customer.getId().equals(activityData.customerId)) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        itr.remove();
                    }
                }
            }
            // The sort defines the list order; swapActivitiesOnPositions and the trace both rely
            // on this order matching the visit sequence.
            Collections.sort(activities, ActivitySfaListData.tourplanComparator);
            _activities = activities;
            // This removes each planned customer from the area list through List.remove, which
            // depends on Customer equality. Afterwards the area markers show only customers
            // without a visit that day.
            for (ActivitySfaListData account : _activities) {
                _customers.remove(account.getActivity().getCustomer());
            }
            // The title combines the map label with the day in the default locale's date format.
            String format = SimpleDateFormat.getDateInstance().format(mDate.toDate());
            setTitle(getString(R.string.map) + format);
        }
    }

    /**
     * Returns the first list entry whose customer id equals the given activity's customer id, or
     * null. With two visits to one customer, the earlier one in sort order wins. Null entries and
     * entries without a customer are skipped.
     */
    private ActivitySfaListData findActivity(List<ActivitySfaListData> activities, ActivitySfa initActivity) {
        if (initActivity == null) {
            return null;
        }
        for (ActivitySfaListData activityData : activities) {
            if (activityData != null && activityData.customerId != null && activityData.customerId.equals(initActivity.getCustomerId())) {
                return activityData;
            }
        }
        return null;
    }

    /**
     * Loads customers matching _filterData. If the query throws SQLException the list becomes
     * empty rather than null, so the loops over _customers still run.
     */
    private void readCustomers() {
        try {
            _customers = ((CustomerDao) SfaApp.getInstance().getDao(Customer.class)).getByFilter(_filterData);
        } catch (SQLException e) {
            _customers = new ArrayList<>();
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the list and redraws on each return to the screen. On the first resume the map is
     * usually not ready yet, so the marker and trace calls only trigger the asynchronous map
     * request, and onMapReady repeats them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateList();
        addMarkersToMap();
        addTraceToMap();
    }

    /**
     * Runs the one-time camera setup. The listener is removed first, so later layouts do not fit
     * the camera again and override what the user did; onMapReady can still call this directly.
     */
    @Override
    public void onGlobalLayout() {
        View view = findViewById(R.id.map);
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);

        // If the map is not ready yet, the initial fit is skipped here; onMapReady runs it once
        // the map comes.
        if (_map == null) {
            return;
        }
        // The camera-change listener removes itself on the first camera move, so it reacts at most
        // once.
        _map.setOnMarkerClickListener(this);
        _map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition arg0) {
                // Remove listener to prevent position reset on camera move.
                _map.setOnCameraChangeListener(null);
            }
        });
        // The fit is immediate, not animated, and covers visits and area customers, followed by
        // the optional zoom to the preselected visit.
        showAllMarkers(false, false);
        ZoomOnCustomer(_initActivity, _initPosition);
    }

    /**
     * Selects a visit as if the user had tapped it. It records the activity id and centers on the
     * visit marker with its info window open, if the customer had a location. It checks the list
     * row and refreshes the menu so move and cancel reflect the new selection. A null entry or
     * position -1 leaves everything unchanged.
     */
    private void ZoomOnCustomer(ActivitySfaListData initActivity, int position) {
        if (initActivity == null || position == -1) {
            return;
        }
        _activityId = EntityUtils.getNullableId(initActivity.getActivity());
        // The marker can be missing when the customer has no coordinates; the list selection below
        // is then still updated.
        Marker marker = _activityMarkers.get(initActivity.getActivity());
        if (marker != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLng(marker.getPosition());
            this._map.animateCamera(cu);
            this._activityMarkers.get(initActivity.getActivity()).showInfoWindow();
        }
        list.setItemChecked(position, true);
        this.activityPosition = position;
        this.invalidateOptionsMenu();
    }

    /**
     * Shared by the visit list and the action side list. Nothing happens until the map is ready.
     * Visit rows zoom to their marker; action rows first advance their own state and then act on
     * getLastAction. The action adapter is refreshed so the row shows its new state.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (!setUpMapIfNeeded()) {
            return;
        }
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof ActivitySfaListData) {
            ZoomOnCustomer((ActivitySfaListData) item, position);
        } else {
            MapTourplanAction action = (MapTourplanAction) item;
            action.changeState();
            switch (action.getLastAction()) {
                // Animated fit over every visible marker, including area customers when shown.
                case SHOW_ALL_MARKERS:
                    showAllMarkers(false, true);
                    break;
                case MARK_ACTIVITIES:
                // Both marking actions toggle the area flag and fully redraw, so pressing either
                // one twice returns to the previous view.
                case MARK_CUSTOMERS:
                    this._showArea = !this._showArea;
                    markCustomersOrActivities();
                    break;
                case SHOW_TRACE:
                    // The trace is drawn over the existing markers, and the camera is fitted to
                    // the plan only.
                    this._showTrace = true;
                    addTraceToMap();
                    showAllMarkers(true, true);
                    break;
                case HIDE_TRACE:
                    // Polylines cannot be removed separately here, so the map is cleared and the
                    // markers redrawn without a trace.
                    this._showTrace = false;
                    _map.clear();
                    addMarkersToMap();
                    break;
            }
            ((MapActionsAdapter) menulist.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Full redraw: clearing the map removes every marker, polyline and plan point, and they are
     * then added again from the current data. With the area shown, the fit includes area
     * customers; otherwise it covers only the plan.
     */
    private void markCustomersOrActivities() {
        this._map.clear();
        addMarkersToMap();
        addTraceToMap();
        showAllMarkers(!_showArea, true);
        invalidateOptionsMenu();
    }

    // Initialize map and add all map fragment components.
    private void initializeLayout() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        ft.add(R.id.map, fragment);
        ft.commit();
    }

    /**
     * Returns whether the map is usable. While the map is null it asks the fragment for it
     * asynchronously and returns false, and onMapReady later sets _map. Once the map exists, each
     * call rebuilds the info window, its buttons, the info window adapter and the map-click
     * dialog, then returns true. Callers use the result as a guard before touching _map.
     */
    private boolean setUpMapIfNeeded() {

        // Do a null check to confirm that we have not already instantiated the map.
        if (_map == null) {
            // The fragment is looked up under the container id it was added to in initializeLayout
            // or restored into after recreation.
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        } else {

            // Add the custom frame instead of default info window
            // to the map.
            _mapWrapperLayout.init(_map, ScreenUtils.dpToPixels(this, 59));
            // The info window is inflated with the wrapper as parent only for layout parameters
            // and is not attached. The map renders it through the adapter below.
            infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.map_info_window, _mapWrapperLayout, false);

            // The add button is drawn as a green plus layered over the list action background,
            // inset by 6dp on every side.
            View addButton = infoWindow.findViewById(R.id.add_button);
            Drawable plus = ContextCompat.getDrawable(this, R.drawable.ic_navigate_plus).mutate();
            plus.setColorFilter(Color.argb(255, 0, 128, 0), PorterDuff.Mode.SRC_ATOP);
            Drawable background = ContextCompat.getDrawable(this, R.drawable.list_item_action_background);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{background, plus});
            int padding = ScreenUtils.dpToPixels(this, 6);
            ld.setLayerInset(1, padding, padding, padding, padding);
            ((ImageView)addButton.findViewById(R.id.add_image)).setImageDrawable(ld);
            ((TextView)addButton.findViewById(R.id.add_text)).setTextColor(Color.argb(255, 0, 128, 0));
            // Setting custom OnTouchListener which deals with the pressed state
            // so it shows a different background, otherwise the button in only transparent.
            infoButtonListener = new OnInfoWindowElemTouchListener(addButton,
                    null,
                    new ColorDrawable(Color.argb(255, 254, 165, 12))) {
                // Creates a visit for the customer of the bound marker in the current tenant's day
                // info. Markers without a customer entry, such as start and finish, are ignored.
                // In customer-only mode _dayInfo is null and nothing is created.
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    if(!_markerToCustomerMapping.containsKey(marker)) {
                        return;
                    }

                    //get max position of today's activities
                    int max = 0;
                    // The new visit goes after every existing one. For positions 0, 3 and 1, max
                    // becomes 1, then 4, and stays 4, so the visit gets position 4. An empty list
                    // gives 0.
                    for (ActivitySfaListData activity : _activities) {
                        if (activity.position >= max) {
                            max = activity.position + 1;
                        }
                    }

                    //try to create activity from customer
                    if (_dayInfo != null) {
                        // Undecided customers get the acquisition visit type and all others the
                        // regular visit type.
                        ActivityType type = ActivityType.getVisitType();
                        ActivityType aType = ActivityType.getAcquisitionVisitType();

                        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(_markerToCustomerMapping.get(marker));
                        ActivityType aActivityType = customer.getState() == CustomerState.UNDECIDED ? aType : type;

                        // The visit is saved under the current tenant's day info. After saving,
                        // readActivities reloads and removes the customer from the area list, and
                        // updateTrace redraws only when the trace is on.
                        ITenant tenant = DbAdapter.getInstance().getCurrent();
                        UserDayInfo userDayInfo = _dayInfo.getDayInfo(tenant);
                        ActivitySfa activity = new ActivitySfa(userDayInfo, aActivityType, customer, max, null);
                        SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);

                        //refresh
                        readActivities();
                        invalidateOptionsMenu();
                        updateList();
                        updateTrace();
                        marker.hideInfoWindow();
                    }
                }
            };
            addButton.setOnTouchListener(infoButtonListener);

            // Hide realize, view and edit buttons
            infoWindow.findViewById(R.id.realize_button).setVisibility(View.GONE);
            infoWindow.findViewById(R.id.view_button).setVisibility(View.GONE);
            infoWindow.findViewById(R.id.edit_button).setVisibility(View.GONE);

            View detailButton = infoWindow.findViewById(R.id.detail_button);
            Drawable storeIcon = ContextCompat.getDrawable(this, R.drawable.ic_store2).mutate();
            storeIcon.setColorFilter(Color.argb(255, 37, 123, 174), PorterDuff.Mode.SRC_ATOP);
            Drawable backgroundDetail = ContextCompat.getDrawable(this, R.drawable.list_item_action_background);
            LayerDrawable layerDrawableDetail = new LayerDrawable(new Drawable[]{backgroundDetail, storeIcon});
            int paddingDetail = ScreenUtils.dpToPixels(this, 6);
            layerDrawableDetail.setLayerInset(1, paddingDetail, paddingDetail, paddingDetail, paddingDetail);
            ((ImageView)detailButton.findViewById(R.id.detail_image)).setImageDrawable(layerDrawableDetail);
            ((TextView)detailButton.findViewById(R.id.detail_text)).setTextColor(Color.argb(255, 37, 123, 174));
            // The detail button is styled the same way with a blue store icon and has the same
            // orange pressed background.
            detailButtonListener = new OnInfoWindowElemTouchListener(detailButton, null, new ColorDrawable(Color.argb(255, 254, 165, 12))) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    if(!_markerToCustomerMapping.containsKey(marker)) {
                        return;
                    }

                    // The current tenant is switched to the customer's tenant before the detail
                    // screen opens, so the detail reads from the tenant that owns the customer. A
                    // customer without a tenant keeps the current one.
                    Customer customer = SfaApp.getInstance().getDao(Customer.class).load(_markerToCustomerMapping.get(marker));
                    ITenant tenant = customer.getTenant();
                    if (tenant != null) {
                        DbAdapter.getInstance().setCurrent(tenant);
                    }

                    // CustomerDetailActivity receives the customer id under the "id" extra.
                    Intent intent = new Intent(MapTourplanActivity.this, CustomerDetailActivity.class);
                    intent.putExtra("id", customer.getId());

                    MapTourplanActivity.this.startActivity(intent);
                }

            };
            detailButton.setOnTouchListener(detailButtonListener);

            // getInfoWindow returns null, so the map keeps its default frame and only the contents
            // come from getInfoContents.
            _map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // The customer is looked up through the marker's customer id on every opening,
                    // so the window shows current database values.
                    UUID id = _markerToCustomerMapping.get(marker);
                    Customer customer= getDao(Customer.class).load(id);

                    if(customer != null) {
                        CustomerAddressFormatter addressFormatter = new CustomerAddressFormatter();
                        LastVisitDateFormatter lastVisitDateFormatter = new LastVisitDateFormatter();
                        NullableNumberFormatter daysFormatter = new NullableNumberFormatter<>(NullableNumberFormatter.SpareValue.NULL_ONLY);

                        ((TextView) infoWindow.findViewById(R.id.list_item_name)).setText(customer.getName());
                        ((TextView) infoWindow.findViewById(R.id.list_item_address)).setText(addressFormatter.format(MapTourplanActivity.this, customer));
                        ((TextView) infoWindow.findViewById(R.id.list_item_contact)).setText(customer.getContactName() + " " + getString(R.string.phone_short_label) + " " + customer.getPhone());
                        ((TextView) infoWindow.findViewById(R.id.lblSegment)).setText(customer.getSegment() == null ? "" : customer.getSegment().getName());
                        ((TextView) infoWindow.findViewById(R.id.lblType)).setText(customer.getType() != null ? customer.getType().getName() : "");
                        ((TextView) infoWindow.findViewById(R.id.list_item_last_visit_date)).setText(lastVisitDateFormatter.format(MapTourplanActivity.this, customer.getLastVisitDate()));
                        ((TextView) infoWindow.findViewById(R.id.list_item_days_from_last_visit)).setText(daysFormatter.format(MapTourplanActivity.this, customer.getDaysFromLastVisit()));
                        // Last-visit fields turn red when the customer's visit frequency is
                        // exceeded and otherwise use the normal selector colors.
                        ColorStateList colorStateList = customer.isFrequencyOver() ? ColorStateList.valueOf(Color.RED) : getResources().getColorStateList(R.drawable.text_color_selector);
                        ((TextView) infoWindow.findViewById(R.id.list_item_last_visit_date)).setTextColor(colorStateList);
                        ((TextView) infoWindow.findViewById(R.id.list_item_days_from_last_visit)).setTextColor(colorStateList);
                        ((ListIcon) infoWindow.findViewById(R.id.list_item_icon)).setColor(customer.getColor());

                        // Both buttons are bound to the marker currently being shown, so their
                        // clicks act on this customer.
                        infoButtonListener.setMarker(marker);
                        detailButtonListener.setMarker(marker);

                        // Tourplan
                        infoWindow.findViewById(R.id.pnl_actions_list_item).setVisibility(marker.getSnippet().length() != 0 ? View.VISIBLE : View.GONE);
                        // Customer markers always have a snippet of at least ", " from
                        // addMarkerToMap, so their action panel stays visible; an empty snippet
                        // hides it.
                        infoWindow.findViewById(R.id.lblType).setVisibility(View.VISIBLE);
                        infoWindow.findViewById(R.id.list_item_contact_panel).setVisibility(View.VISIBLE);
                        infoWindow.findViewById(R.id.list_item_address_panel).setVisibility(View.VISIBLE);
                        infoWindow.findViewById(R.id.list_item_icon).setVisibility(View.VISIBLE);

                    } else {

                        ((TextView) infoWindow.findViewById(R.id.list_item_name)).setText(marker.getTitle());
                        // Hide add button
                        infoWindow.findViewById(R.id.pnl_actions_list_item).setVisibility(View.GONE);
                        // Hide second line
                        infoWindow.findViewById(R.id.lblType).setVisibility(View.GONE);
                        // Hide bottom panel line
                        infoWindow.findViewById(R.id.list_item_address_panel).setVisibility(View.GONE);
                        infoWindow.findViewById(R.id.list_item_contact_panel).setVisibility(View.GONE);
                        infoWindow.findViewById(R.id.list_item_icon).setVisibility(View.GONE);
                    }

                    // The wrapper is told which marker and view are shown so it can pass touches
                    // to the buttons inside the rendered window.
                    _mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                    return infoWindow;
                }
            });

            // A map tap while no info window is shown opens a chooser to store the tapped point as
            // the day's start, finish or both.
            _map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(final LatLng latLng) {
                    // A tap while an info window is open opens no dialog.
                    if (!_mapWrapperLayout.isInfoWindowShown()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapTourplanActivity.this);
                        builder.setTitle(R.string.select_point_use);

                        List<String> initialLocations = new ArrayList<>();
                        initialLocations.add(getString(R.string.set_as_start));
                        initialLocations.add(getString(R.string.set_as_finish));
                        initialLocations.add(getString(R.string.set_as_start_and_finish));

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(MapTourplanActivity.this,
                                android.R.layout.simple_list_item_checked,
                                android.R.id.text1, initialLocations);

                        // No row is preselected (-1). The chosen index selects which planned
                        // coordinates are overwritten.
                        builder.setSingleChoiceItems(adapter, -1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Index 0 sets the start, 1 the finish and 2 both.
                                        // Coordinates are rounded to
                                        // SfaDecimal.DEFAULT_SCALE_FOR_LOCATION and saved at once
                                        // through the day info proxy.
                                        if (i == 0) {
                                            UserDayInfoProxy dayInfo = UserDayInfoProxy.getOrCreate(new SfaDate(getIntent().getLongExtra(DAY_INFO_DATE, 0L)));
                                            dayInfo.setPlannedInitialLatitude(new SfaDecimal(latLng.latitude, SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
                                            dayInfo.setPlannedInitialLongitude(new SfaDecimal(latLng.longitude, SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
                                            dayInfo.save();
                                        } else if (i == 1) {
                                            UserDayInfoProxy dayInfo = UserDayInfoProxy.getOrCreate(new SfaDate(getIntent().getLongExtra(DAY_INFO_DATE, 0L)));
                                            dayInfo.setPlannedEndLatitude(new SfaDecimal(latLng.latitude, SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
                                            dayInfo.setPlannedEndLongitude(new SfaDecimal(latLng.longitude, SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
                                            dayInfo.save();
                                        } else if (i == 2) {
                                            UserDayInfoProxy dayInfo = UserDayInfoProxy.getOrCreate(new SfaDate(getIntent().getLongExtra(DAY_INFO_DATE, 0L)));
                                            dayInfo.setPlannedInitialLatitude(new SfaDecimal(latLng.latitude, SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
                                            dayInfo.setPlannedInitialLongitude(new SfaDecimal(latLng.longitude, SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
                                            dayInfo.setPlannedEndLatitude(new SfaDecimal(latLng.latitude, SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
                                            dayInfo.setPlannedEndLongitude(new SfaDecimal(latLng.longitude, SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
                                            dayInfo.save();
                                        }
                                        // After saving, the dialog closes, and the full redraw
                                        // picks up the new point through the lazy callables of
                                        // initLocation and endLocation.
                                        dialogInterface.dismiss();

                                        // Refresh list
                                        MapTourplanActivity.this.invalidateOptionsMenu();
                                        MapTourplanActivity.this.updateList();
                                        markCustomersOrActivities();
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            });
        }

        // True once the map exists. While the map request is pending every caller gets false and
        // skips its drawing.
        return _map != null;
    }

    /**
     * Hands the visit list to the adapter and restores the selection. It requires activityPosition
     * to be -1 or a valid index into _activities. The selected activity id is taken from that row.
     */
    private void updateList() {
        _adapter.setActivities(_activities);
        if (activityPosition != -1) {
            list.setItemChecked(activityPosition, true);
            _activityId = _activities.get(activityPosition).getActivity().getId();
            invalidateOptionsMenu();
        }
    }

    /**
     * Draws plan markers and, with the area shown, customer markers. It does nothing before the
     * map is ready or in customer-only mode, where _activities is null.
     */
    private void addMarkersToMap() {
        if (!setUpMapIfNeeded()) {
            return; // Map not ready yet.
        }
        if (_activities == null) {
            return;
        }

        addTourplanMarkersToMap();

        if(_showArea) {
            addCustomerMarkersToMap();
        }
    }

    /**
     * Adds the start marker, one marker per visit in list order, and the finish marker. Errors
     * from the lazy start and finish callables are logged, not thrown, so a missing point never
     * stops the visit markers.
     */
    private void addTourplanMarkersToMap() {
        // Add start plan destination if exist
        try {
            initLocation.addMarker(_map);
        } catch (Exception e) {
            LogMessage.logException(e);
        }

        // The visit marker map is rebuilt because any clear before this call removed the old
        // markers from the map.
        _activityMarkers.clear();
        for (ActivitySfaListData activity : _activities) {
            // Visits whose customer is missing or has no location get no marker and no mapping.
            Marker marker = addMarkerToMap(activity.getActivity().getCustomer(), 180.0F, 0.0F);
            if (marker != null) {
                _activityMarkers.put(activity.getActivity(), marker);
                // A visit marker is registered in both maps: for list selection on click and for
                // the customer-based info window and buttons.
                addMarkerToMapping(marker, activity);
                addMarkerToMapping(marker, activity.customerId);
            }
        }
        // Add end plan destination if exist
        try {
            endLocation.addMarker(_map);
        } catch (Exception e) {
            LogMessage.logException(e);
        }
    }

    /**
     * Adds a marker for each remaining customer with coordinates. Only the customer mapping is
     * filled, so onMarkerClick ignores these markers and the map's default behavior shows their
     * info window.
     */
    private void addCustomerMarkersToMap() {
        _customerMarkers.clear();
        for (Customer customer : _customers) {
            Marker marker = addMarkerToMap(customer, 240.0F, 330.0F);
            if (marker != null) {
                _customerMarkers.put(customer, marker);
                addMarkerToMapping(marker, customer.getId());
            }
        }
    }

    /**
     * Creates a marker at the customer's coordinates, titled with the name and with "street, city"
     * as snippet. It returns null, adding nothing, for a null customer or one without a location.
     */
    private Marker addMarkerToMap(Customer customer, float defaultHue, float defaultHueToVisited) {
        if (customer == null) {
            return null;
        }

        if (!customer.hasLocation()) {
            return null;
        }
        LatLng latLng = new LatLng(customer.getLatitude().doubleValue(), customer.getLongitude().doubleValue());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(customer.getName());
        markerOptions.snippet(customer.getAddressStreet() + ", " + customer.getAddressCity());
        // Hue 60 (yellow) is the default. A non-empty type color replaces it with that color's
        // hue; for example "#FF0000" gives hue 0, red. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        float hue = 60.0F;
        if ((customer.getType() != null) && !customer.getType().getColor().isEmpty()) {
            float hsv[] = new float[3];
            android.graphics.Color.colorToHSV(Color.parseColor(customer.getType().getColor()), hsv);
            hue = hsv[0];
        }
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hue));
        return _map.addMarker(markerOptions);
    }

    private Marker addMarkerToMap(String title, Double latitude, Double longitude, BitmapDescriptor icon) {
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(title);
        markerOptions.snippet("");
        markerOptions.icon(icon);

        return _map.addMarker(markerOptions);
    }

    /**
     * Selects and scrolls to the list row of a visit marker and records its activity for the menu.
     * Returning false in both branches keeps the map's default behavior, which centers on the
     * marker and opens its info window. Markers with no visit entry fall straight through to that
     * default.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!_markerMapping.containsKey(marker)) {
            return false;
        }

        ActivitySfaListData activityData = _markerMapping.get(marker);
        int position = ((MapActivityListAdapter) list.getAdapter()).getItemPosition(activityData);
        list.setSelection(position);
        list.setItemChecked(position, true);
        _activityId = EntityUtils.getNullableId(activityData.getActivity());
        activityPosition = position;
        invalidateOptionsMenu();

        return false;
    }

    /**
     * Adds the marker-to-visit entry only if the marker has none yet, so the first value stored is
     * kept.
     */
    private void addMarkerToMapping(Marker marker, ActivitySfaListData entity) {
        if (_markerMapping.containsKey(marker)) {
            return;
        }
        _markerMapping.put(marker, entity);
    }

    /**
     * Adds the marker-to-customer entry only if absent; visit and area markers both go through
     * here.
     */
    private void addMarkerToMapping(Marker marker, UUID customerId) {
        if (_markerToCustomerMapping.containsKey(marker)) {
            return;
        }
        _markerToCustomerMapping.put(marker, customerId);
    }

    /**
     * Draws the route when the trace is on and there are visits. The points are the start, each
     * visit customer that has a location in list order, then the finish. Visits without a location
     * are skipped, so the line joins their neighbors directly.
     */
    private void addTraceToMap() {
        if (_activities == null || _activities.size() == 0 || !_showTrace) {
            return;
        }
        List<LatLng> locations = new ArrayList<>();
        // Add start plan destination if exist
        try {
            // Start and finish errors are logged, so a missing day point just leaves that end out
            // of the route.
            initLocation.addTracePoint(locations);
        } catch (Exception e) {
            LogMessage.logException(e);
        }
        for (int i = 0; i < _activities.size(); i++) {
            Customer customer = _activities.get(i).getActivity().getCustomer();
            if(customer==null || !customer.hasLocation()){
               continue;
            }
            locations.add(new LatLng(customer.getLatitude().doubleValue(), customer.getLongitude().doubleValue()));
        }
        // Add end plan destination if exist
        try {
            endLocation.addTracePoint(locations);
        } catch (Exception e) {
            LogMessage.logException(e);
        }
        // A route needs at least two points. A single located visit with no start or finish draws
        // nothing.
        if (locations.size() < 2) {
            return;
        }

        // One polyline per consecutive pair. Segment i has a red component of (i-1)*40 for i below
        // 8, otherwise 0, with blue 255 and alpha 150. For example, segment 3 gets argb(150, 80,
        // 0, 255), and segments 8 and later all look like segment 1.
        for (int i = 1; i < locations.size(); i++) {
            int colorBase = i < 8 ? (i - 1) * 40 : 0;
            _map.addPolyline(new PolylineOptions().add(locations.get(i - 1), locations.get(i)).geodesic(true).width(5)
                    .color(Color.argb(150, colorBase, 0, 255)));
        }
    }

    /**
     * Redraws markers and the route after the visit order changed, but only while the trace is
     * shown. Unlike addTraceToMap, it draws only lines between consecutive visits: start and
     * finish are not joined, and a visit without a location breaks the chain on both sides instead
     * of being skipped.
     */
    private void updateTrace() {
        if (!_showTrace) {
            return;
        }

        // Clearing removes the old route with all markers, so the markers are added again and the
        // camera refitted before the new lines are drawn.
        _map.clear();
        addMarkersToMap();
        showAllMarkers(!_showArea, true);
        if (_activities.size() == 0) {
            return;
        }
        for (int i = 1; i < _activities.size(); i++) {

            Customer customerFirst = _activities.get(i - 1).getActivity().getCustomer();
            Customer customerSecond = _activities.get(i).getActivity().getCustomer();

            if(customerFirst == null || customerSecond == null){
                continue;
            }

            if(customerFirst.hasLocation() && customerSecond.hasLocation()) {
                int colorBase = i < 8 ? (i - 1) * 40 : 0;
                _map.addPolyline(new PolylineOptions()
                        .add(
                                new LatLng(customerFirst.getLatitude().doubleValue(), customerFirst.getLongitude().doubleValue()),
                                new LatLng(customerSecond.getLatitude().doubleValue(), customerSecond.getLongitude().doubleValue()))
                        .geodesic(true).width(5).color(Color.argb(150, colorBase, 0, 255)));
            }
        }
    }

    /**
     * Moves or animates the camera to a box around the start, visit markers, optional area
     * customers and finish, with 50 pixels of padding. showTourplanOnly leaves out the area
     * customers even when they are shown. The count tracks how many points were included; with
     * none, a fixed country box from EntityMarkerMap is used so build() always has points.
     */
    private void showAllMarkers(boolean showTourplanOnly, boolean animate) {
        if (!setUpMapIfNeeded()) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;

        // Start plan position
        try {
            count += initLocation.includeBounds(builder);
        } catch (Exception e) {
            LogMessage.logException(e);
        }

        // Visit position
        count += _activityMarkers.includeBounds(builder);

        if (!showTourplanOnly && _showArea) {
            count += _customerMarkers.includeBounds(builder);
        }

        // End plan position
        try {
            count += endLocation.includeBounds(builder);
        } catch (Exception e) {
            LogMessage.logException(e);
        }

        if (count == 0) {
            EntityMarkerMap.includeCzechRepBounds(builder);
        }

        // newLatLngBounds with padding throws if the map view has not been laid out yet. That is
        // why the first fit happens from onGlobalLayout, or from onMapReady only after the view
        // has a width.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
        if (animate) {
            _map.animateCamera(cu);
        } else {
            _map.moveCamera(cu);
        }
    }

    /**
     * Builds the menu from activity_map_menu. The update item is always removed, and trip
     * optimization only stays when the setting is on and the user has the route optimization
     * permission. On tablets the show and hide items are removed as well.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_map_menu, menu);

        menu.removeItem(R.id.menu_item_update_activity);

        if (!Setting.getTourplanOptimizationEnabled()
                || !User.getCurrent().hasPermission(CatalogContainer.Permission.MAPS_FEATURES_OPTIMIZE_ROUTE)) {
            menu.removeItem(R.id.menu_item_trip_optimize);
        }

        if (TabletUtils.isTablet(this)) {
            menu.removeItem(R.id.menu_item_show_tourplan);
            menu.removeItem(R.id.menu_item_show_area);
            menu.removeItem(R.id.menu_item_show_trace);
            menu.removeItem(R.id.menu_item_hide_trace);
        }

        // Only one of the show and hide trace items remains, based on the current flag. Toggling
        // the trace calls invalidateOptionsMenu to swap them.
        if (this._showTrace) {
            menu.removeItem(R.id.menu_item_show_trace);
        } else {
            menu.removeItem(R.id.menu_item_hide_trace);
        }

        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu and loads the selected activity from _activityId every
     * time. Move forward and move backward work only on a planned activity, and cancel visibility
     * follows ActivityAction.CANCEL.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
        MenuItem forward = menu.findItem(R.id.menu_item_forward);
        forward.setEnabled(activity != null && activity.getState() == ActivityState.PLANNED);
        MenuItem backward = menu.findItem(R.id.menu_item_backward);
        backward.setEnabled(activity != null && activity.getState() == ActivityState.PLANNED);

        MenuItem clearFilters = menu.findItem(R.id.menu_item_clear_filter);
        // The clear-filter item is visible only after a filter was applied.
        clearFilters.setVisible(_filter);

        MenuItem cancelActivityMenuItem = menu.findItem(R.id.menu_item_activities_cancel);
        cancelActivityMenuItem.setVisible(ActivityAction.CANCEL.isAvailable(_dayInfo, activity, _dayInfo));

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the menu items. The order matters: items that need no selection are handled before
     * the _activityId null check, which returns false for the move items when nothing is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId() == R.id.menu_item_show_tourplan) {
            // The area items set the flag explicitly, unlike the toggling side list actions, and
            // then redraw fully.
            this._showArea = false;
            markCustomersOrActivities();
            return true;

        } else if (item.getItemId() == R.id.menu_item_show_area) {
            this._showArea = true;
            markCustomersOrActivities();
            return true;

        } else if (item.getItemId() == R.id.menu_item_show_trace) {
            // Showing the trace draws it over the existing markers and swaps the menu item; the
            // camera fit follows the area flag.
            this._showTrace = true;
            addTraceToMap();
            showAllMarkers(!_showArea, true);
            invalidateOptionsMenu();
            return true;

        } else if (item.getItemId() == R.id.menu_item_hide_trace) {
            this._showTrace = false;
            _map.clear();
            addMarkersToMap();
            invalidateOptionsMenu();
            return true;

        } else if (item.getItemId() == R.id.menu_item_trip_optimize) {
            optimizeTrip();
            return true;

        } else if (item.getItemId() == R.id.menu_item_activities_cancel) {
            // Cancelling needs a selected visit. If the visit's tenant has cancellation reasons,
            // the reason dialog runs first; otherwise the confirmation opens directly with no
            // reason.
            if (_activityId != null) {
                if (ActivityCancelationReason.exists(this.getActivity().getTenant())) {
                    ActivityCancelationDialog.newInstance(null, this.getActivity().getTenant()).show(getSupportFragmentManager(), "ActivityCancelationDialog");
                } else {
                    _cancelingReasonId = null;
                    cancelActivity();
                }
            }
            return true;

        } else if (item.getItemId() == R.id.action_bar_filter) {
            showFilterDialog();
            return true;

        } else if (item.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;

        } else if (_activityId == null) {
            return false;
        } else if (item.getItemId() == R.id.menu_item_forward) {
            // Finds the selected activity in the list and swaps it with the previous row. The
            // condition i > 0 keeps the first visit in place.
            for (int i = 0; i < _activities.size(); i++) {
                if (i > 0 && _activities.get(i).getActivity().equals(getActivity())) {
                    swapActivitiesOnPositions(i, i - 1);
                    break;
                }
            }
            return true;

        } else if (item.getItemId() == R.id.menu_item_backward) {
            // Same search; the visit moves one row later, and the last row cannot move further.
            for (int i = 0; i < _activities.size(); i++) {
                if (i < _activities.size() - 1 && _activities.get(i).getActivity().equals(getActivity())) {
                    swapActivitiesOnPositions(i, i + 1);
                    break;
                }
            }
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Swaps the activities at the two list positions, saves their new order
     * and selects the activity at position2.
     * @param position1
     * @param position2
     */
    private void swapActivitiesOnPositions(int position1, int position2) {

        // Kontrolní podmínky na rozmezí pozic
        if (_activities.size() <=position1){
            return;
        }
        if (_activities.size() <=position2){
            return;
        }

        // Ochrana proti přesunu na sebe sama, respektive na stejnou pozici
        if (position1 == position2){
            return;
        }

        // Otestování na hraniční a neplatné hodnoty
        if (position1 < 0){
            return;
        }
        if (position2 < 0){
            return;
        }

        // Swap activities
        int tmp = _activities.get(position1).getActivity().getPosition();
        // The stored position values are exchanged and both activities saved, then the list
        // entries are swapped so list order keeps matching positions. For example, rows 1 and 2
        // with positions 2 and 5 get 5 and 2, and after the list swap row 1 again holds position
        // 2.
        _activities.get(position1).getActivity().setPosition(
                _activities.get(position2).getActivity().getPosition());
        _activities.get(position2).getActivity().setPosition(tmp);
        SfaApp.getInstance().getDao(ActivitySfa.class).save(_activities.get(position1).getActivity());
        SfaApp.getInstance().getDao(ActivitySfa.class).save(_activities.get(position2).getActivity());

        // Swap activities in activities list
        Collections.swap(_activities, position2, position1);

        // Refresh
        _adapter.notifyDataSetChanged();
        // The moved activity ends at position2, so the selection follows it, and the trace is
        // redrawn in the new order.
        activityPosition = position2;
        list.setItemChecked(position2, true);
        invalidateOptionsMenu();
        updateTrace();
    }

    /**
     * Collects the start point, the visits of the user's own area and the finish point, and opens
     * the optimizer dialog. It stops in customer-only mode and when the filter's area is not
     * occupied by the current user. With fewer than three items in total it returns without any
     * message.
     */
    private void optimizeTrip(){
        if (_activities == null) {
            return;
        }

        if (_filterData.areaId != null) {
            OrgUnit area = getDao(OrgUnit.class).load(_filterData.areaId);
            if (area.isOccupiedByCurrentUser() == false){
                ScreenUtils.showToast(this, R.string.no_occupied_area_active);
                return;}
        }

        // The planned points are read fresh from the day info. A null or 0.0 coordinate counts as
        // not set.
        UserDayInfoProxy dayInfo = UserDayInfoProxy.getOrCreate(new SfaDate(getIntent().getLongExtra(DAY_INFO_DATE, 0L)));

        Double initLatitude = dayInfo.getPlannedInitialLatitude() == null ? null : dayInfo.getPlannedInitialLatitude().doubleValue();
        Double initLongitude = dayInfo.getPlannedInitialLongitude() == null ? null : dayInfo.getPlannedInitialLongitude().doubleValue();
        Double endLatitude = dayInfo.getPlannedEndLatitude() == null ? null : dayInfo.getPlannedEndLatitude().doubleValue();
        Double endLongitude = dayInfo.getPlannedEndLongitude() == null ? null : dayInfo.getPlannedEndLongitude().doubleValue();

        // Get area. Only one should be ever assigned to current user
        List<OrgUnit> areas = (new ListOf<>(new AreasForCurrentUser()));
        // If start or finish is missing, the first area of the current user supplies it, provided
        // that area has a position. Each end is checked on its own, so a set start stays while
        // only the finish falls back.
        if (areas.size() > 0) {
            OrgUnit area = areas.get(0);
            if (area.hasPosition()) {
                if ((initLatitude == null) || (initLatitude == 0.0) || (initLongitude == null) || (initLongitude == 0.0)) {
                    initLatitude = area.getLatitude();
                    initLongitude = area.getLongitude();
                }

                if ((endLatitude == null) || (endLatitude == 0.0) || (endLongitude == null) || (endLongitude == 0.0)) {
                    endLatitude = area.getLatitude();
                    endLongitude = area.getLongitude();
                }
            }
        }

        List<TripOptimizeRequestItem> items = new ArrayList<>(_activities.size() + 2);

        // The start point enters the request under a fixed id and the begin label, marked by the
        // final true argument.
        if ((initLatitude != null) && (initLatitude != 0.0) && (initLongitude != null) && (initLongitude != 0.0)) {
            items.add(new TripOptimizeRequestItem(UUID.fromString("60507e69-4c3e-4046-ab07-1805d4d216ec"), getString(R.string.begin_date), initLatitude, initLongitude, null, null, true));
        }

        // Only visits with a customer in an area assigned to the current user, and whose customer
        // has coordinates, are sent. A missing planned duration falls back to the area's default
        // duration.
        for (ActivitySfaListData activityListData : _activities) {
            if (activityListData.customerId != null && activityListData.getActivity().getArea() != null
                    && activityListData.getActivity().getArea().isForCurrentUser()) {
                Customer customer = SfaApp.getInstance().getDao(Customer.class).load(activityListData.customerId);
                if (customer != null && customer.hasLocation()) {
                    TripOptimizeRequestItem item;
                    item = new TripOptimizeRequestItem(activityListData.id, customer,
                            activityListData.realizationDate,
                            activityListData.plannedDuration == null ? OrgUnitSettings.getActivityDefaultPlannedDuration(activityListData.getActivity().getAreaId())
                                    : activityListData.plannedDuration,
                            activityListData.getActivity());
                    items.add(item);
                }
            }
        }

        // The finish point enters the request last, under its own fixed id.
        if ((endLatitude != null) && (endLatitude != 0.0) && (endLongitude != null) && (endLongitude != 0.0)) {
            items.add(new TripOptimizeRequestItem(UUID.fromString("1f602840-4705-4201-8c89-99cec559719d"), getString(R.string.end_date), endLatitude, endLongitude, null, null, true));
        }

        // For example, start, one visit and finish make three items and are sent, while start and
        // finish without visits make two and stop here.
        if (items.size() < 3) {
            return;
        }
        // The fragment reports back through onSuccess or onFailure.
        TripOptimizeFragment.newInstance(null, items).show(getSupportFragmentManager(), "tripOptimizeFragment");
    }

    /**
     * Any earlier filter dialog under the "dialog" tag is removed in the same transaction that
     * shows the new one, so only one is open.
     */
    private void showFilterDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        MapCustomerFilterDialogFragment newFragment = new MapCustomerFilterDialogFragment();
        newFragment.show(ft, "dialog");
    }

    /**
     * The selection is written only when set, and onCreate restores it only when the key is
     * present. The filter and both flags are always written, and the trace flag is not written.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (activityPosition != -1) {
            savedInstanceState.putInt("activityPosition", activityPosition);
        }
        savedInstanceState.putSerializable(FILTER_DATA, _filterData);
        savedInstanceState.putBoolean(FILTER, _filter);
        savedInstanceState.putBoolean(SHOW_AREA, _showArea);
    }

    /**
     * Called by the filter dialog on apply. It stores the new filter, reloads and redraws, and
     * marks the filter as active so the clear item appears.
     */
    public void filterList(CustomerFilter filter) {
        _filterData = filter;
        this.readActivities();
        _filter = true;
        invalidateOptionsMenu();
        updateList();
        markCustomersOrActivities();
    }

    /**
     * Restores the same default filter that onCreate uses on a fresh start, reloads, and hides the
     * clear item.
     */
    public void removeFilteringFromList() {
        _filterData = new CustomerFilter();
        _filterData.states = CustomerFilter.DEFAULT_STATES;
        this.readActivities();
        _filter = false;
        invalidateOptionsMenu();
        updateList();
        markCustomersOrActivities();
    }

    /**
     * Takes the selected reason, or null when none was given, and continues to the confirmation.
     */
    public void onActivityCancelationReasonSelect(ActivityCancelationDialog dialog, UUID id, ActivityCancelationReason entity) {
        _cancelingReasonId = entity == null ? null : entity.getId();
        cancelActivity();

    }

    /**
     * Asks for confirmation; the actual cancellation happens in onPositiveClick. The message is
     * the visit name, followed by " - " and the reason name when a reason was chosen, loaded in
     * the visit's tenant.
     */
    private void cancelActivity() {
        String entityName = (new ActivityNameFormatter()).format(this, getActivity());
        String message = _cancelingReasonId != null ? entityName + " - " + getDao(ActivityCancelationReason.class).load(_cancelingReasonId, getActivity().getTenant()).getName() : entityName;
        ConfirmationDialogFragment.newInstance(null, null, null, message,
                getString(R.string.confirm_cancel_activity), getString(R.string.activities_cancel),
                getString(R.string.delete_confirmation_negative)).show(getSupportFragmentManager(), "ConfirmationDialog");
    }

    /**
     * Map callback from getMapAsync.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this._map = googleMap;
        // The map comes after onResume, so the markers and trace it could not add are added now;
        // addMarkersToMap sets the map up first (listeners and info window).
        addMarkersToMap();
        // The trace is drawn here only when its flag is already on.
        addTraceToMap();
        // When the first layout came before the map, its initial fit was skipped: it runs now.
        if (findViewById(R.id.map).getWidth() > 0) {
            onGlobalLayout();
        }
    }

    /**
     * Dialog for editing the customer filter. It prefills its controls from the host's current
     * filter and, on apply, builds a new filter from all controls and passes it to the host's
     * filterList. Without a MapTourplanActivity host, nothing is prefilled.
     */
    public static class MapCustomerFilterDialogFragment extends DialogFragmentBase implements TreeViewSpinner.TreeViewSpinnerListener {
        /**
         * Host's filter at the time the dialog was created; used only to prefill the controls.
         */
        private CustomerFilter filter;
        private Spinner area;
        private Spinner distributor;
        private Spinner spDistrict;
        private SimpleEntityAdapter<CustomerDistributor> distributorAdapter;
        private SimpleEntityAdapter<OrgUnit> areaAdapter;
        private SimpleObjectAdapter<District> districtAdapter;
        private TreeViewSpinner type;
        private TreeViewSpinner segment;
        private TreeViewSpinner chain;
        private TreeViewSpinner network;
        private MultiSpinner state;
        private MultiSpinner spEntityTag;
        private MultiSpinner spRelation;
        /**
         * Host screen kept by onAttach. It stays null when attached to any other context.
         */
        MapTourplanActivity mActivity = null;

        @Override
        public void onAttach(Context context) {

            // Any other context leaves mActivity null.
            if ((context instanceof MapTourplanActivity)) {
                this.mActivity = (MapTourplanActivity) context;
            }

            super.onAttach(context);
        }

        /**
         * Inflates the filter form, fills every spinner from its loader, then prefills from the
         * host's filter. The loaders must run first because the prefill looks up positions in the
         * distributor, area and district adapters they create.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = mLayoutInflater.inflate(R.layout.customer_map_filter_fragment, null);
            type = (TreeViewSpinner) view.findViewById(R.id.filter_input_type);
            segment = (TreeViewSpinner) view.findViewById(R.id.filter_input_segment);
            chain = (TreeViewSpinner) view.findViewById(R.id.filter_input_chain);
            network = (TreeViewSpinner) view.findViewById(R.id.filter_input_network);
            distributor = (Spinner) view.findViewById(R.id.filter_input_distributor);
            area = (Spinner) view.findViewById(R.id.filter_input_area);
            spDistrict = (Spinner) view.findViewById(R.id.filter_input_district);
            spEntityTag = (MultiSpinner) view.findViewById(R.id.filter_input_entity_tag);
            spRelation = (MultiSpinner) view.findViewById(R.id.filter_input_relation);

            loadChains();
            loadDistributors();
            loadSegments();
            loadTypes();
            loadAreas();
            loadDistrict();
            loadEntityTags();
            loadRelations();
            // The state spinner offers six customer states; with none selected its text shows the
            // "all" label.
            List<CustomerState> customerStates = new ArrayList<>();
            customerStates.add(CustomerState.NEW);
            customerStates.add(CustomerState.ACTIVE);
            customerStates.add(CustomerState.UNDECIDED);
            customerStates.add(CustomerState.POTENTIAL);
            customerStates.add(CustomerState.INACTIVE);
            customerStates.add(CustomerState.DISCARDED);
            state = (MultiSpinner) view.findViewById(R.id.filter_input_state);
            state.setItems(customerStates, getString(R.string.filter_all), null);

            // Options for not visited after frequency: "all", "yes", "no". The prefill maps true
            // to row 1, false to row 2, and null leaves row 0.
            Spinner options = (Spinner) view.findViewById(R.id.filter_input_not_visited);
            options.setAdapter(Utils.createSimpleObjectAdapter(getActivity(), getAfterFrequencyList(), new DefaultContextNameFormatter(R.string.not_assigned)));
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setView(view);
            alert.setPositiveButton(getString(R.string.apply), submitButtonListener);
            alert.setNegativeButton(R.string.cancel, null);

            if (mActivity != null) {
                filter = mActivity.getFilter();
                ((EditText) view.findViewById(R.id.filter_input_id)).setText(filter.Code);
                ((EditText) view.findViewById(R.id.filter_input_name)).setText(filter.NameLike);
                ((EditText) view.findViewById(R.id.filter_input_street)).setText(filter.StreetLike);
                ((EditText) view.findViewById(R.id.filter_input_city)).setText(filter.CityLike);
                ((EditText) view.findViewById(R.id.filter_input_contact)).setText(filter.ContactNameLike);
                // The area label and spinner are hidden on this screen; their selection still goes
                // into the filter on apply.
                view.findViewById(R.id.filter_area).setVisibility(View.GONE);
                view.findViewById(R.id.filter_input_area).setVisibility(View.GONE);

                // Networks are loaded here, after the filter is known, so they can be limited by
                // the saved segment.
                loadNetworks(filter.segmentId == null ? null : filter.segmentId);
                state.setSelected(filter.states);

                if (filter.AfterFrequency != null && filter.AfterFrequency) {
                    options.setSelection(1);
                } else if (filter.AfterFrequency != null && !filter.AfterFrequency) {
                    options.setSelection(2);
                }

                //type
                List<CustomerType> selectedType = new ArrayList<>();
                // Each tree spinner gets a one-item list with the saved entity, or null for
                // "nothing selected".
                if (filter.typeId != null) {
                    selectedType.add(SfaApp.getInstance().getDao(CustomerType.class).load(filter.typeId));
                } else {
                    selectedType = null;
                }
                type.setSelected(selectedType);

                //segment
                List<CustomerSegment> selectedSegments = new ArrayList<>();
                if (filter.segmentId != null) {
                    selectedSegments.add(SfaApp.getInstance().getDao(CustomerSegment.class).load(filter.segmentId));
                } else {
                    selectedSegments = null;
                }
                segment.setSelected(selectedSegments);

                //chain
                List<CustomerChain> selectedChains = new ArrayList<>();
                if (filter.chainId != null) {
                    selectedChains.add(SfaApp.getInstance().getDao(CustomerChain.class).load(filter.chainId));
                } else {
                    selectedChains = null;
                }
                chain.setSelected(selectedChains);

                //network
                List<CustomerNetwork> selectedNetworks = new ArrayList<>();
                if (filter.networkId != null) {
                    selectedNetworks.add(SfaApp.getInstance().getDao(CustomerNetwork.class).load(filter.networkId));
                } else {
                    selectedNetworks = null;
                }
                network.setSelected(selectedNetworks);

                //distributor
                if (filter.distributorId != null) {
                    // The saved distributor, area and district are selected by looking up their
                    // position in the adapters built by the loaders.
                    distributor.setSelection(distributorAdapter.getPosition(filter.distributorId));
                }

                // Area
                if (filter.areaId != null) {
                    area.setSelection(areaAdapter.getPosition(getDao(OrgUnit.class).load(filter.areaId)));
                }

                // District
                if (filter.districtId != null) {
                    spDistrict.setSelection(districtAdapter.getPosition(getDao(District.class).load(filter.districtId)));
                }

                //states
                state.setSelected(filter.states);

                // Saved tag and relation ids are turned back into entities and marked as selected
                // in their multi-spinners.
                CommonListAdapterUtils.updateSelectedItems(spEntityTag, CommonListAdapterUtils.getEntityFromIds(filter.entityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));
                CommonListAdapterUtils.updateSelectedItems(spRelation, CommonListAdapterUtils.getEntityFromIds(filter.relationIds, SfaApp.getInstance().getDao(CustomerRelation.class)));

            }
            return alert.create();
        }

        /**
         * The dialog width is set to 80% of the visible display frame of the host window, with the
         * height wrapping its content.
         */
        @Override
        public void onResume() {
            Rect displayRectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            this.getDialog().getWindow().setLayout((int) (displayRectangle.width() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
            super.onResume();
        }

        /**
         * Rows of the frequency spinner. The ids 0, 1 and 2 equal their positions, so the value
         * read by getSelectedItemId on submit matches either way.
         */
        public List<SimpleNameProvider> getAfterFrequencyList() {
            List<SimpleNameProvider> list = new ArrayList<>();
            list.add(new SimpleNameProvider(0, getString(R.string.filter_all)));
            list.add(new SimpleNameProvider(1, getString(R.string.yes)));
            list.add(new SimpleNameProvider(2, getString(R.string.no)));
            return list;
        }

        /**
         * Builds a new filter from every control instead of changing the host's object. The tree
         * spinners give only their first selected item. The null first rows of distributor and
         * district become a null id. The frequency row maps 1 to true, 2 to false and anything
         * else to null. The result goes to filterList, and the fragment is removed.
         */
        private DialogInterface.OnClickListener submitButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Dialog d = getDialog();
                CustomerFilter filter = new CustomerFilter();
                //basic
                String id = ((EditText) d.findViewById(R.id.filter_input_id)).getText().toString();
                String name = ((EditText) d.findViewById(R.id.filter_input_name)).getText().toString();
                String street = ((EditText) d.findViewById(R.id.filter_input_street)).getText().toString();
                String city = ((EditText) d.findViewById(R.id.filter_input_city)).getText().toString();
                String contact = ((EditText) d.findViewById(R.id.filter_input_contact)).getText().toString();
                //stringfilterlike
                filter.Code = id;
                filter.NameLike = name;
                filter.StreetLike = street;
                filter.CityLike = city;
                filter.ContactNameLike = contact;
                //type
                filter.typeId = type.getSelected() == null ? null : type.getSelected().get(0).getId();
                //segment
                filter.segmentId = segment.getSelected() == null ? null : segment.getSelected().get(0).getId();
                //chain
                filter.chainId = chain.getSelected() == null ? null : chain.getSelected().get(0).getId();
                //network
                filter.networkId = network.getSelected() == null ? null : network.getSelected().get(0).getId();
                //distributor
                filter.distributorId = distributor.getSelectedItem() == null ? null : ((CustomerDistributor) distributor.getSelectedItem()).getId();
                //states
                filter.states = state.getSelected();
                //area and district
                filter.areaId = area.getSelectedItem() == null ? null : ((OrgUnit) area.getSelectedItem()).getId();
                filter.districtId = spDistrict.getSelectedItem() == null ? null : ((District) spDistrict.getSelectedItem()).getId();

                // EntityTag
                filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
                filter.relationIds = CommonListAdapterUtils.getIdsFromEntity(spRelation.getSelected(), true);

                //not visited after frequency
                Spinner options = (Spinner) d.findViewById(R.id.filter_input_not_visited);
                switch ((int) options.getSelectedItemId()) {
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
                mActivity.filterList(filter);
                Close();
            }
        };

        /**
         * Removes the dialog fragment in a new transaction of the host's fragment manager.
         */
        private void Close() {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }

        /**
         * Fills the type tree with active customer types; "all" shows while nothing is selected.
         */
        private void loadTypes() {
            final CustomerTypeFilter filter = new CustomerTypeFilter();
            filter.state = EntityState.Active;
            List<CustomerType> entities = SfaApp.getInstance().getDao(CustomerType.class).getByFilter(filter);
            type.setItemsAtOnce(entities);
            type.setListener(this);
            type.setDefaultText(getString(R.string.filter_all));
        }

        /**
         * Area choices come from the areas assigned to the current user.
         */
        private void loadAreas() {
            areaAdapter = Utils.createSimpleEntityAdapter(getActivity(), new ListOf<>(new AreasForCurrentUser()),
                    new DefaultNameFormatter(R.string.filter_all));
            area.setAdapter(areaAdapter);
        }

        /**
         * Active districts with a leading null row that the formatter shows as "all"; the prefill
         * and submit depend on that row.
         */
        private void loadDistrict() {
            final DistrictFilter filter = new DistrictFilter();
            filter.state = EntityState.Active;
            List<District> entities = SfaApp.getInstance().getDao(District.class).getByFilter(filter);
            entities.add(0, null);
            districtAdapter = Utils.createSimpleObjectAdapter(getActivity(), entities,
                    new DefaultNameFormatter(R.string.filter_all));
            spDistrict.setAdapter(districtAdapter);
        }

        /**
         * Fills the segment tree with active segments. The dialog listens for its changes so
         * networks can be reloaded.
         */
        private void loadSegments() {
            final CustomerSegmentFilter filter = new CustomerSegmentFilter();
            filter.state = EntityState.Active;
            List<CustomerSegment> entities = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(filter);
            segment.setItemsAtOnce(entities);
            segment.setListener(this);
            segment.setDefaultText(getString(R.string.filter_all));
        }

        /**
         * Fills the chain tree with active customer chains.
         */
        private void loadChains() {
            final CustomerChainFilter filter = new CustomerChainFilter();
            filter.state = EntityState.Active;
            List<CustomerChain> entities = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(filter);
            chain.setItemsAtOnce(entities);
            chain.setListener(this);
            chain.setDefaultText(getString(R.string.filter_all));
        }

        /**
         * Loads active networks. They are limited to the given segment only when the
         * network-segment relation setting is on; a null segment id leaves them unlimited.
         */
        private void loadNetworks(final UUID segmentId) {
            final CustomerNetworkFilter filter = new CustomerNetworkFilter();
            filter.state = EntityState.Active;
            if (Setting.useCustomerNetworkCustomerSegmentRelation()) {
                filter.segmentId = segmentId;
            }
            List<CustomerNetwork> entities = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(filter);
            network.setItemsAtOnce(entities);
            network.setListener(this);
            network.setDefaultText(getString(R.string.filter_all));
        }

        /**
         * Active distributors with a leading null row for "all". The drop-down uses the plain
         * one-line list item layout.
         */
        private void loadDistributors() {
            final CustomerDistributorFilter filter = new CustomerDistributorFilter();
            filter.state = EntityState.Active;

            EntityCollection<CustomerDistributor> entities = new EntityCollection<>(
                    SfaApp.getInstance().getDao(CustomerDistributor.class), filter);

            entities.add(0, null);

            distributorAdapter = Utils.createSimpleEntityAdapter(getActivity(), entities,
                    new DefaultNameFormatter(R.string.filter_all));
            distributorAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            distributor.setAdapter(distributorAdapter);
        }

        /**
         * Customer-type entity tags are loaded by the shared helper into the tag multi-spinner.
         */
        private void loadEntityTags() {
            CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.CUSTOMER, spEntityTag, null);
        }

        /**
         * Active customer relations; with none selected the spinner shows the "all" text.
         */
        private void loadRelations() {
            final CustomerRelationFilter filter = new CustomerRelationFilter();
            filter.state = EntityState.Active;
            EntityCollection<CustomerRelation> entities = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerRelation.class), filter);
            spRelation.setItems(entities, getActivity().getString(R.string.filter_all), null);
        }

        private ICustomerFilterListener getTarget() {
            if (getTargetFragment() == null) {
                return (ICustomerFilterListener) getActivity();
            } else {
                return (ICustomerFilterListener) getTargetFragment();
            }
        }

        /**
         * When the segment selection changes, networks are reloaded for the newly selected
         * segment, or unlimited when none is selected.
         */
        @Override
        public void onItemsSelectedByTreeView(Set<UUID> selectedItems, int viewId) {
            if (viewId == segment.getId()) {
                // Networks are reloaded using the segment currently selected in the dialog.
                loadNetworks(segment.getSelected() == null ? null : segment.getSelected().get(0).getId());
            }
        }
    }

    /**
     * Returns the filter object itself, not a copy; the dialog only reads from it.
     */
    public CustomerFilter getFilter() {
        return this._filterData;
    }

    /**
     * Shows the optimizer result. State "F" shows the failure message with a single button.
     * Otherwise it reports the original and optimized distance and duration and, on confirmation,
     * writes the new positions and reloads.
     */
    @Override
    public void onSuccess(TripOptimizeFragment fragment, final TripOptimizeResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (result.getState().equals("F")) {
            builder.setTitle(R.string.trip_optimize_failure);
            builder.setMessage(result.getResultMessage());

            // Add the buttons
            builder.setNeutralButton(R.string.ok, null);

        } else {
            builder.setTitle(R.string.optimal_trace_found);
            // Durations are split into whole hours and rounded minutes. For example, 2.75 hours
            // gives 2 and round(0.75 * 60) = 45.
            String optimalTrace = String.format(getString(R.string.optimal_trace_report),
                    result.getOriginalDistanceKm(), result.getOriginalDurationHours().intValue(), Math.round((result.getOriginalDurationHours().doubleValue() - result.getOriginalDurationHours().intValue()) * 60.0), result.getDistanceKm(),
                    result.getDurationHours().intValue(), Math.round((result.getDurationHours().doubleValue() - result.getDurationHours().intValue()) * 60.0));
            builder.setMessage(optimalTrace);

            // Add the buttons
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    List<ActivitySfa> activities = new ArrayList<>();
                    // Optimized positions start after the highest position among started or
                    // realized visits, so those stay ahead of the new order.
                    int maxPositionOfActivities = ActivityUtils.getMaxPositionOfStartedOrRealizedActivity(_activities);

                    // The optimizer's item count gives the first free slot for visits it did not
                    // order.
                    int notProcessedOrderNumber = result.getNumberOfItems();
                    for (ActivitySfaListData listData : _activities) {
                        ActivitySfa activity = listData.getActivity();

                        int optimalPosition = result.getIndex(activity.getId());

                        // An item at index 2 with a base of 3 gets position 5. An unordered
                        // planned visit with base 3 and 4 items gets 7, and the next gets 8.
                        // Unordered started or realized visits keep their position.
                        if (optimalPosition >= 0) {
                            // Plánovač položku zpracovat a odpovídá jí pozice v optimalizovaném pořadí
                            activity.setPosition(maxPositionOfActivities + optimalPosition);
                        } else {
                            // Plánovač položku nezpracoval
                            if (!activity.getState().equals(ActivityState.REALIZED) && !activity.getState().equals(ActivityState.STARTED)) {
                                // Jinak než zahájená nebo realizovaná se řadí za optimalizované položky
                                activity.setPosition(maxPositionOfActivities + notProcessedOrderNumber);
                                notProcessedOrderNumber++;
                            }
                        }
                        activities.add(activity);
                    }
                    // In multi-tenant builds each activity is saved on its own; otherwise the
                    // whole list goes to one save call.
                    if (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
                        for (ActivitySfa activity : activities) {
                            SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);
                        }
                    } else {
                        SfaApp.getInstance().getDao(ActivitySfa.class).save(activities);
                    }

                    // The order is reloaded from storage and the whole map redrawn with the new
                    // positions.
                    readActivities();
                    invalidateOptionsMenu();
                    updateList();
                    markCustomersOrActivities();
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Failure of the optimization request itself only shows a toast.
     */
    @Override
    public void onFailure(TripOptimizeFragment fragment) {
        ScreenUtils.showToast(this, R.string.trip_optimize_failure);
    }

    /**
     * Cancels the selected visit with the chosen reason. The selection is cleared because
     * readActivities drops cancelled visits, which shifts rows, and then everything is reloaded
     * and redrawn.
     */
    public void onPositiveClick(ConfirmationDialogFragment fragment, UUID entityId, Integer requestCode) {
        this.getActivity().cancel(_cancelingReasonId);
        activityPosition = -1;
        this.readActivities();
        invalidateOptionsMenu();
        updateList();
        markCustomersOrActivities();
    }

    /**
     * Declining the confirmation keeps the visit and the selection unchanged.
     */
    public void onNegativeClick(ConfirmationDialogFragment fragment, UUID entityId, Integer requestCode) {
    }

    /**
     * Loads the selected activity from storage by _activityId on every call, so callers always see
     * its stored state.
     */
    private ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(_activityId);
    }
}
