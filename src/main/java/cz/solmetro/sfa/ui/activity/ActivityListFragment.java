/*
 * Shows one day's tour plan as a list of activities, with a start-of-day header row and an
 * end-of-day footer row placed around the adapter rows, and routes the user's actions on those
 * rows. The day, the filter flag and the customer filter come from the fragment arguments (Args)
 * or from the saved state in onCreate, and they are handed to ActivityListLoader. onLoadFinished
 * builds the ActivityListAdapter and its row controls once, and after that only swaps in new data.
 * Four change notifiers are registered in onCreate and unregistered in onDestroy; they reload the
 * list when the plan is saved, the date changes or the filter changes, and they keep the selected
 * row in step with other screens. selectedRow is shared by the header, footer and row controls to
 * decide which row draws as selected, with the header at list row 0.
 */
package cz.solmetro.sfa.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ActionBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.PopupMenuItem;
import cz.solmetro.amber.ui.base.controls.list.PopupMenuListItemControl;
import cz.solmetro.amber.ui.base.controls.list.PrimeListItemAction;
import cz.solmetro.amber.ui.base.controls.list.ReducedListItemIcon;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityAction;
import cz.solmetro.sfa.entities.ActivityCancelationReason;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleState;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.entities.UserDayInfoFormMode;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.SaleFilter;
import cz.solmetro.sfa.ui.controls.list.DetailListItemAction;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.customer.CustomerDetailActivity;
import cz.solmetro.sfa.ui.customer.CustomerFilterChanged;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.formatters.ActivityNameFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Besides the list loader, it receives the popup menu used to start or end the day, the adapter's
 * popup actions, and both the cancel-reason and confirmation dialog results, so every dialog
 * opened here reports back to this class.
 */
