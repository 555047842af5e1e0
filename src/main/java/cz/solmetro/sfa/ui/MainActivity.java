/*
 * Runs the app's main screen, where a navigation drawer picks a master section and a detail pane
 * shows an overview, a tabbed item detail or the section's filter form. Drawer taps, the initial
 * menu id and a saved menu id all lead to switchMaster, which swaps the master fragment, records
 * it in loadedSection and sets which panes are visible. onItemSelected and switchDetail then fill
 * the detail container from the section's detail provider, sharing selectedId, selectedTabId and
 * filter_fragment. On phones a two-page ViewPager replaces the side-by-side panes, with page 0
 * holding the master and page 1 the detail. Local broadcasts about sync, tenants and deleted data
 * refresh the drawer, its header and the tenant selector.
 */
package cz.solmetro.sfa.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.dao.sql.CountQuery;
import cz.solmetro.amber.dao.sql.SingleOutcome;
import cz.solmetro.amber.dashboard.ui.DashboardsQuery;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IsAppProductionStage;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.RetainedStoreFragment;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.TenantSelector;
import cz.solmetro.amber.ui.base.EnhancedEntityStateIcon;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.value.ItemAt;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.OccupiedAreas;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.StoreLevelType;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.activity.ActivityCustomerFilterDialogFragment;
import cz.solmetro.sfa.ui.activity.TourplanSectionFragment;
import cz.solmetro.sfa.ui.businesscase.BusinessCaseSectionFragment;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestSectionFragment;
import cz.solmetro.sfa.ui.businesstarget.BusinessTargetSectionFragment;
import cz.solmetro.sfa.ui.contacts.ContactSectionFragment;
import cz.solmetro.sfa.ui.customer.CustomerSectionFragment;
import cz.solmetro.sfa.ui.dashboard.DashboardSectionFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.inventory.InventorySectionFragment;
import cz.solmetro.sfa.ui.journeylog.JourneyLogSectionFragment;
import cz.solmetro.sfa.ui.main.CheckedMainInitialItem;
import cz.solmetro.sfa.ui.main.ChestMainInitialItem;
import cz.solmetro.sfa.ui.main.MainActivityInitialItem;
import cz.solmetro.sfa.ui.main.NoDataMainInitialItem;
import cz.solmetro.sfa.ui.merchandiser.MerchandisingSectionFragment;
import cz.solmetro.sfa.ui.order.OrderListActivity;
import cz.solmetro.sfa.ui.pos.PosReportSelectionFragment;
import cz.solmetro.sfa.ui.presentation.PresentationsSectionFragment;
import cz.solmetro.sfa.ui.products.ProductsSectionFragment;
import cz.solmetro.sfa.ui.report.ReportSectionFragment;
import cz.solmetro.sfa.ui.settings.AboutActivity;
import cz.solmetro.sfa.ui.settings.SfaPreferencesFragment;
import cz.solmetro.sfa.ui.store.PersonalStoreSectionFragment;
import cz.solmetro.sfa.ui.store.SkuMovementSectionFragment;
import cz.solmetro.sfa.ui.store.StoreItemsSectionFragment;
import cz.solmetro.sfa.ui.sync.SyncFragment;
import cz.solmetro.sfa.ui.triptemplate.TripTemplateSectionFragment;
import cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementSectionFragment;
import cz.solmetro.sfa.ui.vanselling.receipt.ReceiptSectionFragment;
import cz.solmetro.sfa.ui.vanselling.sale.SaleSectionFragment;
import cz.solmetro.sfa.ui.workprocedures.WorkProceduresActivity;
import cz.solmetro.sfa.ui.workprocedures.WorkProceduresFragment;
import cz.solmetro.sfa.utils.LocationTrackingUtils;
import cz.solmetro.sfa.utils.SfaFormatterUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.UUID;

/**
 * Acts as the IMasterContainer for section fragments, which call back into it to select items,
 * filter, refresh and store objects across configuration changes. It also listens to default
 * shared preferences so the sync-required label is updated whenever a preference changes.
 */
@SuppressWarnings({"squid:S1448", "squid:MaximumInheritanceDepth"})
public class MainActivity extends FragmentActivityBase implements IMasterContainer, SharedPreferences.OnSharedPreferenceChangeListener{

    // Option item id handled in onOptionsItemSelected; when selected it starts
    // WorkProceduresActivity with an empty extras bundle.
    public static final int ACTION_SETTINGS = 999;
    public static final int ACTION_WORK_PROCEDURES = 998;

    // Retained fragment
    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";


    // Phone-only tab strip for detail tabs, looked up in onCreate when the device is not a tablet;
    // it stays null on tablets, and every use checks for that.
    TabLayout _detailTabs;
    DrawerLayout _drawer;
    // Fragment factory used by every section switch: callers pass a fixed position to getItem and
    // hand the new fragment to switchMaster.
    MyAdapter mAdapter;

    private View detail_container;
    private View detail_controls;
    private SfaMenuView detail_tabs;

    // Decided once in onCreate; it selects between the ViewPager phone layout and the tablet
    // layout with detail_controls and the detail_tabs menu.
    private boolean isTablet;
    // Id of the item whose detail is shown; null means the detail pane shows the section overview
    // instead. onItemSelected sets it, and the overview option and resetFilter clear it.
    private UUID selectedId = null;
    // Id of the detail tab being shown. switchMaster resets it to null so the next onItemSelected
    // falls back to the first tab of the new section.
    private String selectedTabId = null;
    // Non-null only while showFilter has put the section's filter form into the detail container;
    // any detail or overview replacement clears it, and resetFilter uses it to choose between
    // refreshing the form and returning to the overview.
    private IFilterFragment filter_fragment = null;
    // The master section currently on screen; switchMaster is the only place that assigns it, and
    // almost every other method reads it to reach the detail provider and filter.
    IMasterFragment loadedSection = null;
    ActionBarDrawerToggle _toggle;
    NavigationView _navigation;
    CircleImageView nav_user_picture;
    TextView nav_area;
    TextView nav_user_name;
    // Two-page pager used only in the phone layout, where page 0 is the master list and page 1 the
    // detail; null on tablets or when the layout has no pager.
    private ViewPager _pager = null;
    private View _nonpaged_content = null;
    // Tenant selector in the drawer header; onResume and the tenants receiver feed it the tenant
    // list, and refreshNavigation hides it in builds that are not multitenant.
    TenantSelector _hideMenuLogo;

