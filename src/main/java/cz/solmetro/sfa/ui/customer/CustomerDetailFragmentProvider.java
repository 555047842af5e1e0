/*
 * Builds the ordered tab list for a customer's detail and maps each tab's string id to a new
 * fragment that shows that tab. The list is rebuilt in the constructor and again on every
 * setCustomer. Whether a tab is included depends on build-specific boolean resources, app
 * settings, the current user's permissions scoped to the customer's area ids, and a dashboard
 * count query. The order in which tabs are added is the order in which they are displayed, which
 * differs from the numeric order of their ids. getDetailFragment turns a tab id into a new
 * fragment and hands any id it does not know to the base provider.
 */
package cz.solmetro.sfa.ui.customer;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.sql.CountQuery;
import cz.solmetro.amber.dao.sql.SingleOutcome;
import cz.solmetro.amber.dashboard.ui.DashboardLocationIdByCode;
import cz.solmetro.amber.dashboard.ui.DashboardsQuery;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.SfaMenuView.MenuItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.StoreLevelType;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.businesscase.CustomerBusinessCaseListFragment;
import cz.solmetro.sfa.ui.customercomplaint.CustomerComplaintsFragment;
import cz.solmetro.sfa.ui.order.OrderListActivity;
import cz.solmetro.sfa.ui.vanselling.sale.CustomerSaleListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerDetailFragmentProvider extends DetailFragmentProvider {
    /**
     * The field is public and is replaced by a new list on each rebuild, so a list obtained
     * earlier from getTabs keeps its old contents.
     */
    public List<SfaMenuView.MenuItem> ITEMS = new ArrayList<>();
    /**
     * Stays null until setCustomer is called; while it is null, every permission check gets null
     * area ids.
     */
    private Customer _customer;

    public CustomerDetailFragmentProvider() {
        // The first build has no customer; the dialog rebuilds the list after it has resolved one.
        initTabs();
    }

    public void setCustomer(Customer customer) {
        _customer = customer;
        initTabs();
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public IOverview getOverview() {
        // Each call returns a new overview fragment.
        return new CustomerOverviewFragment();
    }

    private void initTabs() {
        // Starting a new list keeps repeated rebuilds from adding the same tabs twice.
        ITEMS = new ArrayList<>();

        // These build-specific flags remove tabs further down: one of them removes "31", two of
        // them remove "27", and any of the five removes "24".
        boolean isRumakoCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_rumako_custom);
        boolean isAlnamuraCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_alnamura_custom);
        boolean isKoliCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_koli_custom);
        boolean isFiskarsCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_fiskars_custom);
        boolean isBaliarneCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_baliarne_custom);

        // Without a customer, the area ids are null, and every hasPermission call below receives
        // null as its third argument.
        List<UUID> customerAreaIds = _customer != null
                ? _customer.getAreaIds()
                : null;

        try {
            // Counts the dashboards at the location resolved from the code "A_CustomerDetail" and
            // loads that count as a single Integer.
            int cnt = new SingleOutcome<>(
                    new CountQuery(
                            new DashboardsQuery(
                                    new DashboardLocationIdByCode(
                                            () -> "A_CustomerDetail"
                                    )
                            )
                    ),
                    Integer.class
            ).load();

            // The dashboard tab, when it exists, comes first; if the query fails, the exception is
            // logged, the tab is left out and the rest of the list is still built.
            if (cnt > 0)
                ITEMS.add(new MenuItem("33", -1, SfaApp.getResString(R.string.customer_detail_dashboard)));
        } catch (Exception ex) {
            LogMessage.logException(ex);
        }

        // The basic detail tab "1" is always added, so in the dialog index 0 is either "33" or
        // "1".
        ITEMS.add(new MenuItem("1", -1, SfaApp.getResString(R.string.customers_detail_menu_shortcut_header)));
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_VIEW, null, customerAreaIds))
            ITEMS.add(new MenuItem("9", R.drawable.ic_businessperson, SfaApp.getResString(R.string.customers_detail_menu_shortcut_activities)));
        if (Setting.isMapsEnabled())
            ITEMS.add(new MenuItem("12", -1, SfaApp.getResString(R.string.customers_detail_menu_shortcut_map)));
        ITEMS.add(new MenuItem("2", R.drawable.ic_id_card, SfaApp.getResString(R.string.customers_detail_menu_shortcut_contacts)));
        ITEMS.add(new MenuItem("14", R.drawable.ic_office_building, SfaApp.getResString(R.string.customers_detail_menu_shortcut_billing)));
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.BUSINESS_CASE_VIEW, null, customerAreaIds))
            ITEMS.add(new MenuItem("34", R.drawable.ic_handshake, SfaApp.getResString(R.string.business_cases)));
        ITEMS.add(new MenuItem("16", R.drawable.ic_signboard_open, SfaApp.getResString(R.string.customers_detail_menu_shortcut_open_hours)));
        // Goals appear when the user holds either of the two permissions.
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.BUSINESS_TARGET_VIEW, null, customerAreaIds) || User.getCurrent().hasPermission(CatalogContainer.Permission.BUSINESS_REQUEST_VIEW_LIST, null, customerAreaIds))
            ITEMS.add(new MenuItem("20", R.drawable.ic_target, SfaApp.getResString(R.string.customers_detail_menu_shortcut_goals)));
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.SKU_CATALOGUE_VIEW, null, customerAreaIds))
            ITEMS.add(new MenuItem("3", R.drawable.ic_box_closed, SfaApp.getResString(R.string.customers_detail_menu_shortcut_listing)));
        ITEMS.add(new MenuItem("5", R.drawable.ic_folders2, SfaApp.getResString(R.string.customers_detail_menu_shortcut_documents)));

        // Invoices
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.INVOICE_VIEW, null, customerAreaIds))
            ITEMS.add(new MenuItem("6", R.drawable.ic_invoice_euro, SfaApp.getResString(R.string.customers_detail_menu_shortcut_invoices)));

        ITEMS.add(new MenuItem("7", R.drawable.ic_message, SfaApp.getResString(R.string.customers_detail_menu_shortcut_note)));

        // Orders
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_MANAGE, null, customerAreaIds) ||
                User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE, null, customerAreaIds)) {
            ITEMS.add(new MenuItem("10", R.drawable.ic_purchase_order, SfaApp.getResString(R.string.customers_detail_menu_shortcut_orders)));
        }

        // Questionnaires
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.QUESTIONNAIRE_VIEW, null, customerAreaIds)) {
            ITEMS.add(new MenuItem("18", R.drawable.ic_speech_balloon_question, SfaApp.getResString(R.string.customers_detail_menu_shortcut_questionnaires)));
        }

        // Secondary placement
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.SECONDARY_PLACEMENT_VIEW, null, customerAreaIds)) {
            ITEMS.add(new MenuItem("29", R.drawable.ic_cabinet_warning, SfaApp.getResString(R.string.customers_detail_menu_shortcut_secondary_placement)));
        }

        // Promo action
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.PROMO_ACTION_VIEW, null, customerAreaIds)) {
            ITEMS.add(new MenuItem("30", R.drawable.ic_symbol_percent, SfaApp.getResString(R.string.customers_detail_menu_shortcut_promo_action)));
        }

        // A store level of POS or ALL adds both POS tabs, "11" and "21".
        if (Setting.getStoreLevel().equals(StoreLevelType.POS) || Setting.getStoreLevel().equals(StoreLevelType.ALL)) {
            ITEMS.add(new MenuItem("11", R.drawable.ic_balloons, SfaApp.getResString(R.string.customers_detail_menu_shortcut_pos)));
            ITEMS.add(new MenuItem("21", R.drawable.ic_cubes, SfaApp.getResString(R.string.customers_detail_menu_shortcut_pos_in_stock)));
        }

        // These tabs need both the store-view permission and a store level of STORE or ALL; for
        // example, at level STORE, with that permission and neither of the two flags set, the
        // added tabs are "22", "27" and "23".
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.CUSTOMER_STORE_VIEW, null, customerAreaIds) &&
                (Setting.getStoreLevel().equals(StoreLevelType.STORE) || Setting.getStoreLevel().equals(StoreLevelType.ALL))) {
            ITEMS.add(new MenuItem("22", R.drawable.ic_platform_truck_box, SfaApp.getResString(R.string.customers_detail_menu_shortcut_sku_movement)));
            if (!isKoliCustom && !isFiskarsCustom)
                ITEMS.add(new MenuItem("27", R.drawable.ic_platform_truck_empty, SfaApp.getResString(R.string.customers_detail_menu_shortcut_sku_movement_next_time)));
            ITEMS.add(new MenuItem("23", R.drawable.ic_cubes, SfaApp.getResString(R.string.customers_detail_menu_shortcut_store_material)));
        }

        // Compensation
        if (!isAlnamuraCustom && !isRumakoCustom && !isKoliCustom && !isFiskarsCustom && !isBaliarneCustom)
            ITEMS.add(new MenuItem("24", R.drawable.ic_money_coins, SfaApp.getResString(R.string.compensation)));

        if (Setting.getCustomerAssignedDistributorsEnabled())
            ITEMS.add(new MenuItem("32", R.drawable.ic_delivery_truck, SfaApp.getResString(R.string.distributors)));

        // Complaints
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.CUSTOMER_COMPLAINT_VIEW, null, customerAreaIds)) {
            ITEMS.add(new MenuItem("26", R.drawable.ic_crack, SfaApp.getResString(R.string.customers_detail_menu_shortcut_complaints)));
        }

        // Vanselling Sales
        if(User.getCurrent().hasPermission(CatalogContainer.Permission.SALE_VIEW, null, customerAreaIds)) {
            // Sales tabs need both the SALE_VIEW permission and van selling enabled in the app
            // config.
            if(((SfaApp)SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled()) {
                ITEMS.add(new MenuItem("28", R.drawable.ic_hand_money, SfaApp.getResString(R.string.customers_detail_menu_shortcut_sales)));
            }
        }

        if (!isBaliarneCustom)
            ITEMS.add(new MenuItem("31", R.drawable.ic_tags, SfaApp.getResString(R.string.entity_tags)));

        // Merchandising plans
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.MERCHANDISING_VIEW, null, customerAreaIds)) {
            ITEMS.add(new MenuItem("25", R.drawable.ic_users, SfaApp.getResString(R.string.customers_detail_menu_shortcut_merchandisers)));
        }

        // Selling plan
        if (Setting.getCustomerSalesPlan())
            ITEMS.add(new MenuItem("8", R.drawable.ic_target, SfaApp.getResString(R.string.customers_detail_menu_shortcut_targets)));
    }



    @Override
    public FragmentBase getFilterFragment() {
        // Each call returns a new filter fragment.
        return new CustomerFilterFragment();
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        // Returns null, so the provider offers no action items.
        return null;
    }

    @Override
    public Fragment getDetailFragment(Fragment targetFragment, String itemId) {
        // itemId must not be null, since equals is called on it; each call returns a new fragment
        // instance.
        if (itemId.equals("1")) {
            return new CustomerDetailFragment();
        } else if (itemId.equals("2")) {
            return new CustomerContactFragment();
        } else if (itemId.equals("3")) {
            return new CustomerListingFragment();
        } else if (itemId.equals("5")) {
            return new CustomerPhotosFragment();
        } else if (itemId.equals("6")) {
            return new CustomerReceiptFragment();
        } else if (itemId.equals("7")) {
            return new CustomerNoteFragment();
        } else if (itemId.equals("8")) {
            return new CustomerSalesSkuFragment();
        } else if (itemId.equals("9")) {
            return new CustomerActivityListFragment();
        } else if (itemId.equals("10")) {
            return OrderListActivity.CustomerOrderListFragment.newInstance();
        } else if (itemId.equals("11")) {
            return CustomerPosIssueListFragment.newInstance();
        } else if (itemId.equals("12")) {
            return new CustomerMapFragment();
        } else if (itemId.equals("14")) {
            return new CustomerInvoicingFragment();
        } else if (itemId.equals("16")) {
            return new CustomerOpenHoursFragment();
        } else if (itemId.equals("18")) {
            return new CustomerQuestionnaireFragment();
        } else if (itemId.equals("20")) {
            return new CustomerTargetRequestFragment();
        } else if (itemId.equals("21")) {
            return CustomerCustomerPosListFragment.newInstance();
        } else if (itemId.equals("22")) {
            // Tabs "22" and "27" share CustomerSkuMovementsFragment, which is built with false for
            // "22" and true for "27".
            return CustomerSkuMovementsFragment.newInstance(false);
        } else if (itemId.equals("23")) {
            return CustomerStoreFragment.newInstance();
        } else if (itemId.equals("24")) {
            return CustomerCompensationFragment.newInstance();
        } else if (itemId.equals("25")) {
            return CustomerMerchandisersFragment.newInstance();
        } else if (itemId.equals("26")) {
            // Of all the tabs, only complaints receives the target fragment.
            return CustomerComplaintsFragment.newInstance(targetFragment);
        } else if (itemId.equals("27")) {
            return CustomerSkuMovementsFragment.newInstance(true);
        } else if (itemId.equals("28")) {
            return CustomerSaleListFragment.newInstance();
        } else if (itemId.equals("29")) {
            return CustomerSecondaryPlacementFragment.newInstance();
        } else if (itemId.equals("30")) {
            return CustomerPromoActionFragment.newInstance();
        } else if(itemId.equals("31")){
            return CustomerEntityTagFragment.newInstance();
        } else if (itemId.equals("32")) {
            return CustomerAssignedDistributorFragment.newInstance();
        } else if (itemId.equals("33")) {
            return new CustomerDashboardFragment();
        } else if (itemId.equals("34")) {
            return new CustomerBusinessCaseListFragment();
        }
        // Ids not listed here, such as "4" or "13", are resolved by the base provider.
        return super.getDetailFragment(targetFragment, itemId);
    }
}