public class ActivityListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<List<ActivitySfaListData>>>, PopupMenu.OnMenuItemClickListener,
        ActivityListAdapter.IActivityPopUpActions, ActivityCancelationDialog.Listener, ConfirmationDialogFragment.Listener {

    /**
     * Used both to show the non-business detail dialog and to look it up, so that a second tap
     * does not stack another copy.
     */
    private static final String NON_BUSINESS_ACTIVITY_DETAIL_FRAGMENT_TAG = "cz.solmetro.sfa.ui.activity.ActivityListFragment.NonBusinessActivityDetail";
    /**
     * Keys for onSaveInstanceState; onCreate reads these instead of the arguments whenever a saved
     * state exists.
     */
    private static final String SAVED_INSTANCE_FILTER = "cz.solmetro.sfa.ui.activity.TourplanSectionFragment.Filter";
    private static final String SAVED_INSTANCE_FILTER_DATA = "cz.solmetro.sfa.ui.activity.ActivityListFragment.FilterData";
    private static final String SAVED_INSTANCE_DATE = "cz.solmetro.sfa.ui.activity.ActivityListFragment.Date";


    /**
     * Proxy for the displayed day. It is replaced rather than changed when the plan is saved or
     * the date changes, and the new one is read by the loader after restartLoader.
     */
    private UserDayInfoProxy dayInfo;
    /**
     * Row controls for the start-of-day header and the end-of-day footer; both are created in
     * onCreate from lambdas that read the current selectedRow.
     */
    private ListItemControl<UserDayInfoProxy> header;
    private ListItemControl<UserDayInfoProxy> footer;

    /**
     * Created once in onActivityCreated; they stay null if creating them threw.
     */
    private View headerView;
    private View footerView;
    /**
     * Activity chosen for cancelling. It is kept across the reason dialog and the confirmation
     * dialog, because those dialogs only carry a reason id as their tag.
     */
    private ActivitySfa selectedForCancel;
    private TourplanSaved onTourplanSaved;
    private TourplanDateChanged onDateChanged;
    private TourplanSelectedActivityChanged onActivityChanged;
    private CustomerFilterChanged onFilterChanged;
    /**
     * List row of the current selection including the header, or -1 for none. For example, the
     * header is 0 and the first activity is 1.
     */
    private int selectedRow = -1;
    /**
     * True while a customer filter is applied; passed to the loader together with filterData.
     */
    private boolean filter;
    private CustomerFilter filterData;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_list_fragment;
    }

    @Override
    protected void onConfigureView(View rootView, LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onConfigureView(rootView, inflater, viewGroup, savedInstanceState);
        // The floating button adds activities to the displayed day; the list is only reachable
        // after the first load has created the adapter.
        View button = rootView.findViewById(R.id.fab);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // Next free slot is one past the highest existing position. For example, positions
                // 0, 3 and 1 give 4, and an empty list gives 0.
                int position = 0;
                if (getListAdapter() == null) {
                    return;
                }
                // Day record for the tenant that is current in DbAdapter; its id tells the add
                // screen which day the new activities belong to.
                UserDayInfo userDayInfo = dayInfo.getDayInfo(DbAdapter.getInstance().getCurrent());

                List<ActivitySfaListData> activities = ((ActivityListAdapter) getListAdapter()).getActivities();
                for (ActivitySfaListData activity : activities) {
                    if (activity.position >= position) {
                        position = activity.position + 1;
                    }
                }

                arguments.putInt("cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.Position", position);
                arguments.putSerializable("cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.DayInfoDate", userDayInfo.getId());

                Intent intent = new Intent(getActivity(), AddActivityActivity.class);
                intent.putExtras(arguments);

                // The result comes back to onActivityResult under Args.ADD, where the chosen
                // customers become activities.
                startActivityForResult(intent, Args.ADD);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; the date travels as a long in both cases.
        dayInfo = UserDayInfoProxy.getOrCreate(savedInstanceState == null ? new Args(getArguments()).date() : new SfaDate(savedInstanceState.getLong(SAVED_INSTANCE_DATE)));
        filter = savedInstanceState == null ? new Args(getArguments()).filter() : savedInstanceState.getBoolean(SAVED_INSTANCE_FILTER);
        filterData = savedInstanceState == null ? new Args(getArguments()).filterData() : (CustomerFilter) savedInstanceState.getSerializable(SAVED_INSTANCE_FILTER_DATA);

        // The header draws as selected when selectedRow matches the row number it is updated with
        // (0), and its action starts the day.
        this.header = new StartDayListItemControl(this::getActivity, p -> selectedRow == p, d -> startDay());
        // The footer gets the current activities lazily, and an empty list before the adapter
        // exists; its action ends the day.
        this.footer = new StopDayListItemControl(this::getActivity, () -> getListAdapter() == null ? new ArrayList<>() : ((ActivityListAdapter) getListAdapter()).getActivities(), p -> selectedRow == p, d -> endDay());

        this.onTourplanSaved = new TourplanSaved(new Procedure<Void>() {
            @Override
            public void execute(Void argument) throws Exception {
                // After a save, a fresh proxy for the same date is built so that the header,
                // footer and loader all see the stored state.
                dayInfo = UserDayInfoProxy.getOrCreate(dayInfo.getDate());
                updateControls();
                getLoaderManager().restartLoader(Args.LOADER, null, ActivityListFragment.this);
            }
        });
        // Each notifier registered here is unregistered in onDestroy, which keeps the receiver
        // from outliving the fragment.
        this.onTourplanSaved.register(getContext());

        this.onDateChanged = new TourplanDateChanged(new Procedure<SfaDate>() {
            @Override
            public void execute(SfaDate argument) throws Exception {
                // The selection is cleared because adapter positions from the previous day mean
                // nothing for the new one.
                dayInfo = UserDayInfoProxy.getOrCreate(argument);

                if (getListAdapter() != null) {
                    ((ActivityListAdapter) getListAdapter()).selectedItem(-1);
                    getListView().setItemChecked(-1, true);
                    selectedRow = -1;
                }

                updateControls();
                getLoaderManager().restartLoader(Args.LOADER, null, ActivityListFragment.this);
            }
        });
        this.onDateChanged.register(getContext());

        this.onFilterChanged = new CustomerFilterChanged(new Procedure<CustomerFilter>() {
            @Override
            public void execute(CustomerFilter argument) throws Exception {
                // A null filter turns filtering off, but filterData still gets the default states,
                // matching Args.defaultFilter, so a later save and restore always has a filter
                // object.
                filter = argument != null;
                if (argument == null) {
                    filterData = new CustomerFilter();
                    filterData.states = CustomerFilter.DEFAULT_STATES;
                } else {
                    filterData = argument;
                }
                getLoaderManager().restartLoader(Args.LOADER, null, ActivityListFragment.this);
            }
        });
        this.onFilterChanged.register(getContext());

        // Applies a selection published for this class, mapping day start, a given activity, or
        // day finish onto the list row and the adapter selection.
        this.onActivityChanged = new TourplanSelectedActivityChanged(ActivityListFragment.class, p -> {
            if (getListAdapter() == null) {
                return;
            }
            ActivityListAdapter adapter = (ActivityListAdapter) getListAdapter();
            switch (p.type()) {
                // začátek dne (hlavička)
                case TourplanSelectedActivityChanged.EXTRA_TYPE_DAY_START:
                    // Day start: no adapter row is selected, the header row 0 is checked, and the
                    // list scrolls to the top.
                    adapter.selectedItem(-1);
                    header.update(headerView, dayInfo, 0);
                    footer.update(footerView, dayInfo, 1);
                    getListView().setItemChecked(0, true);
                    selectedRow = 0;
                    getListView().smoothScrollToPosition(0);
                    break;
                // aktivita
                case TourplanSelectedActivityChanged.EXTRA_TYPE_ACTIVITY:
                    // Activity: the adapter position is looked up by id; it stays -1 when no id
                    // was sent, and the list then does not scroll.
                    Integer item = -1;
                    if (p.activityId() != null) {
                        item = adapter.getItemPosition(p.activityId());
                    }
                    adapter.selectedItem(item);
                    header.update(headerView, dayInfo, 0);
                    footer.update(footerView, dayInfo, 1);
                    getListView().setItemChecked(item, true);
                    selectedRow = item;
                    if (item > -1) {
                        getListView().smoothScrollToPosition(item);
                    }
                    break;
                // konec dne (patička)
                case TourplanSelectedActivityChanged.EXTRA_TYPE_DAY_FINISH:
                    // Day finish: the row at adapter.getCount() - 1 is checked and scrolled to as
                    // the footer's row.
                    adapter.selectedItem(-1);
                    header.update(headerView, dayInfo, 0);
                    footer.update(footerView, dayInfo, 1);
                    getListView().setItemChecked(adapter.getCount() - 1, true);
                    selectedRow = adapter.getCount() - 1;
                    getListView().smoothScrollToPosition(adapter.getCount() - 1);
                    break;
            }
        });
        this.onActivityChanged.register(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Header and footer are added here, before initLoader, so they are in place before
            // onLoadFinished sets the first adapter, as older ListView versions need headers added
            // before an adapter.
            headerView = header.view(getListView());
            getListView().addHeaderView(headerView, null, true);

            footerView = footer.view(getListView());
            getListView().addFooterView(footerView, null, true);
        } catch (Exception e) {
            // Failure is only logged; the views stay null and the later update calls are also
            // wrapped in try blocks.
            LogMessage.logException(e);
        }

        updateControls();
        // initLoader reuses an existing loader after a configuration change. The other paths call
        // restartLoader because onCreateLoader reads the fields only when the loader is created.
        getLoaderManager().initLoader(Args.LOADER, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors Args: date as a long, the flag, and the serializable filter.
        outState.putLong(SAVED_INSTANCE_DATE, dayInfo.getDate().toLong());
        outState.putBoolean(SAVED_INSTANCE_FILTER, filter);
        outState.putSerializable(SAVED_INSTANCE_FILTER_DATA, filterData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.onTourplanSaved.unregister(getContext());
        this.onDateChanged.unregister(getContext());
        this.onFilterChanged.unregister(getContext());
        this.onActivityChanged.unregister(getContext());
    }

    /**
     * Loader sekce aktivit dle filtru aktivit pro daný den.
     */
    @Override
    public Loader<EntityResult<List<ActivitySfaListData>>> onCreateLoader(int id, Bundle args) {
        // The loader captures the date, filter flag and filter data at creation, so later changes
        // to these fields take effect only through restartLoader.
        return new ActivityListLoader(getContext(), dayInfo.getDate(), filter, filterData);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<List<ActivitySfaListData>>> loader, EntityResult<List<ActivitySfaListData>> data) {
        // A failed result sets the empty text, but the method still goes on and hands
        // data.getEntity() to the adapter.
        if (!data.isSuccess()) {
            setEmptyText(data);
        }

        ActivityListAdapter adapter = (ActivityListAdapter) getListAdapter();
        // Built once. ActivityListItemControl gets an icon and a state colour, is wrapped by the
        // popup menu control and the default control, and the outer action bar control adds one
        // group of main actions and one group of secondary actions.
        if (adapter == null) {
            adapter = new ActivityListAdapter(getActivity(), this, new ActionBarListItemControl<>(
                    new DefaultListItemControl<ActivitySfaListData>(new PopupMenuListItemControl<ActivitySfaListData>(new EntityStateListItemControl<ActivitySfaListData>(new ActivityListItemControl(LayoutInflater.from(getContext()), this), new ActivityIcon<ActivitySfaListData>(this::getContext, x -> x.getActivitySfa().getIcon()), new ActivityStateColor<ActivitySfaListData>(this::getContext)),
                            new PopupMenuItem[]{
                            new PopupMenuItem<ActivitySfaListData>(new ResourceText(this::getContext, R.string.activities_realize), new ControlState.EnabledHidden<>(x ->
                                    ActivityAction.REALIZE.isAvailable(x.dayInfoProxy, x.getActivity(), UserDayInfoProxy.getTodayInfo())), x -> {
                                // Each popup item first marks its row as selected and then calls
                                // onPupUpActionItemClick with the same action whose isAvailable
                                // check controls whether the item is shown.
                                setActivityPosition(((ActivityListAdapter) getListAdapter()).getItemPosition(x));
                                onPupUpActionItemClick(ActivityAction.REALIZE, x.getActivity(), x.tenant);
                            }),
                            new PopupMenuItem<ActivitySfaListData>(new ResourceText(this::getContext, R.string.activities_display), new ControlState.EnabledHidden<>(x ->
                                    ActivityAction.DISPLAY_ACTIVITY.isAvailable(x.dayInfoProxy, x.getActivity(), UserDayInfoProxy.getTodayInfo())), x -> {
                                setActivityPosition(((ActivityListAdapter) getListAdapter()).getItemPosition(x));
                                onPupUpActionItemClick(ActivityAction.DISPLAY_ACTIVITY, x.getActivity(), x.tenant);
                            }),
                            new PopupMenuItem<ActivitySfaListData>(new ResourceText(this::getContext, R.string.customer), new ControlState.EnabledHidden<>(x ->
                                    ActivityAction.CUSTOMER_DETAIL.isAvailable(x.dayInfoProxy, x.getActivity(), UserDayInfoProxy.getTodayInfo())), x -> {
                                setActivityPosition(((ActivityListAdapter) getListAdapter()).getItemPosition(x));
                                onPupUpActionItemClick(ActivityAction.CUSTOMER_DETAIL, x.getActivity(), x.tenant);
                            }),
                            new PopupMenuItem<ActivitySfaListData>(new ResourceText(this::getContext, R.string.forward), new ControlState.EnabledHidden<>(x ->
                                    x.getActivity() != null && x.getActivity().getState() == ActivityState.PLANNED), x -> {
                                setActivityPosition(((ActivityListAdapter) getListAdapter()).getItemPosition(x));
                                onClickForward(x.getActivity());
                            }),
                            new PopupMenuItem<ActivitySfaListData>(new ResourceText(this::getContext, R.string.backward), new ControlState.EnabledHidden<>(x ->
                                    x.getActivity() != null && x.getActivity().getState() == ActivityState.PLANNED), x -> {
                                setActivityPosition(((ActivityListAdapter) getListAdapter()).getItemPosition(x));
                                onClickBackward(x.getActivity());
                            }),
                            new PopupMenuItem<ActivitySfaListData>(new ResourceText(this::getContext, R.string.update_activity_time), new ControlState.EnabledHidden<>(x ->
                                    x.getActivity() != null && x.getActivity().getState() == ActivityState.PLANNED), x -> {
                                setActivityPosition(((ActivityListAdapter) getListAdapter()).getItemPosition(x));
                                onPupUpActionItemClick(ActivityAction.DETAIL_ACTIVITY, x.getActivity(), x.tenant);
                            }),
                            new PopupMenuItem<ActivitySfaListData>(new ResourceText(this::getContext, R.string.activities_cancel), new ControlState.EnabledHidden<>(x ->
                                    ActivityAction.CANCEL.isAvailable(x.dayInfoProxy, x.getActivity(), UserDayInfoProxy.getTodayInfo())), x -> {
                                setActivityPosition(((ActivityListAdapter) getListAdapter()).getItemPosition(x));
                                onPupUpActionItemClick(ActivityAction.CANCEL, x.getActivity(), x.tenant);
                            })})),
                    p -> selectedRow == p + 1,
                    new IterableOf(new ListItemControl[]{
                            new PrimeListItemAction<ActivitySfaListData>(this::getActivity, new ReducedListItemIcon(this::getActivity, R.drawable.ic_media_play), R.string.activities_realize, x -> {
                                // The realize button is gone when the activity can already be
                                // displayed, and also when the user has neither full nor limited
                                // realization permission for its area and tenant. Otherwise it is
                                // enabled or disabled by REALIZE availability.
                                if (ActivityAction.DISPLAY_ACTIVITY.isAvailable(dayInfo, x.getActivity(), UserDayInfoProxy.getTodayInfo())) {
                                    return new ControlState.Gone();
                                }

                                if (!User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION, x.getActivity().getAreaId(), x.getActivity().getTenant()) &&
                                        !User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED, x.getActivity().getAreaId(), x.getActivity().getTenant())) {
                                    return new ControlState.Gone();
                                }
                                return ActivityAction.REALIZE.isAvailable(dayInfo, x.getActivity(), UserDayInfoProxy.getTodayInfo())
                                        ? new ControlState.Enabled()
                                        : new ControlState.Disabled();
                            }, x -> {
                                // A non-business activity that has a scenario goes through the
                                // same path as a business one; one without a scenario opens the
                                // non-business detail form for its tenant.
                                switch (x.getActivity().getType().getCategory()) {
                                    case BUSINESS:
                                        realizeBusinessActivity(x.getActivity(), x.tenant);
                                        break;
                                    case NON_BUSINESS:
                                        if (x.getActivity().getScenarioDefinitionId() != null) {
                                            realizeBusinessActivity(x.getActivity(), x.tenant);
                                            break;
                                        }

                                        // Without a tenant nothing happens, because the current
                                        // database tenant must be switched before the form reads
                                        // its day record.
                                        if (x.tenant != null) {
                                            DbAdapter.getInstance().setCurrent(x.tenant);
                                            showNonBusinessActivityDetail(x.getActivity(), NonBusinessActivityDetailFragment.FormMode.REALIZATION, dayInfo.getDayInfo(x.tenant));
                                        }
                                        break;
                                }
                            }), new DetailListItemAction<ActivitySfaListData>(this::getActivity, x -> ActivityAction.DISPLAY_ACTIVITY.isAvailable(dayInfo, x.getActivity(), UserDayInfoProxy.getTodayInfo())
                            ? new ControlState.Enabled()
                            : new ControlState.Gone(), x -> {
                        // Detail button: visible only when DISPLAY_ACTIVITY is available. It opens
                        // the realization screen for scenario-based activities and the read-only
                        // non-business form for the others.
                        switch (x.getActivity().getType().getCategory()) {
                            case BUSINESS:
                                if (x.tenant != null) {
                                    DbAdapter.getInstance().setCurrent(x.tenant);
                                    Intent intent = ActivityUtils.createActivityRealizationIntent(getActivity(), x.getActivity());
                                    getActivity().startActivity(intent);
                                }
                                break;
                            case NON_BUSINESS:
                                if (x.tenant != null && x.getActivity().getScenarioDefinitionId() != null) {
                                    DbAdapter.getInstance().setCurrent(x.tenant);
                                    Intent intent = ActivityUtils.createActivityRealizationIntent(getActivity(), x.getActivity());
                                    getActivity().startActivity(intent);
                                    break;
                                } else if (x.tenant != null) {
                                    DbAdapter.getInstance().setCurrent(x.tenant);
                                    showNonBusinessActivityDetail(x.getActivity(), NonBusinessActivityDetailFragment.FormMode.DISPLAY, dayInfo.getDayInfo(x.tenant));
                                }

                                break;
                        }
                    })}), new IterableOf(new ListItemControl[]{new EditListItemAction<ActivitySfaListData>(this::getActivity, x -> x.getActivity().getState() == ActivityState.PLANNED ?
                            new ControlState.Enabled() :
                            new ControlState.Disabled(),
                            x -> showActivityDetailFragment(x.getActivity())), new StandardListItemAction<ActivitySfaListData>(
                            this::getActivity, R.drawable.ic_store2, R.string.customer, x -> ActivityAction.CUSTOMER_DETAIL.isAvailable(dayInfo, x.getActivity(), UserDayInfoProxy.getTodayInfo()) ?
                            new ControlState.Enabled() : new ControlState.Disabled(), x -> {
                        // The customer screen needs both a customer id and the tenant that owns
                        // it, since the tenant is made current before the screen opens.
                        if (x.getActivity().getCustomerId() != null && x.tenant != null) {
                            DbAdapter.getInstance().setCurrent(x.tenant);
                            Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
                            intent.putExtra("id", x.getActivity().getCustomerId());
                            startActivity(intent);
                        }
                    })}))
            );
            setListAdapter(adapter);
        }
        // Every load replaces the adapter's activities, whether the adapter is new or reused.
        adapter.setActivities(data.getEntity());

        // The header and footer are refreshed 500 ms later. TimerTask runs on the timer's own
        // thread, so the update is posted to the UI thread, and it is skipped when the fragment is
        // no longer attached.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(ActivityListFragment.this::updateHeaderAndFooter);
                }
            }
        }, 500);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        ActivityListAdapter adapter = (ActivityListAdapter) getListAdapter();
        adapter.selectedItem(position - 1);
        getListView().setItemChecked(position - 1, true);
        selectedRow = position;

        try {
            header.update(headerView, dayInfo, 0);
            // Here the footer is updated with the adapter count + 1 as its row number, so that it
            // compares selectedRow against its real list row.
            footer.update(footerView, dayInfo, getListAdapter().getCount() + 1);
        } catch (Exception e) {
            LogMessage.logException(e);
        }

        // Other listeners learn of the new selection: the header and footer are recognised by view
        // identity, and any other row sends its activity id.
        if (v.equals(headerView)) {
            this.onActivityChanged.change(getContext(), ActivityListFragment.class, new TourplanSelectedActivityChanged.Params(TourplanSelectedActivityChanged.EXTRA_TYPE_DAY_START, null));
        } else if (v.equals(footerView)) {
            this.onActivityChanged.change(getContext(), ActivityListFragment.class, new TourplanSelectedActivityChanged.Params(TourplanSelectedActivityChanged.EXTRA_TYPE_DAY_FINISH, null));
        } else {
            this.onActivityChanged.change(getContext(), ActivityListFragment.class, new TourplanSelectedActivityChanged.Params(TourplanSelectedActivityChanged.EXTRA_TYPE_ACTIVITY, ((ActivitySfaListData) getListAdapter().getItem(position - 1)).getActivity().getId()));
        }

        if (getListView().getFirstVisiblePosition() != position) {
            getListView().smoothScrollToPosition(position);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu handler for the start-day and end-day items; it returns false for any other item so
        // that the event is passed on.
        int itemId = item.getItemId();
        if (itemId == R.id.item_start_day) {
            startDay();
            return true;
        }
        if (itemId == R.id.item_end_day) {
            endDay();
            return true;
        }
        return false;
    }

    /**
     * The order matters: tenant check, conflict check, tenant switch, customer and scenario rules
     * for PLANNED visits, then either a confirmation dialog or startRealization. The dialog's
     * positive answer comes back through onPositiveClick.
     */
    private void realizeBusinessActivity(ActivitySfa activity, ITenant tenant) {
        if (tenant == null) {
            return;
        }

        // A true result stops realization before any tenant switch or data change.
        if (ActivitySfa.hasConflictingActivity(activity, dayInfo, getActivity())) {
            return;
        }

        DbAdapter.getInstance().setCurrent(tenant);
        Customer customer = activity.getCustomer();

        if (activity.getState() == ActivityState.PLANNED) {
            if (customer != null) {
                CustomerFilter filter = new CustomerFilter();
                filter.id = activity.getCustomerId();
                filter.scenarioId = activity.getScenarioDefinitionId();
                filter.sortingMode = null;

                // The activity's customer is queried together with its scenario. If the
                // combination no longer matches, the scenario is cleared and saved, so
                // startRealization will ask for one.
                if (getDao(Customer.class).getByFilter(filter).isEmpty()) {
                    activity.setScenarioDefinitionId(null);
                    activity.save();
                }

                // Acquisition visits are allowed only for UNDECIDED customers, and other visit
                // types only for customers that are not UNDECIDED; each mismatch shows its own
                // message.
                if (customer.getState() != CustomerState.UNDECIDED && activity.getType().equals(ActivityType.getAcquisitionVisitType())) {
                    showInfoDialog(R.string.visit_realization_permitted_title, R.string.acquisition_visit_decided_customer_permitted_error);
                    return;
                }

                if (customer.getState() == CustomerState.UNDECIDED && !activity.getType().equals(ActivityType.getAcquisitionVisitType())) {
                    showInfoDialog(R.string.visit_realization_permitted_title, R.string.visit_undecided_customer_permitted_error);
                    return;
                }
            }
        }

        // The confirmation is needed only when someone else planned the activity, nobody has
        // performed it and no recurrence created it. The activity id is the dialog tag, so it can
        // be reloaded on confirm.
        if (!activity.getPlannedBy().equals(User.getCurrent()) && activity.getPerformedById() == null && activity.getPlannedByRecurrencyId() == null) {
            ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance(
                    this, activity.getId(), null, activity.getName(),
                    getString(R.string.activity_was_planned_by_user, activity.getPlannedBy().getName()),
                    getString(R.string.yes), getString(R.string.no)
            );

            fragment.show(getFragmentManager(), "RealizeActivityPlannedByUser");

        } else {
            startRealization(activity);
        }
    }

    /**
     * Goes through area, start, scenario choice, location permission and limited-permission checks
     * in that order. Any check that fails returns early, and only when all of them pass is the
     * realization screen launched.
     */
    private void startRealization(ActivitySfa activity) {
        // Without an area the activity cannot be realized; the warning names the customer.
        if (activity.getAreaId() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.warning);
            builder.setMessage(getActivity().getString(R.string.cannot_resolve_activit_area_for_customer, activity.getCustomer().getName()));
            builder.setNeutralButton(R.string.confirm, null);
            builder.show();
            return;
        }

        // startRealization runs before the checks below, so a later return does not undo it.
        if (activity.getState() == ActivityState.PLANNED) {
            activity.startRealization(dayInfo);
        }

        if (activity.getScenarioDefinitionId() == null) {
            // With no scenarios to offer there is nothing to pick, so a toast is shown and nothing
            // else happens.
            if (activity.getScenarios().size() < 1) {
                ScreenUtils.showToast(getActivity(), R.string.scenario_not_found, Toast.LENGTH_LONG);
                return;
            }

            final SimpleEntityAdapter<Scenario> adapter = new SimpleEntityAdapter<Scenario>(getActivity(),
                    android.R.layout.simple_list_item_1, android.R.id.text1, android.R.layout.simple_list_item_1,
                    activity.getScenarios());
            adapter.setFormatter(new DefaultNameFormatter<Scenario>());

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // -1 means no item is preselected in the single-choice list.
            final int selected = -1;

            builder.setTitle(R.string.choose_scenario);
            builder.setSingleChoiceItems(adapter, selected,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen scenario is saved before calling this method again; with
                            // a scenario id now set, the next call skips this block and goes on to
                            // the permission checks.
                            Scenario scenarioDefinition = adapter.getItem(which);
                            dialog.dismiss();

                            activity.setScenarioDefinition(scenarioDefinition);
                            activity.save();
                            startRealization(activity);
                        }
                    });
            final AlertDialog levelDialog = builder.create();
            levelDialog.show();
            // realizace pokračuje až po výběru scénáře
            return;
        }

        // Returns right after requesting fine location; the realization screen is not launched in
        // this call.
        if (!PermissionUtils.checkLocatonPermission(getActivity())) {
            getActivity().requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionUtils.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return;
        }


        // Applies only to users who have the limited permission but not the full one. They are
        // stopped when the count of customers exceeds SfaConfig.activityRealizationLimitedLimit,
        // and the limit is shown in the message.
        if (!User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION, activity.getAreaId(), activity.getTenant()) &&
                User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED, activity.getAreaId(), activity.getTenant())) {

            if (Customer.existMoreThan(SfaConfig.activityRealizationLimitedLimit)) {
                ScreenUtils.showToast(getContext(), getString(R.string.permissions_activity_realization_error_message,
                        String.valueOf(SfaConfig.activityRealizationLimitedLimit)));
                return;
            }
        }

        Intent intent = ActivityUtils.createActivityRealizationIntent(getActivity(), activity);
        getActivity().startActivity(intent);
    }

    /**
     * Resolves the message resource and delegates to the overload that takes a string, so both
     * paths show the same dialog.
     */
    private void showInfoDialog(int dialogTitleResourceId, int messageResourceId) {
        showInfoDialog(dialogTitleResourceId, getString(messageResourceId));
    }

    private void showInfoDialog(int dialogTitleResourceId, String msg) {
        InformationDialog d = InformationDialog.newInstance(
                getString(dialogTitleResourceId), msg, getString(android.R.string.ok));
        d.show(getFragmentManager(), "InfoDialog");
    }

    /**
     * Needs fine-location permission. When it is missing, permission is requested and no dialog
     * opens.
     */
    private void showNonBusinessActivityDetail(ActivitySfa activity, NonBusinessActivityDetailFragment.FormMode mode, UserDayInfo userDayInfo) {
        if (!PermissionUtils.checkLocatonPermission(getActivity())) {
            getActivity().requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionUtils.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return;
        }

        // Shows the dialog only when none with this tag is already in the fragment manager.
        if (getFragmentManager().findFragmentByTag(NON_BUSINESS_ACTIVITY_DETAIL_FRAGMENT_TAG) == null) {
            NonBusinessActivityDetailFragment f = NonBusinessActivityDetailFragment.newInstance(null, activity, mode, null, userDayInfo);
            f.show(getFragmentManager(), NON_BUSINESS_ACTIVITY_DETAIL_FRAGMENT_TAG);
        }
    }

    /**
     * The add button is visible only when ADD is available for the displayed day compared with
     * today. getView() must already exist, so this runs only after the view has been created.
     */
    private void updateControls() {
        getView().findViewById(R.id.fab).setVisibility(ActivityAction.ADD.isAvailable(dayInfo, null, UserDayInfoProxy.getTodayInfo()) ? View.VISIBLE : View.GONE);
        updateHeaderAndFooter();
    }

    /**
     * The header is updated with row 0 and the footer with row 1. Errors, including missing views,
     * are logged rather than thrown, because this also runs from the delayed timer.
     */
    private void updateHeaderAndFooter() {
        try {
            header.update(headerView, dayInfo, 0);
            footer.update(footerView, dayInfo, 1);
        } catch (Exception e) {
            LogMessage.logException(e);
        }
    }

    /**
     * Returns true right away when van selling is off. Otherwise the day cannot end while the
     * current cash register has sales that are confirmed, ready to print, cancellation requested
     * or ready to print a cancellation.
     */
    private boolean validateOpenSales() {
        SfaConfig sfaConfig = ((SfaApp) SfaApp.getInstance()).getSfaConfig();

        if (!sfaConfig.isVanSellingEnabled()) {
            return true;
        }

        SaleFilter filter = new SaleFilter();
        filter.cashRegisterId = sfaConfig.getCurrentCashRegister().getId();
        filter.states = Arrays.asList(
                SaleState.CONFIRMED,
                SaleState.READY_TO_PRINT,
                SaleState.CANCELATION_REQUESTED,
                SaleState.READY_TO_PRINT_CANCELATION);

        EntityCollection<Sale> sales = new EntityCollection<Sale>(Sale.class, filter);

        if (sales.size() > 0) {
            // Lists the blocking document numbers joined by ", ", so sales A1 and A2 appear as
            // "A1, A2" in the message.
            String documentNumbers = TextUtils.join(", ", sales.convert(new CollectionQuery<Sale, String>() {
                @Override
                public String apply(Sale item) {
                    return item.getDocumentNumber();
                }
            }));

            InformationDialog.newInstance(getString(R.string.cannot_finish_day), getString(R.string.incomplete_sales, documentNumbers), null).show(getFragmentManager(), "info");
            return false;
        }

        return true;
    }

    /**
     * Opens the start-day form for the displayed day, but only once fine-location permission has
     * been granted.
     */
    private void startDay() {
        if (!PermissionUtils.checkLocatonPermission(getActivity())) {
            getActivity().requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionUtils.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return;
        }

        StartDayActivityDetailFragment start = StartDayActivityDetailFragment.newInstance(UserDayInfoFormMode.START_DAY, this.dayInfo);
        start.show(getFragmentManager(), "startDayActivityDetailFragment_start");
    }

    /**
     * Ending the day needs location permission and no unfinished sales, checked in that order,
     * before the end-day form opens.
     */
    private void endDay() {
        if (!PermissionUtils.checkLocatonPermission(getActivity())) {
            getActivity().requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionUtils.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return;
        }

        if (!validateOpenSales()) {
            return;
        }

        // The local variable shadows the field: the end form gets the day returned by
        // getDayForEnd, not necessarily the displayed day.
        UserDayInfoProxy dayInfo = this.dayInfo.getDayForEnd();
        StartDayActivityDetailFragment end = StartDayActivityDetailFragment.newInstance(UserDayInfoFormMode.END_DAY, dayInfo);
        end.show(getFragmentManager(), "startDayActivityDetailFragment_end");
    }

    @Override
    public UserDayInfoProxy getDayInfo() {
        return null;
    }

    /**
     * Dispatches popup actions. Realize and display pick their path from the activity category and
     * whether it has a scenario, and the tenant is made current first.
     */
    @Override
    public void onPupUpActionItemClick(ActivityAction action, ActivitySfa activity, ITenant tenant) {
        switch (action) {
            case DETAIL_ACTIVITY: {
                showActivityDetailFragment(activity);
                break;
            }
            case REALIZE: {
                switch (activity.getType().getCategory()) {
                    case BUSINESS:
                        realizeBusinessActivity(activity, tenant);
                        break;
                    case NON_BUSINESS:
                        if (activity.getScenarioDefinitionId() != null) {
                            realizeBusinessActivity(activity, tenant);
                        } else {
                            DbAdapter.getInstance().setCurrent(tenant);
                            showNonBusinessActivityDetail(activity, NonBusinessActivityDetailFragment.FormMode.REALIZATION, this.dayInfo.getDayInfo(tenant));
                        }
                        break;
                }
                break;
            }
            case DISPLAY_ACTIVITY:
                switch (activity.getType().getCategory()) {
                    case BUSINESS:
                        DbAdapter.getInstance().setCurrent(tenant);
                        Intent intent = ActivityUtils.createActivityRealizationIntent(getActivity(), activity);
                        getActivity().startActivity(intent);
                        break;
                    case NON_BUSINESS:
                        if (activity.getScenarioDefinitionId() != null) {
                            DbAdapter.getInstance().setCurrent(tenant);
                            intent = ActivityUtils.createActivityRealizationIntent(getActivity(), activity);
                            getActivity().startActivity(intent);
                        } else {
                            DbAdapter.getInstance().setCurrent(tenant);
                            showNonBusinessActivityDetail(activity, NonBusinessActivityDetailFragment.FormMode.DISPLAY, this.dayInfo.getDayInfo(tenant));
                        }
                        break;
                }
                break;
            case CUSTOMER_DETAIL:
                // Customer detail does nothing for a null activity, or when the customer id or the
                // tenant is missing.
                if (activity == null) {
                    return;
                }

                if (activity.getCustomerId() != null && tenant != null) {
                    DbAdapter.getInstance().setCurrent(tenant);
                    Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
                    intent.putExtra("id", activity.getCustomerId());
                    startActivity(intent);
                }

                break;
            case CANCEL: {
                if (activity != null) {
                    // The activity is remembered for the later dialogs. The reason dialog appears
                    // only when cancellation reasons exist for its tenant; otherwise confirmation
                    // is asked directly with no reason.
                    selectedForCancel = activity;

                    if (ActivityCancelationReason.exists(activity.getTenant())) {
                        ActivityCancelationDialog
                                .newInstance(this, activity.getTenant())
                                .show(getFragmentManager(), "ActivityCancelationDialog");
                    } else {
                        cancelActivity(activity, null);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Takes an adapter index; the adapter selection, the checked list item and selectedRow all
     * receive the same value.
     */
    @Override
    public void setActivityPosition(int position) {
        ((ActivityListAdapter) getListAdapter()).selectedItem(position);
        getListView().setItemChecked(position, true);
        selectedRow = position;
    }

    @Override
    public void onClickBackward(ActivitySfa activity) {
        // moveBackward returns the activity's new adapter index; selectedRow adds one for the
        // header row.
        int position = ActivityUtils.moveBackward(((ActivityListAdapter) getListAdapter()).getActivities(), (ActivityListAdapter) getListAdapter(), activity);
        ((ActivityListAdapter) getListAdapter()).selectedItem(position);
        getListView().setItemChecked(position, true);
        this.selectedRow = position + 1;
    }

    @Override
    public void onClickForward(ActivitySfa activity) {
        // Same as onClickBackward, with moveForward giving the new index.
        int position = ActivityUtils.moveForward(((ActivityListAdapter) getListAdapter()).getActivities(), (ActivityListAdapter) getListAdapter(), activity);
        ((ActivityListAdapter) getListAdapter()).selectedItem(position);
        getListView().setItemChecked(position, true);
        this.selectedRow = position + 1;
    }

    private void showActivityDetailFragment(ActivitySfa activity) {
        // Large layouts show the detail as a dialog. Smaller ones start a separate screen, passing
        // the activity and tenant ids as strings.
        if (SfaApp.getInstance().getResources().getBoolean(R.bool.large_layout)) {
            ActivityDetailFragment f = ActivityDetailFragment.newInstance(SfaApp.getContext(), activity);
            f.show(getActivity().getSupportFragmentManager(), "detail");
            return;
        }

        Intent intent = new Intent(getContext(), ActivityDetailActivity.class);
        intent.putExtra(ActivityDetailActivity.EXTRA_ACTIVITY_UID, activity.getId().toString());
        intent.putExtra(ActivityDetailActivity.EXTRA_TENANT_UID, activity.getTenant().getId().toString());
        getContext().startActivity(intent);
    }

    /**
     * Zrušení aktivity
     *
     * @param reasonId Id důvodu zrušení aktivity nebo pokud nemá zrušení reason null
     */
    private void cancelActivity(ActivitySfa activity, UUID reasonId) {
        // The dialog title is the activity name, with " - " and the reason name added when a
        // reason was chosen. The reason id becomes the dialog tag that onPositiveClick passes on
        // to cancel.
        ActivityNameFormatter formatter = new ActivityNameFormatter();
        String activityName = formatter.format(getActivity(), activity);
        String activityReasonName = reasonId != null ? activityName + " - " + getDao(ActivityCancelationReason.class).load(reasonId).getName() : activityName;
        ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance(
                this, reasonId, null, activityReasonName,
                getString(R.string.confirm_cancel_activity),
                getString(R.string.activities_cancel),
                getString(R.string.delete_confirmation_negative));
        fragment.show(getFragmentManager(), "CancelActivity");
    }

    /**
     * Handler na výběr důvodu zrušení aktivity
     *
     * @param reason vybraný důvod, null pokud není důvod
     */
    @Override
    public void onActivityCancelationReasonSelect(ActivityCancelationDialog dialog, UUID tag, ActivityCancelationReason reason) {
        // A null reason becomes a null id, so the confirmation shows the bare activity name.
        cancelActivity(selectedForCancel, reason == null ? null : reason.getId());
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID tag, Integer buttonPushedCode) {

    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID tag, Integer buttonPushCode) {
        // The two confirmations are told apart by the fragment tag they were shown with. Declining
        // either one leaves everything unchanged, since onNegativeClick does nothing.
        if ("RealizeActivityPlannedByUser".equals(dialog.getTag())) {
            ActivitySfa activity = getDao(ActivitySfa.class).load(tag);
            startRealization(activity);
        } else if ("CancelActivity".equals(dialog.getTag())) {
            // The tag holds the reason id, or null. After cancelling, the list reloads so that the
            // new state shows.
            selectedForCancel.cancel(tag);
            getLoaderManager().restartLoader(Args.LOADER, null, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful add result is handled: the selected customer ids and the scenario id
        // are loaded from the DAOs and turned into activities.
        if (requestCode == Args.ADD && resultCode == Activity.RESULT_OK) {
            List<UUID> selectedCustomerIds = (List<UUID>) intent.getSerializableExtra("SelectedIds");

            List<Customer> customers = new ArrayList<>();
            for (UUID selectedCustomerId : selectedCustomerIds) {
                customers.add(SfaApp.getInstance().getDao(Customer.class).load(selectedCustomerId));
            }

            UUID scenarioId = (UUID) intent.getSerializableExtra("Scenario");
            Scenario scenario = SfaApp.getInstance().getDao(Scenario.class).load(scenarioId);
            addActivities(customers, scenario);
        }
    }

    /**
     * Does nothing for an empty customer list. New activities take positions after the highest one
     * already in the day, and each customer takes the next position even if its activity is not
     * saved. For example, with a top position of 4, three customers get 5, 6 and 7.
     */
    private void addActivities(List<Customer> customers, Scenario scenario) {
        if (customers.size() == 0) {
            return;
        }

        int position = 0;
        // Positions are counted over the day's activities as ActivityUtils returns them for these
        // arguments, not only over the rows currently in the adapter.
        for (ActivitySfaListData activityData : ActivityUtils.getDayActivities(false, null, this.dayInfo)) {
            if (activityData.position >= position) {
                position = activityData.position + 1;
            }
        }

        ActivityType visitType = ActivityType.getVisitType();
        ActivityType acquisitionType = ActivityType.getAcquisitionVisitType();

        ResultCollection results = new ResultCollection();
        UserDayInfo dayInfo = this.dayInfo.getDayInfo(DbAdapter.getInstance().getCurrent());
        for (Customer customer : customers) {
            final ActivityType type;

            // A scenario sets the activity type for every customer. Without one, UNDECIDED
            // customers get an acquisition visit and all others a plain visit.
            if (scenario != null) {
                type = scenario.getRelatedActivityType();
            } else {
                type = customer.getState() == CustomerState.UNDECIDED ? acquisitionType : visitType;
            }

            ActivitySfa activity = new ActivitySfa(dayInfo, type, customer, position, scenario);
            position++;

            if (scenario != null) {
                activity.setScenarioDefinition(scenario);
            }

            // Only activities whose area was resolved are saved; for the others an error naming
            // the customer is collected.
            if (activity.getAreaId() != null) {
                SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);
            } else {
                results.addError(getString(R.string.cannot_resolve_activit_area_for_customer, customer.getName()));
            }
        }

        // All collected errors are shown together in one warning, one per line.
        if (!results.isSuccess()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.warning);
            builder.setMessage(results.getDescriptions("\n"));
            builder.setNeutralButton(R.string.confirm, null);
            builder.show();
        }
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<ActivitySfaListData>>> loader) {

    }


    /**
     * Typed wrapper over the fragment's argument bundle. The public constructors build a new
     * bundle, while the package-private one reads an existing bundle directly; LOADER and ADD are
     * the loader id and the add request code.
     */
    public static final class Args implements BundleEx {
        private static final int LOADER = 0;
        private static final int ADD = 1;
        private static final String DATE = "cz.solmetro.sfa.ui.activity.ActivityListFragment.Args.Date";
        private static final String FILTER = "cz.solmetro.sfa.ui.activity.ActivityListFragment.Args.Filter";
        private static final String FILTER_DATA = "cz.solmetro.sfa.ui.activity.ActivityListFragment.Args.FilterData";

        private final Bundle args;

        /**
         * Defaults: today, no filtering, and a filter with the default customer states.
         */
        public Args() {
            this(SfaDate.getToday(), false, defaultFilter());
        }

        public Args(SfaDate date, boolean filter, CustomerFilter filterData) {
            this(new Bundle());

            this.args.putLong(DATE, date.toLong());
            this.args.putBoolean(FILTER, filter);
            this.args.putSerializable(FILTER_DATA, filterData);
        }

        Args(Bundle args) {
            this.args = args;
        }

        public SfaDate date() {
            // Bundle.getLong returns 0 when the key is missing, so arguments built without Args
            // yield the date for 0.
            return new SfaDate(this.args.getLong(DATE));
        }

        public boolean filter() {
            return this.args.getBoolean(FILTER);
        }

        public CustomerFilter filterData() {
            return (CustomerFilter) this.args.getSerializable(FILTER_DATA);
        }

        @Override
        public Bundle asBundle() {
            return this.args;
        }

        /**
         * Filter with only the default customer states set, the same filter used when the filter
         * notifier sends null.
         */
        private static CustomerFilter defaultFilter() {
            CustomerFilter filter = new CustomerFilter();
            filter.states = CustomerFilter.DEFAULT_STATES;
            return filter;
        }
    }
}
