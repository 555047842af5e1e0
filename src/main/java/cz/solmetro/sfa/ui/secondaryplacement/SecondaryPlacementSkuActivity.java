/*
 * Lets the user pick active sale SKUs from the customer's valid catalogue and add them to a
 * secondary placement instance, either by tapping rows or by scanning barcodes. The instance is
 * loaded from the intent extra. Every filter passes through setupFilter, which limits results to
 * today's active catalogue items for that customer. Chosen SKU ids live in selectedCSs, which
 * survives recreation through the saved state and survives filter changes, and it is re-applied to
 * the list's checked rows after each reload. Apply saves one active SecondaryPlacementInstanceSku
 * per chosen id and closes with RESULT_OK.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.collections.CollectionUtils;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.ActivityStartWithPermissionCheck;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.SkuListItem;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuCatalogueFilter;
import cz.solmetro.sfa.filters.SkuCatalogueItemFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.scan.BarcodesScannerIntent;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.products.IProductFilterListener;
import cz.solmetro.sfa.ui.products.ProductsFilterDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SecondaryPlacementSkuActivity extends FragmentActivityBase implements ICustomerProvider, IProductFilterListener {

    public static final String SELECTED_SECONDARY_PLACEMENT_ID_ARGUMENT = "id";
    /**
     * Request code shared by the scan launcher and onActivityResult, used to recognise the
     * scanner's result.
     */
    private static final int EXTRA_SCAN_CODE = 4;

    private static final String SAVED_SELECTED = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementSkuActivity.Selected";

    private SecondaryPlacementSkuListAdapter adapter;
    private DefaultCheckedProcedure<Void> scanActivity;

    private ListView list;
    private Button apply;

    private SkuFilter _filterData;
    /**
     * Loaded in onCreate from the id extra; setupFilter dereferences it, so the activity needs
     * that extra in order to start.
     */
    private SecondaryPlacementInstance secondaryPlacement;
    /**
     * Ids of the SKUs chosen so far, in the order they were picked; it may hold ids that the
     * current filter hides from the list.
     */
    private List<UUID> selectedCSs;
    /**
     * True while a user filter is applied; it drives the visibility of the clear-filter menu item.
     */
    private boolean _filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scanning first checks the camera permission, then starts the barcode scanner for a
        // result with EXTRA_SCAN_CODE.
        scanActivity = new DefaultCheckedProcedure<Void>(
                new ActivityStartWithPermissionCheck(new FragmentOrActivity(() -> this),
                        new BarcodesScannerIntent(this, new SkuScanResult()),
                        EXTRA_SCAN_CODE,
                        Manifest.permission.CAMERA,
                        PermissionUtils.PERMISSIONS_REQUEST_CAMERA),
                () -> this, new ResourceText(() -> this, R.string.scan));

        setContentView(R.layout.secondary_placement_sku_view);

        Toolbar toolbar = (Toolbar) findViewById(cz.solmetro.amber.R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        list = (ListView) findViewById(R.id.list);
        apply = (Button) findViewById(R.id.apply);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(SELECTED_SECONDARY_PLACEMENT_ID_ARGUMENT)) {
            secondaryPlacement = SfaApp.getInstance().getDao(SecondaryPlacementInstance.class).load((UUID) bundle.getSerializable(SELECTED_SECONDARY_PLACEMENT_ID_ARGUMENT));
        }

        // The filter is built after the instance is loaded, because setupFilter reads the
        // instance's customer uid.
        _filterData = setupFilter(new SkuFilter());

        selectedCSs = new ArrayList<UUID>();
        if (savedInstanceState != null) {
            // Restores the ids that onSaveInstanceState stored as strings.
            for (String uuidString : savedInstanceState.getStringArray(SAVED_SELECTED)) {
                selectedCSs.add(UUID.fromString(uuidString));
            }
        }

        adapter = new SecondaryPlacementSkuListAdapter(() -> this);
        list.setOnItemClickListener(onItemClick);

        apply.setOnClickListener(view -> {
            // Ids hidden by the current filter are saved too, because the loop walks selectedCSs
            // rather than the checked rows.
            for (UUID skuId : selectedCSs) {
                SecondaryPlacementInstanceSku secondaryPlacementInstanceSku = new SecondaryPlacementInstanceSku();
                secondaryPlacementInstanceSku.updateProperties(secondaryPlacement.getId(), skuId, EntityState.Active);
                SfaApp.getInstance().getDao(SecondaryPlacementInstanceSku.class).save(secondaryPlacementInstanceSku);
            }

            setResult(RESULT_OK);
            finish();
        });


        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        updateControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.secondary_placement_sku_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call from filterList or
        // removeFilteringFromList, so the clear item tracks _filter.
        menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter);
        menu.findItem(R.id.menu_item_scan).setVisible(PhoneUtils.isPhone(this));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_bar_filter) {
            showFilterDialog();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_scan) {
            scanActivity.execute(null);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray(SAVED_SELECTED, CollectionUtils.convert(selectedCSs, UUID::toString).toArray(new String[0]));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXTRA_SCAN_CODE && resultCode == RESULT_OK) {
            // A successful scan returns the matched SKU ids as strings under this extra key.
            ArrayList<String> ids = data.getStringArrayListExtra("cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds");
            if (ids.size() > 0) {
                for (String id : ids) {
                    // Scanned ids that are already in the selection are not added again.
                    UUID uuid = UUID.fromString(id);
                    if (!selectedCSs.contains(uuid)) {
                        selectedCSs.add(uuid);
                    }
                }
                // The toast counts every scanned id, including ids that were already selected.
                ScreenUtils.showToast(this, getResources().getQuantityString(R.plurals.number_of_items_were_added, ids.size(), ids.size()));
                updateControls();
            }
        }
    }

    private void showFilterDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Any dialog already shown under the same tag is removed in the same transaction, so only
        // one filter dialog exists; the current filter is handed in as its starting values.
        ProductsFilterDialogFragment dialogFragment = ProductsFilterDialogFragment.newInstance(null, _filterData);
        dialogFragment.show(ft, "dialog");
        dialogFragment.SetStateAndTypeFixed();
    }

    @Override
    public void removeFilteringFromList() {
        _filterData = setupFilter(new SkuFilter());
        _filter = false;
        updateControls();
        invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is attached only while the activity is resumed, and onPause detaches it.
        list.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        list.setAdapter(null);
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, so the caller gets the same result code whether or not
        // Apply saved anything.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggles the tapped SKU in selectedCSs; the list's multiple-choice mode toggles the
            // row's checked look by itself.
            SkuListItem selected = (SkuListItem) adapter.getItem(position);
            if (selectedCSs.contains(selected.getId())) {
                selectedCSs.remove(selected.getId());
            } else {
                selectedCSs.add(selected.getId());
            }
        }
    };

    private void updateControls() {
        updateList(_filterData);
    }

    private void updateList(SkuFilter filterData) {
        // Reloads the adapter synchronously, query included, before the posted block re-checks the
        // rows.
        adapter.setSecondaryPlacement(secondaryPlacement, filterData);
        // restore the checked state once the list has laid out the new items
        list.post(() -> {
            list.clearChoices();
            // Each selected id is compared against every row position, so the work grows with the
            // number of selected ids times the row count; ids not among the current rows are
            // simply left unchecked.
            for (UUID id : selectedCSs) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (((SkuListItem) adapter.getItem(i)).getId().equals(id)) {
                        list.setItemChecked(i, true);
                    }
                }
            }
        });
    }

    @Override
    public Customer getCustomer() {
        // Null when no instance id came in the intent.
        if (secondaryPlacement != null) {
            return secondaryPlacement.getCustomer();
        }
        return null;
    }

    @Override
    public void filterList(SkuFilter prodFilter) {
        // The user's filter is passed through setupFilter, so its state, type and catalogue
        // constraints are always overwritten with the fixed ones.
        _filterData = setupFilter(prodFilter);
        updateControls();
        _filter = true;
        invalidateOptionsMenu();
    }

    /**
     * Mutates and returns the given filter: SKUs must be active, of the sale type, and present as
     * an active catalogue item valid today in an active catalogue valid today for the placement's
     * customer.
     */
    private SkuFilter setupFilter(SkuFilter prodFilter) {
        SkuCatalogueFilter skuCatalogueFilter = new SkuCatalogueFilter();
        skuCatalogueFilter.customerIdInScope = secondaryPlacement.getCustomerUid();
        skuCatalogueFilter.state = EntityState.Active;
        skuCatalogueFilter.validForDate = SfaDate.getToday();

        SkuCatalogueItemFilter skuCatalogueItemFilter = new SkuCatalogueItemFilter();
        skuCatalogueItemFilter.skuCatalogueFilter = skuCatalogueFilter;
        skuCatalogueItemFilter.state = EntityState.Active;
        skuCatalogueItemFilter.validForDate = SfaDate.getToday();

        prodFilter.state = EntityState.Active;
        prodFilter.typeUid = SkuType.SaleTypeUid;
        prodFilter.skuCatalogueItemFilter = skuCatalogueItemFilter;
        return prodFilter;
    }
}