    // Supplies the menu id opened at startup when no saved page exists; onCreate reads it once
    // with asString and passes the result to onMenuItemSelected, which parses it as an integer.
    private final CheckedMainInitialItem initialMenuItem = new CheckedMainInitialItem(
            new NoDataMainInitialItem(new ChestMainInitialItem(()-> (Chest)getApplication(), new MainActivityInitialItem()))
    );

    // Chooses the drawer header colour in updateNavigationHeader: blue when it yields true, red
    // otherwise.
    private final Value<Boolean> isAppProductionStage = new IsAppProductionStage();

    @Override
    public IMasterFragment getLoadedSection() {
        return loadedSection;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    // Builds the layout, wires the drawer and the header views, then opens either the saved page
    // or the initial one. The order matters: mAdapter has to exist before onMenuItemSelected,
    // because that call goes through switchMaster. Receivers registered here stay active for the
    // activity's whole life and are removed in onDestroy.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        _drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        _toggle = new ActionBarDrawerToggle(this, _drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        _navigation = (NavigationView) this.findViewById(R.id.nav_view);

        nav_area = (TextView) _navigation.getHeaderView(0).findViewById(R.id.nav_area);
        nav_user_name = (TextView) _navigation.getHeaderView(0).findViewById(R.id.nav_user_name);
        nav_user_picture = (CircleImageView) _navigation.getHeaderView(0).findViewById(R.id.nav_user_picture);
        _hideMenuLogo = (TenantSelector) _navigation.getHeaderView(0).findViewById(R.id.menu_hide_icon);

        // Phones get a ViewPager and a TabLayout; tablets skip this block and use detail_controls
        // and detail_tabs further down, so each device type ends up with one of the two tab
        // widgets set and the other left null.
        isTablet = TabletUtils.isTablet(this);
        if (!isTablet) {
            _pager = (ViewPager) findViewById(R.id.pager);
            _nonpaged_content = findViewById(R.id.nonpaged_content);
            if (_pager != null) {
                // The pager adapter is later cast back to WizardPagerAdapter by switchMaster to
                // enable or disable the detail page.
                WizardPagerAdapter pa = new WizardPagerAdapter(this);
                _pager.setAdapter(pa);
            }
            _detailTabs = (TabLayout) findViewById(R.id.detail_phone_tabs);
            if (_detailTabs != null) {
                // Picking a phone tab shows that tab's detail without forcing a page change,
                // because the tab strip lives on the detail page already; the tag passed on is the
                // tab item's id, or "666" for the extra tab added by initDetailTabs.
                _detailTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        switchDetail((String) tab.getTag(), false);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
            }
        }

        if (getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getString(R.string.core_app_name));

        // Runs before any section is opened, so in multitenant builds the first section loads
        // against a real tenant instead of the master tenant.
        checkChurrentTenant();

        mAdapter = new MyAdapter(getSupportFragmentManager(), PhoneUtils.isPhone(this));

        detail_container = findViewById(R.id.detail_container);

        // The tablet menu of detail tabs reports picks through the same switchDetail call as the
        // phone tabs, so both layouts share one path for changing tabs.
        if (isTablet) {
            detail_controls = findViewById(R.id.detail_controls);

            detail_tabs = (SfaMenuView) findViewById(R.id.detail_tabs);
            if (detail_tabs != null)
                detail_tabs.initMenu(R.layout.tab_list_item);
            if (detail_tabs != null)
                detail_tabs.setDivider(null);
            if (detail_tabs != null)
                detail_tabs.setOnMenuItemListener(new SfaMenuView.OnMenuItemListener() {
                    @Override
                    public void onMenuItemSelected(View itemView, SfaMenuView.MenuItem item) {
                        switchDetail(item.id, false);
                    }
                });


            if (getSupportActionBar()!=null)
                getSupportActionBar().setTitle(R.string.customers);
        }


        // A page saved in onSaveInstanceState under "active_page" takes precedence over the
        // configured initial item, so rotating the device or restoring the activity reopens the
        // section that was last shown.
        String tab = initialMenuItem.asString();
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("active_page")) {
                tab = savedInstanceState.getString("active_page");
            }
        }

        // The drawer menu visibility is computed before the first section is opened;
        // onMenuItemSelected then loads the section for the chosen menu id.
        refreshNavigation();
        onMenuItemSelected(tab);

        // Both the start and the finish of a sync go to the same receiver, but that receiver only
        // acts on the finish action.
        getBroadcastManager().registerReceiver(_syncStateChangedReceiver, new IntentFilter("cz.solmetro.amber.sync.SyncService.StartSynchronization"));
        getBroadcastManager().registerReceiver(_tenantsUpdateReceiver, new IntentFilter("cz.solmetro.amber.sync.SyncService.TenantsUpdated"));
        getBroadcastManager().registerReceiver(_syncStateChangedReceiver, new IntentFilter("cz.solmetro.amber.sync.SyncService.FinishSynchronization"));

        getBroadcastManager().registerReceiver(_dataDeletedReceiver, new IntentFilter("cz.solmetro.sfa.SfaApp.DataDeleted"));

        // When settings are not yet filled, the preferences screen is opened on top right away,
        // passing SfaPreferencesFragment.MENU_ID as the "id" extra of MasterActivity; the drawer
        // settings item and option id 1000 use the same bundle.
        if (!SfaPreferences.isSettingsFilled()) {
            Bundle bundle = new Bundle();
            bundle.putString("id", Integer.toString(SfaPreferencesFragment.MENU_ID));
            Intent intent = new Intent(this, MasterActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // Registered on the application context's default preferences and removed in onDestroy;
        // every change only hides the sync-required label through updateSyncRequiredLabel.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);

        LocationTrackingUtils.checkAndCorrectLocationTracking(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    // Sets the visibility of each section item in the drawer from the main tenant's sync state,
    // the current user's permissions, the store level and the van selling flag. It is called from
    // onCreate, from onResume when no sync is running, and after each finished sync. Drawer items
    // not set here, such as sync, settings and about, keep their layout visibility.
    private void refreshNavigation() {
        Menu menu = _navigation.getMenu();

        // A zero last-sync row version for the main tenant hides every section item below,
        // whatever the permissions; onResume reacts to the same zero value by opening the sync
        // section.
        boolean isAllTenantSynced = SettingCore.getLastSyncRowVersion(SfaApp.getInstance().getSyncManager().getMainTenant()) == 0;

        boolean isRumako = getResources().getBoolean(R.bool.is_rumako_custom);
        boolean isAlnamura = getResources().getBoolean(R.bool.is_alnamura_custom);
        boolean isFiskars = getResources().getBoolean(R.bool.is_fiskars_custom);
        boolean isKoli = getResources().getBoolean(R.bool.is_koli_custom);

        boolean showDashboardSection = true;

        // Counts the dashboards stored for the A_SFA_MAIN key; a count of 0 hides the dashboard
        // item, while an exception is only logged and leaves the item visible because the flag
        // keeps its default of true.
        try {
            var query = new CountQuery(new DashboardsQuery((Text) () -> "A_SFA_MAIN"));
            var result = new SingleOutcome<>(query, Integer.class).load();
            showDashboardSection = result != 0;
        } catch(Exception exc) {
            LogMessage.logException(exc);
        }

        // The contacts item also needs one resource customization flag to be false; orders and
        // reports share the same pair of order permissions, and either permission is enough for
        // them.
        menu.findItem(R.id.navigation_dashboard).setVisible(!isAllTenantSynced && showDashboardSection);
        menu.findItem(R.id.navigation_activities).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_VIEW));
        menu.findItem(R.id.navigation_tasks).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.BUSINESS_REQUEST_VIEW_LIST));
        menu.findItem(R.id.navigation_businesstarget).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.BUSINESS_TARGET_VIEW));
        menu.findItem(R.id.navigation_customers).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.CUSTOMER_VIEW));
        menu.findItem(R.id.navigation_contacts).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.CUSTOMER_VIEW) && !isFiskars);
        menu.findItem(R.id.navigation_skus).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.SKU_VIEW));
        menu.findItem(R.id.navigation_presentations).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.PRESENTATION_VIEW));
        // Store-level rules: the POS item needs store level POS or ALL, while store, store items
        // and inventories need STORE or ALL; sales and the cash register additionally need van
        // selling enabled in the app config.
        menu.findItem(R.id.navigation_pos).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.POS_VIEW) && (Setting.getStoreLevel().equals(StoreLevelType.POS) || Setting.getStoreLevel().equals(StoreLevelType.ALL)));
        menu.findItem(R.id.navigation_sales).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.SALE_VIEW) && ((SfaApp) SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled());
        menu.findItem(R.id.navigation_cashregister).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.CASH_REGISTER_VIEW) && ((SfaApp) SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled());
        menu.findItem(R.id.navigation_orders).setVisible(!isAllTenantSynced && (User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_MANAGE) || User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE)));
        menu.findItem(R.id.navigation_reports).setVisible(!isAllTenantSynced && (User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_MANAGE) || User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE)));
        menu.findItem(R.id.navigation_store).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.PERSONAL_STORE_VIEW) && (Setting.getStoreLevel().equals(StoreLevelType.STORE) || Setting.getStoreLevel().equals(StoreLevelType.ALL)));
        menu.findItem(R.id.navigation_store_items).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.PERSONAL_STORE_VIEW) && (Setting.getStoreLevel().equals(StoreLevelType.STORE) || Setting.getStoreLevel().equals(StoreLevelType.ALL)));
        menu.findItem(R.id.navigation_inventories).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_INVENTORY_VIEW) && (Setting.getStoreLevel().equals(StoreLevelType.STORE) || Setting.getStoreLevel().equals(StoreLevelType.ALL)));
        menu.findItem(R.id.navigation_merchandising).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.MERCHANDISING_VIEW));
        menu.findItem(R.id.navigation_work_procedures).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.WORK_PROCEDURE_VIEW));
        menu.findItem(R.id.navigation_trip_templates).setVisible(!isAllTenantSynced && (User.getCurrent().hasPermission(CatalogContainer.Permission.TRIP_TEMPLATE_VIEW) || User.getCurrent().hasPermission(CatalogContainer.Permission.TRIP_TEMPLATE_MANAGE)));
        menu.findItem(R.id.navigation_log_book).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.JOURNEY_LOG_VIEW));
        menu.findItem(R.id.navigation_business_cases).setVisible(!isAllTenantSynced && User.getCurrent().hasPermission(CatalogContainer.Permission.BUSINESS_CASE_VIEW));

        // Single-tenant builds hide the tenant selector from the drawer header.
        if (!SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
            _hideMenuLogo.setVisibility(View.GONE);
        }
    }

    // In multitenant builds, when the current database tenant is the master tenant and at least
    // one tenant exists, switches the DbAdapter to the first tenant in the list; with an empty
    // list it stays on the master tenant. It runs from onCreate and after every tenants update.
    private void checkChurrentTenant(){
        if (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant) && DbAdapter.getInstance().getCurrent().getId().equals(MasterTenant.MASTER_TENANT_UID)){
            if(SfaApp.getTenants().size()>0) {
                DbAdapter.getInstance().setCurrent(SfaApp.getTenants().get(0));
            }
        }
    }

    // Drawer toggle state is synced only after creation completes; the drawer item listener, the
    // formatters and the header are set up here, after onCreate has built all the views.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        _toggle.syncState();

        _navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                return MainActivity.this.onNavigationItemSelected(menuItem);
            }
        });

        SfaFormatterUtils.configureTextUtilsFormatters();

        updateNavigationHeader();

    }

    // Fills the drawer header with the user's name, first occupied area and photo, colours it by
    // production stage and shows the current server name. It first resets the name, the area and a
    // default icon, so a user with no area or photo never keeps an earlier value. Any exception is
    // logged and ends the update at that point.
    private void updateNavigationHeader(){
        try {
            nav_user_name.setText("");
            nav_area.setText("");
            nav_user_picture.setImageDrawable(new EnhancedEntityStateIcon<>(this, R.drawable.ic_businessperson, Color.parseColor("#bbceda")).apply(null));

            if (nav_user_name != null && User.getCurrent() != null) {
                nav_user_name.setText(User.getCurrent().getFullName());

                // Takes the element at index 0 of the occupied areas, with the third argument
                // supplying null; the next check skips the area label when that null comes back.
                var value = new ItemAt<OrgUnit>(new OccupiedAreas(), 0, ()->null);
                OrgUnit area = value.value();

                if (nav_area!=null && area!= null) {
                    nav_area.setText(getString(R.string.customer_detail_area) + area.getName());
                }

                // Looks up the active blobs of the user-photo type attached to the current user;
                // only the first one found is decoded.
                BlobFilter filter = new BlobFilter();
                filter.typeId = CatalogContainer.BlobTypes.USER_PHOTO;
                filter.state = EntityState.Active;
                filter.parentId = User.getCurrentId();

                List<Blob> blobs = SfaApp.getInstance().getDao(Blob.class).getByFilter(filter);
                if (blobs.size()>0){
                    // The photo is decoded from the blob's file, sampled for a 196 by 196 target;
                    // a null bitmap keeps the default icon set at the start of this method.
                    Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFile(blobs.get(0).getUniqueName(),196,196);
                    if (bmp!=null) {
                        nav_user_picture.setImageBitmap(bmp);
                    }
                }
            }

            _navigation.getHeaderView(0).setBackgroundResource(
                    isAppProductionStage.value() ? R.color.blue02 : R.color.red01
            );

            // Takes the server selection source from the application's Chest, gets its current
            // server instance and lets it arrange an anonymous Arrangement; withName stores the
            // name and update writes that stored name into the nav_server label, so update shows
            // null unless withName ran first.
            new Chest.Default(
                    (Chest) getApplication()
            ).take(
                    ServerSelection.Source.class,
                    null
            ).current().arrange(
                    new ServerInstance.Arrangement() {

                        private String name;

                        @Override
                        public ServerInstance.Arrangement withName(String name) throws Exception {
                            this.name = name;
                            return this;
                        }

                        @Override
                        public void update(Object object) throws Exception {
                            ((TextView) _navigation.getHeaderView(0).findViewById(R.id.nav_server)).setText(name);
                        }
                    },
                    null
            );

        } catch (Exception e) {
            // Logging here is the only handling, so a failure in any step above leaves the header
            // partly filled, for example with a name but no server label.
            LogMessage.logException(e);
        }
    }

    // Maps fixed positions to section fragments; the position numbers are the contract used by
    // onNavigationItemSelected, onMenuItemSelected and the receivers, so renumbering a case means
    // updating every caller.
    public static class MyAdapter extends FragmentStatePagerAdapter {
        private final boolean isPhone;

        MyAdapter(FragmentManager fm, boolean isPhone) {
            super(fm);
            this.isPhone = isPhone;
        }

        @Override
        public int getCount() {
            return 8;
        }

        /**
         * Each call builds a new fragment instance, so switching back to a section starts it
         * fresh; any position without a case returns null. For example, position 7 yields a new
         * SyncFragment, the same one the data-deleted receiver opens.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CustomerSectionFragment();
                case 1:
                    return new ProductsSectionFragment();
                case 2:
                    return new TourplanSectionFragment();
                case 3:
                    return new PosReportSelectionFragment();
                case 4:
                    return OrderListActivity.OrderListFragment.newInstance();
                case 5:
                    return new BusinessRequestSectionFragment();
                case 6:
                    return new PresentationsSectionFragment();
                case 7:
                    return new SyncFragment();
                case 8:
                    return new PersonalStoreSectionFragment();
                case 9:
                    return new ReportSectionFragment();
                case 10:
                    return new MerchandisingSectionFragment();
                case 11:
                    return new SkuMovementSectionFragment();
                case 12:
                    return new InventorySectionFragment();
                case 13:
                    return SaleSectionFragment.newInstance();
                case 14:
                    return ReceiptSectionFragment.newInstance();
                case 15:
                    // The financial statement section is created together with a default Args
                    // object, which FragmentWithArgs attaches before handing back the plain
                    // Fragment.
                    return  new FragmentWithArgs<FinancialStatementSectionFragment, FinancialStatementSectionFragment.Args>(
                            new FinancialStatementSectionFragment(),
                            new FinancialStatementSectionFragment.Args()
                    ).asFragment();
                case 16:
                    return new WorkProceduresFragment();
                case 17:
                    return new ContactSectionFragment();
                case 18:
                    return new BusinessTargetSectionFragment();
                case 19:
                    return new StoreItemsSectionFragment();
                case 20:
                    return new TripTemplateSectionFragment();
                case 21:
                    return new JourneyLogSectionFragment();
                case 22:
                    return new DashboardSectionFragment();
                case 23:
                    return new BusinessCaseSectionFragment();
            }
            return null;
        }

    }

    // Handles drawer taps. Section items are ignored while a sync is running, and the drawer then
    // stays open. Sync, settings and about work at any time and close the drawer themselves. It
    // always returns true, so every tap counts as handled.
    private boolean onNavigationItemSelected(MenuItem item){
        if (!SfaApp.getInstance().getSyncManager().isSyncRunning()) {
            if (item.getItemId() == R.id.navigation_activities) {
                switchMaster(mAdapter.getItem(2));
            } else if (item.getItemId() == R.id.navigation_skus) {
                switchMaster(mAdapter.getItem(1));
            } else if (item.getItemId() == R.id.navigation_customers) {
                switchMaster(mAdapter.getItem(0));
            } else if (item.getItemId() == R.id.navigation_orders) {
                switchMaster(mAdapter.getItem(4));
            } else if (item.getItemId() == R.id.navigation_reports) {
                switchMaster(mAdapter.getItem(9));
            } else if (item.getItemId() == R.id.navigation_pos) {
                switchMaster(mAdapter.getItem(3));
            } else if (item.getItemId() == R.id.navigation_tasks) {
                switchMaster(mAdapter.getItem(5));
            } else if (item.getItemId() == R.id.navigation_presentations) {
                switchMaster(mAdapter.getItem(6));
            } else if (item.getItemId() == R.id.navigation_store) {
                switchMaster(mAdapter.getItem(8));
            } else if (item.getItemId() == R.id.navigation_store_items) {
                switchMaster(mAdapter.getItem(19));
            } else if (item.getItemId() == R.id.navigation_sales) {
                switchMaster(mAdapter.getItem(13));
            } else if (item.getItemId() == R.id.navigation_cashregister) {
                switchMaster(mAdapter.getItem(14));
            } else if (item.getItemId() == R.id.navigation_inventories) {
                switchMaster(mAdapter.getItem(12));
            } else if (item.getItemId() == R.id.navigation_merchandising) {
                switchMaster(mAdapter.getItem(10));
            } else if (item.getItemId() == R.id.navigation_work_procedures) {
                // Work procedures also calls switchDetail with a null tab, which shows that
                // section's overview straight away if it has a detail provider, because no item is
                // then selected.
                switchMaster(mAdapter.getItem(16));
                switchDetail(null,false);
            } else if (item.getItemId() == R.id.navigation_contacts) {
                switchMaster(mAdapter.getItem(17));
            } else if (item.getItemId() == R.id.navigation_businesstarget) {
                switchMaster(mAdapter.getItem(18));
            } else if (item.getItemId() == R.id.navigation_trip_templates) {
                switchMaster(mAdapter.getItem(20));
            } else if (item.getItemId() == R.id.navigation_log_book) {
                switchMaster(mAdapter.getItem(21));
            } else if (item.getItemId() == R.id.navigation_dashboard) {
                switchMaster(mAdapter.getItem(22));
            } else if (item.getItemId() == R.id.navigation_business_cases) {
                switchMaster(mAdapter.getItem(23));
            }
            _drawer.closeDrawers();
        }

        // The sync section stays reachable during a sync, so progress can still be opened from the
        // drawer.
        if (item.getItemId() == R.id.navigation_syncs){
            switchMaster(mAdapter.getItem(7));
            _drawer.closeDrawers();
        }

        if (item.getItemId() == R.id.navigations_settings){
            Bundle bundle = new Bundle();
            bundle.putString("id", Integer.toString(SfaPreferencesFragment.MENU_ID));
            Intent intent = new Intent(this, MasterActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            _drawer.closeDrawers();
        }

        if (item.getItemId() == R.id.navigation_about){
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            _drawer.closeDrawers();
        }

        return true;
    }

    // Undoes the preference listener and the three receivers registered in onCreate;
    // mMessageReceiver is not handled here because onPause already unregisters it.
    @Override
    protected void onDestroy() {
        super.onDestroy();

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);

        getBroadcastManager().unregisterReceiver(_syncStateChangedReceiver);
        getBroadcastManager().unregisterReceiver(_tenantsUpdateReceiver);
        getBroadcastManager().unregisterReceiver(_dataDeletedReceiver);
    }

    // Maps a menu id to the adapter page of its section
    public void onMenuItemSelected(String id) {
        // Returns early when the requested id matches the section already loaded, so restoring or
        // reselecting a section does not replace its fragment and lose its state.
        if (getLoadedSection() != null && getLoadedSection().getMenuId().equals(id))
            return;
        // The id must be a numeric string, since Integer.parseInt throws on anything else; a
        // number with no case leaves the current section in place. For example,
        // SyncFragment.MENU_ID leads to mAdapter.getItem(7) and then to switchMaster.
        switch (Integer.parseInt(id)) {
            case CustomerSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(0));
                break;
            case ProductsSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(1));
                break;
            case TourplanSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(2));
                break;
            case PosReportSelectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(3));
                break;
            case OrderListActivity.OrderListFragment.MENU_ID:
                switchMaster(mAdapter.getItem(4));
                break;
            case BusinessRequestSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(5));
                break;
            case PresentationsSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(6));
                break;
            case SyncFragment.MENU_ID:
                switchMaster(mAdapter.getItem(7));
                break;

            case PersonalStoreSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(8));
                break;


            case ReportSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(9));
                break;

            case MerchandisingSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(10));
                break;

            case SkuMovementSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(11));
                break;

            case InventorySectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(12));
                break;

            case SaleSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(13));
                break;

            case ReceiptSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(14));
                break;

            case ContactSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(17));
                break;

            case BusinessTargetSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(18));
                break;

            case StoreItemsSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(19));
                break;
            case TripTemplateSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(20));
                break;
            case JourneyLogSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(21));
                break;
            case DashboardSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(22));
                break;
            case BusinessCaseSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(23));
                break;
            case FinancialStatementSectionFragment.MENU_ID:
                switchMaster(mAdapter.getItem(15));
                break;
        }
    }

    // Installs f as the master section and sets visibility for the panes, the pager and the action
    // bar. On phones a section without a detail provider goes into a separate non-paged container
    // and the method returns early. Every other section goes into master_container, and the detail
    // panes are shown or hidden depending on its provider.
    private void switchMaster(Fragment f) {


        // Every fragment passed in has to implement IMasterFragment, since the cast throws
        // otherwise.
        IMasterFragment imf = (IMasterFragment)f;
        // non-paged panel
        if (imf.getDetailProvider() == null && _pager != null) {
            _pager.setVisibility(View.GONE);
            _nonpaged_content.setVisibility(View.VISIBLE);

            // The previous section lived in master_container when it had a provider, so it is
            // removed explicitly; replace on the non-paged container would not take it out of the
            // hidden pager.
            if (loadedSection != null && loadedSection.getDetailProvider()!=null) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.remove((Fragment)loadedSection);
                trans.commitAllowingStateLoss();
            }

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.nonpaged_master_container, f);
            trans.commitAllowingStateLoss();

            loadedSection = imf;

            if (getSupportActionBar()!=null)
                getSupportActionBar().setTitle(loadedSection.getTitle());

            return;
        }


        // Going the other way, a previous non-paged section is removed from the non-paged
        // container before the new one replaces the paged master.
        if (_pager != null) {
            _pager.setVisibility(View.VISIBLE);
            _nonpaged_content.setVisibility(View.GONE);
        }

        if (_pager != null) {
            if (loadedSection != null && loadedSection.getDetailProvider()==null) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.remove((Fragment)loadedSection);
                trans.commitAllowingStateLoss();
            }
        }


        // normal page
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.master_container, f);
        trans.commitAllowingStateLoss();

        loadedSection = imf;

        if (getSupportActionBar()!=null)
            getSupportActionBar().setTitle(loadedSection.getTitle());

        // Resets any custom view or navigation mode that a previous section may have put into the
        // action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setCustomView(null);

        // Without a detail provider the detail pane is hidden; with one it is shown, but the tab
        // controls stay hidden until onItemSelected knows how many tabs the selected item has.
        if (detail_container != null)
            if (loadedSection.getDetailProvider() == null) {
                detail_container.setVisibility(View.GONE);
                if (detail_controls != null) detail_controls.setVisibility(View.GONE);
            } else {
                if (detail_container != null) {
                    detail_container.setVisibility(View.VISIBLE);
                    if (detail_controls != null) detail_controls.setVisibility(View.GONE);
                }
            }

        // On phones the pager adapter is told whether a detail page exists, and the tab strip
        // follows the same decision.
        if (_detailTabs != null)
            if (loadedSection.getDetailProvider() == null) {
                detail_container.setVisibility(View.GONE);
                ((WizardPagerAdapter)_pager.getAdapter()).disableDetail();
                _detailTabs.setVisibility(View.GONE);
            } else {
                ((WizardPagerAdapter)_pager.getAdapter()).enableDetail();
                _detailTabs.setVisibility(View.VISIBLE);
                if (detail_container != null) {
                    detail_container.setVisibility(View.VISIBLE);
                    if (detail_controls != null) detail_controls.setVisibility(View.GONE);
                }
            }

        if (filter_fragment != null) {
            filter_fragment = null;
        }

        // Applies the commits above at once instead of later, so the new master is attached before
        // the menu is rebuilt and the pager is moved back to the master page.
        getSupportFragmentManager().executePendingTransactions();
        invalidateOptionsMenu();
        // Clearing the tab means the first onItemSelected in the new section picks that section's
        // first tab.
        selectedTabId = null;
        if (_pager != null)
            _pager.setCurrentItem(0);
    }

    // Handles the filter, show-overview and clear-filter actions, plus option ids ACTION_SETTINGS
    // and 1000. Clear-filter is consumed only when the section has a detail provider with a filter
    // fragment. Anything unmatched goes to the base class.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_bar_filter) {
            showFilterDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_item_show_overview) {
            // Clearing selectedId makes switchDetail build the overview, and force_tab moves a
            // phone to the detail page with an animation.
            selectedId = null;
            switchDetail(null, true);
            return true;
        } else if (item.getItemId() == R.id.menu_item_clear_filter) {
            if (loadedSection != null && loadedSection.getDetailProvider() != null ) {
                if (loadedSection.getDetailProvider().getFilterFragment() != null) {
                    resetFilter();
                    return true;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else {
            if (item.getItemId() == ACTION_SETTINGS){
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, WorkProceduresActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }else if(item.getItemId() == 1000){
                Bundle bundle = new Bundle();
                bundle.putString("id", Integer.toString(SfaPreferencesFragment.MENU_ID));
                Intent intent = new Intent(this, MasterActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    // Adjusts the clear-filter item only for sections whose detail provider has a filter fragment,
    // and returns true so the menu is shown. The item is visible only when the section has a
    // filter and reports it as active. Every other case is left to the base class.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (loadedSection == null)
            return super.onPrepareOptionsMenu(menu);

        if (loadedSection.getDetailProvider() == null)
            return super.onPrepareOptionsMenu(menu);

        if (loadedSection.getDetailProvider().getFilterFragment() == null)
            return super.onPrepareOptionsMenu(menu);

        MenuItem clear_filter = menu.findItem(R.id.menu_item_clear_filter);
        if (clear_filter != null) {
            clear_filter.setVisible(loadedSection.getFilter() != null && loadedSection.isFilterActive());
        }

        return true;
    }

    // Tourplan sections get a customer filter dialog built from their current filter, which is
    // cast to CustomerFilter. Every other section shows its filter form inline in the detail pane
    // through showFilter. Any existing fragment tagged "dialog" is queued for removal in the same
    // transaction that shows the new dialog.
    private void showFilterDialog() {
        // Create and show the dialog.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Ensure that there's only one dialog
        Fragment frg = getSupportFragmentManager().findFragmentByTag("dialog");
        if (frg != null) {
            trans.remove(frg);
        }

        DialogFragment next;

        if (getLoadedSection() instanceof TourplanSectionFragment) {
            next = ActivityCustomerFilterDialogFragment.newInstance(null, (CustomerFilter)((TourplanSectionFragment) getLoadedSection()).getFilter());
        } else {
            next = null;
            showFilter();
        }

        if (next != null)
            next.show(trans, "dialog");
    }

    // Called by a section when an item is picked, or with null from onClick to go back to the
    // overview. For a non-null id it shows the tabs, defaults to the first tab when none was
    // chosen and opens that tab's detail for the id. For null it shows the overview built with the
    // section's current filter. Sections without a detail provider are ignored, although
    // selectedId is still stored.
    @Override
    public void onItemSelected(UUID id) {
        selectedId = id;
        IMasterFragment master = getLoadedSection();
        if (master != null && master.getDetailProvider() != null) {
            Fragment detail = null;

            // Tab controls appear only when there is more than one tab; for example, a provider
            // with a single tab keeps detail_controls hidden and shows its detail directly.
            if (id != null) {
                if (detail_controls != null)
                    if (master.getDetailProvider().getTabs().size() > 1) {
                        detail_controls.setVisibility(View.VISIBLE);
                    } else {
                        detail_controls.setVisibility(View.GONE);
                    }

                if (detail_tabs != null) {
                    detail_tabs.setItems(master.getDetailProvider().getTabs());
                }

                // When no tab was picked yet and the provider has tabs, the first tab id is taken
                // and checked in the tablet menu; it stays selected for later items until
                // switchMaster resets it.
                if ((selectedTabId == null) && (master.getDetailProvider().getTabs() != null && master.getDetailProvider().getTabs().size() > 0)) {
                    selectedTabId = master.getDetailProvider().getTabs().get(0).id;
                    if (detail_tabs != null)
                        detail_tabs.setItemChecked(0, true);
                }

                if (_detailTabs != null) {
                    initDetailTabs(_detailTabs, master.getDetailProvider().getTabs());
                }

                detail = master.getDetailProvider().getDetailFragment(null, selectedTabId);

                if (detail.getArguments() == null)
                    detail.setArguments(new Bundle());

                // The item id travels to the detail fragment in its arguments bundle, which is
                // created first if missing, because putSerializable needs a bundle.
                detail.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", id);

            } else {
                if (detail_controls != null) {
                    detail_controls.setVisibility(View.GONE);
                }
                // The overview receives the section's filter before its fragment is taken, and the
                // section's own highlight is cleared with refreshItem(null).
                IOverview overview = master.getDetailProvider().getOverview();

                overview.setFilter(master.getFilter());
                detail = overview.getFragment();

                if (_detailTabs != null) {
                    _detailTabs.setVisibility(View.GONE);
                }

                master.refreshItem(null);
            }

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

            // The retained store fragment is added only once, on the first detail or overview
            // shown; before that, getFragmentObject returns null and setFragmentObject drops what
            // it is given.
            if (getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG) == null)
                trans.add(RetainedStoreFragment.newInstance(), RETAINED_FRAGMENT_TAG);

            trans.replace(R.id.detail_container, detail);
            trans.commitAllowingStateLoss();

            if (filter_fragment != null) {
                filter_fragment = null;
            }

            invalidateOptionsMenu();

            // Only a real item moves a phone to the detail page, without animation; showing the
            // overview keeps the user on the master page.
            if ((_pager != null) && (id != null))
                _pager.setCurrentItem(1, false);
        }
    }

    // Rebuilds the phone tab strip from the provider's tabs, showing at most three of them. When
    // there are more, a fourth tab labelled other is added, tagged "666", and the loop stops. For
    // example, five tabs give three real tabs plus other, while exactly three give three tabs and
    // no extra one.
    private void initDetailTabs(TabLayout _detailTabs, List<SfaMenuView.MenuItem> tabs) {
        _detailTabs.removeAllTabs();
        int idx = 0;
        for (SfaMenuView.MenuItem sfaMenuItem : tabs) {
            TabLayout.Tab tab = _detailTabs.newTab();
            tab.setText(sfaMenuItem.textContent);
            tab.setTag(sfaMenuItem.id);
            _detailTabs.addTab(tab);

            idx++;

            if (idx == 3 && tabs.size() > 3) {
                // Remaining tabs are reached through an extra "other" tab
                TabLayout.Tab all_tab = _detailTabs.newTab();
                all_tab.setText(R.string.other_tab);
                all_tab.setTag("666");
                _detailTabs.addTab(all_tab);
                break;
            }
        }

        _detailTabs.setTabTextColors(ContextCompat.getColor(this, R.color.unselected_tab), ContextCompat.getColor(this, R.color.white));
    }

    // The section gets the first chance to consume back. Otherwise a phone on the detail page
    // returns to the master page. In any other case the user must confirm leaving through a yes or
    // no dialog.
    @Override
    public void onBackPressed() {
        IMasterFragment f = getLoadedSection();

        if ((f instanceof IBackHandler) && ((IBackHandler)f).onBackPressed())
            return;

        if (_pager != null && _pager.getCurrentItem() == 1) {
            _pager.setCurrentItem(0, false);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.app_leave);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button reaches the base back handling, which
                            // finishes the activity; the negative button just dismisses the
                            // dialog.
                            MainActivity.super.onBackPressed();
                        }
                    });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    // Shows a tab of the selected item, or the overview when no item is selected, used by tab
    // clicks, the overview option, resetFilter and the work procedures item. Unlike onItemSelected
    // it stores the given tab id even when null and puts the provider class into the arguments. It
    // also shows the phone tab strip only for more than one tab. force_tab moves a phone to the
    // detail page with animation.
    protected void switchDetail(String subMenuItemId, boolean force_tab) {
        IMasterFragment master = getLoadedSection();
        if (master != null && master.getDetailProvider() != null) {
            Fragment detail;

            if (selectedId != null) {
                this.selectedTabId = subMenuItemId;
                if (detail_controls != null) {
                    if (master.getDetailProvider().getTabs().size() > 1) {
                        detail_controls.setVisibility(View.VISIBLE);
                    } else {
                        detail_controls.setVisibility(View.GONE);
                    }
                }

                if (detail_tabs != null) {
                    detail_tabs.setItems(master.getDetailProvider().getTabs());
                }
                detail = master.getDetailProvider().getDetailFragment(null, subMenuItemId);

                if (detail.getArguments() == null)
                    detail.setArguments(new Bundle());

                detail.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", selectedId);
                // The detail fragment also receives the detail provider's class, along with the
                // item id, under the DetailFragmentProvider argument keys.
                detail.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.detail_provider", master.getDetailProvider().getClass());
                if (_detailTabs != null) {

                    if (master.getDetailProvider().getTabs().size() > 1) {
                        _detailTabs.setVisibility(View.VISIBLE);
                    } else {
                        _detailTabs.setVisibility(View.GONE);
                    }
                }
            } else {
                if (detail_controls != null) {
                    detail_controls.setVisibility(View.GONE);
                }
                IOverview overview = master.getDetailProvider().getOverview();
                overview.setFilter(master.getFilter());

                detail = overview.getFragment();

                if (_detailTabs != null) {
                    _detailTabs.setVisibility(View.GONE);
                }

                master.refreshItem(null);
            }

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.detail_container, detail);
            trans.commitAllowingStateLoss();

            // The options menu is rebuilt only when a filter form was on screen, since replacing
            // it changes what onPrepareOptionsMenu should show.
            if (filter_fragment != null) {
                filter_fragment = null;
                invalidateOptionsMenu();
            }

            if ((_pager != null) && force_tab)
                _pager.setCurrentItem(1, true);
        }
    }

    // Restores the tablet title, listens for tenant changes while resumed and, when no sync is
    // running, refreshes the drawer and header. If the main tenant's last sync row version is 0 it
    // opens the sync section. It finally refreshes the tenant selector and the sync-required
    // label.
    @Override
    protected void onResume() {
        super.onResume();
        if (getSupportActionBar()!=null && isTablet)
            getSupportActionBar().setTitle(getLoadedSection().getTitle());

        // Tenant-change broadcasts are received only between onResume and onPause; a change made
        // while the activity is paused is not delivered to it afterwards.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("cz.solmetro.amber.tenant-changed"));

        // Picks the tenant shown in the selector: the master tenant is replaced by the first
        // tenant if any exist, but only for display, because DbAdapter's current tenant is not
        // changed here.
        ITenant tenant = DbAdapter.getInstance().getCurrent();
        if (tenant.getId().equals(MasterTenant.MASTER_TENANT_UID)){
            if (SfaApp.getTenants().size()>0)
                tenant = SfaApp.getTenants().get(0);
        }


        // While a sync runs, the drawer and header keep their old state; the finish-sync receiver
        // refreshes them once it completes.
        if (!SfaApp.getInstance().getSyncManager().isSyncRunning()) {
            refreshNavigation();
            updateNavigationHeader();

            if (SettingCore.getLastSyncRowVersion(SfaApp.getInstance().getSyncManager().getMainTenant()) == 0){
                onMenuItemSelected(Integer.toString(SyncFragment.MENU_ID));
            }
        }


        if (_hideMenuLogo != null) {
            _hideMenuLogo.SetData(SfaApp.getTenants(), tenant);
            _hideMenuLogo.refreshDrawableState();
        }


        updateSyncRequiredLabel();
    }

    // Unregisters the tenant-change receiver before the base pause, matching its registration in
    // onResume.
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    // A click bound to this method clears the selection, which through onItemSelected(null) shows
    // the overview.
    public void onClick(View view) {
        onItemSelected(null);
    }

    // Reads an object kept for the given fragment class in the retained store fragment; returns
    // null until onItemSelected has added that fragment.
    @Override
    public Object getFragmentObject(Class<? extends Fragment> owner_fragment) {
        RetainedStoreFragment frg = getRetainedFragment();
        if (frg != null) {
            return frg.getObject(owner_fragment);
        }

        return null;
    }

    // Stores an object for the given fragment class in the retained store fragment; the call does
    // nothing if the store fragment has not been added yet.
    @Override
    public void setFragmentObject(Class<? extends Fragment> owner_fragment, Object object) {
        RetainedStoreFragment frg = getRetainedFragment();
        if (frg != null)
            frg.setObject(owner_fragment, object);
    }

    // Saves the loaded section's menu id so onCreate can reopen the same section after recreation;
    // nothing is saved when no section is loaded.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        if (getLoadedSection() != null)
            outState.putString("active_page", getLoadedSection().getMenuId());

    }

    private RetainedStoreFragment getRetainedFragment() {
        return (RetainedStoreFragment) getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
    }

    // Forwards a refresh request for one object to the loaded section; a null id is passed on as
    // is.
    @Override
    public void refreshItem(UUID object_id) {
        IMasterFragment master = getLoadedSection();
        if (master != null)
            master.refreshItem(object_id);
    }

    // Shows the section's filter form in the detail pane, pre-filled with the section's current
    // filter, and hides the detail tabs. On phones it moves to the detail page with animation. It
    // does nothing for sections without a detail provider or filter fragment.
    protected void showFilter() {
        IMasterFragment master = getLoadedSection();
        if (master != null && master.getDetailProvider() != null && master.getDetailProvider().getFilterFragment() != null)
        {
            FragmentBase frg;
            frg = master.getDetailProvider().getFilterFragment();
            // The filter fragment is held in filter_fragment so resetFilter can refresh the open
            // form and later detail switches know a form was replaced.
            filter_fragment = (IFilterFragment)frg;
            filter_fragment.setFilter(master.getFilter());
            if (detail_controls != null)
                detail_controls.setVisibility(View.GONE);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.detail_container, frg);
            trans.commitAllowingStateLoss();
            if (_detailTabs != null) {
                _detailTabs.setVisibility(View.GONE);
            }
            if (_pager != null)
                _pager.setCurrentItem(1, true);
        }
    }

    // Applies a filter object to the loaded section, then rebuilds the options menu so the
    // clear-filter item reflects the new state.
    @Override
    public void filter(Object filter_object) {
        if (loadedSection != null) {
            loadedSection.filter(filter_object);
            invalidateOptionsMenu();
        }
    }

    // Resets the loaded section's filter. An open filter form is reloaded with the reset filter;
    // otherwise the selection is cleared and the overview is rebuilt through switchDetail. The
    // options menu is rebuilt in both cases.
    @Override
    public void resetFilter() {
        if (loadedSection != null) {
            loadedSection.resetFilter();

            if (filter_fragment !=null) {
                filter_fragment.setFilter(loadedSection.getFilter());
            } else
            {
                selectedId = null;
                switchDetail(null,false);
            }


            invalidateOptionsMenu();
        }
    }

    // Lets sections hide the tablet tab controls; on phones detail_controls is never looked up, so
    // this does nothing there.
    public void hideDetailControls() {
        if (detail_controls != null)
            detail_controls.setVisibility(View.GONE);
    }

    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    /**
     * Obsluha nových tenantů
     */

    private BroadcastReceiver _tenantsUpdateReceiver = new BroadcastReceiver() {
        // Reloads the tenant list, moves away from the master tenant if needed through
        // checkChurrentTenant, and then passes the updated list and current tenant to the drawer's
        // tenant selector.
        @Override
        public void onReceive(Context context, Intent intent) {
            SfaApp.updateTenants();

            checkChurrentTenant();

            if (_hideMenuLogo != null) {
                _hideMenuLogo.SetData(SfaApp.getTenants(), DbAdapter.getInstance().getCurrent());
                _hideMenuLogo.refreshDrawableState();
            }

        }
    };

    // Registered in onResume only for the tenant-changed action. On that action it refreshes the
    // selector, reconfigures the text formatters and tells the loaded section that the tenant
    // changed.
    private  BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cz.solmetro.amber.tenant-changed")){

                _hideMenuLogo.refreshDrawableState();

                IMasterFragment section = getLoadedSection();
                SfaFormatterUtils.configureTextUtilsFormatters();
                if (section!=null)
                    section.onTenantChanged();
            }else if  (intent.getAction().equals("cz.solmetro.amber.entities.SettingCore.SyncRowVersionChanged")){

                _hideMenuLogo.refreshDrawableState();

            }
        }
    };

    // After the app's data is deleted, the sync section at adapter position 7 is opened, whatever
    // section was shown before.
    private BroadcastReceiver _dataDeletedReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchMaster(mAdapter.getItem(7));
        }
    };

    // Registered for both the start and finish sync actions, but only the finish does anything.
    // Location tracking is rechecked only when every tenant synced successfully, while the header
    // and drawer are refreshed after every finished sync.
    private BroadcastReceiver _syncStateChangedReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cz.solmetro.amber.sync.SyncService.FinishSynchronization")){
                if (((SfaApp) getApplication()).getSyncManager().isAllTenantSuccess()) {
                    LocationTrackingUtils.checkAndCorrectLocationTracking(MainActivity.this);
                }
                updateNavigationHeader();
                refreshNavigation();
            }
        }
    };

    // An empty result array counts as a denial, and only the first result is checked. Both
    // location request codes share one message and the camera code has its own; any other code
    // keeps the literal "Permission denied". The message is shown in an information dialog tagged
    // "info".
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

            String message = "Permission denied";
            if(requestCode == PermissionUtils.PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION)
                message = getString(R.string.permission_location_denied);
            else if(requestCode == PermissionUtils.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
                message = getString(R.string.permission_location_denied);
            else if(requestCode == PermissionUtils.PERMISSIONS_REQUEST_CAMERA)
                message = getString(R.string.permission_camera_denied);

            InformationDialog.newInstance(message, getString(R.string.permission_error_message), null).show(getSupportFragmentManager(), "info");
        }
    }

    // Every preference change, whatever its key, re-evaluates the sync-required label.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        updateSyncRequiredLabel();
    }

    // Looks up the sync-required view on each call and hides it when present, so onResume and
    // preference changes always leave it hidden.
    private void updateSyncRequiredLabel(){
        View view = findViewById(R.id.txtSyncRequired);
        if (view != null)
            view.setVisibility(View.GONE);
    }

}
