/*
 * Hosts one section screen chosen by the "id" intent extra. onCreate maps that number to a section
 * fragment, places it in master_container next to a tagged RetainedStoreFragment, and takes the
 * toolbar title from the section. Later calls go through the section held in masterFragment: back
 * presses are offered to it first, and the filter action opens a dialog or a filter activity
 * depending on its menu id. Selecting an item starts DetailActivity with the section's detail
 * provider class. Sections can store objects keyed by their fragment class in the retained
 * fragment through getFragmentObject and setFragmentObject.
 */
package cz.solmetro.sfa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.RetainedStoreFragment;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.activity.TourplanSectionFragment;
import cz.solmetro.sfa.ui.businesscase.BusinessCaseSectionFragment;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestSectionFragment;
import cz.solmetro.sfa.ui.customer.CustomerFilterDialogFragment;
import cz.solmetro.sfa.ui.customer.CustomerSectionFragment;
import cz.solmetro.sfa.ui.dashboard.DashboardSectionFragment;
import cz.solmetro.sfa.ui.inventory.InventorySectionFragment;
import cz.solmetro.sfa.ui.merchandiser.MerchandisingSectionFragment;
import cz.solmetro.sfa.ui.pos.PosReportSelectionFragment;
import cz.solmetro.sfa.ui.presentation.PresentationsSectionFragment;
import cz.solmetro.sfa.ui.products.ProductsFilterDialogFragment;
import cz.solmetro.sfa.ui.products.ProductsSectionFragment;
import cz.solmetro.sfa.ui.report.ReportSectionFragment;
import cz.solmetro.sfa.ui.settings.SfaPreferencesFragment;
import cz.solmetro.sfa.ui.store.PersonalStoreSectionFragment;
import cz.solmetro.sfa.ui.store.SkuMovementSectionFragment;
import cz.solmetro.sfa.ui.store.StoreItemsSectionFragment;
import cz.solmetro.sfa.ui.sync.SyncFragment;
import cz.solmetro.sfa.ui.triptemplate.TripTemplateSectionFragment;
import cz.solmetro.sfa.ui.vanselling.receipt.ReceiptSectionFragment;
import cz.solmetro.sfa.ui.vanselling.sale.SaleSectionFragment;

import java.util.UUID;

public class MasterActivity extends FragmentActivityBase implements IMasterContainer {

    public static final int ACTION_SETTINGS = 99;

    /**
     * Tag under which the RetainedStoreFragment is added in onCreate and looked up again by
     * getRetainedFragment.
     */
    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";

    /**
     * Set in onCreate. It stays null when the intent has no "id" or its number matches no case;
     * then no fragment is shown and no Preferences item is added.
     */
    private IMasterFragment masterFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        // The toolbar id comes from the library's resources and is installed only if the layout
        // contains it, so getSupportActionBar may still be null below.
        Toolbar toolbar = (Toolbar) findViewById(cz.solmetro.amber.R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // extract mode id
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null && intentExtras.containsKey("id")) {
            // The id arrives as a string extra and is parsed here, so a non-numeric or null value
            // makes Integer.parseInt throw NumberFormatException. The Preferences item builds its
            // extra with Integer.toString to match this.
            int id = Integer.parseInt(intentExtras.getString("id"));
            // Each case compares against a section's MENU_ID constant. The sale and receipt
            // sections come from their factories and the rest from constructors. With no default
            // branch, an unknown id leaves masterFragment null.
            switch (id) {
                case CustomerSectionFragment.MENU_ID:
                    masterFragment = new CustomerSectionFragment();
                    break;
                case ProductsSectionFragment.MENU_ID:
                    masterFragment = new ProductsSectionFragment();
                    break;
                case TourplanSectionFragment.MENU_ID:
                    masterFragment = new TourplanSectionFragment();
                    break;
                case PosReportSelectionFragment.MENU_ID:
                    masterFragment = new PosReportSelectionFragment();
                    break;
                case BusinessRequestSectionFragment.MENU_ID:
                    masterFragment = new BusinessRequestSectionFragment();
                    break;
                case PresentationsSectionFragment.MENU_ID:
                    masterFragment = new PresentationsSectionFragment();
                    break;
                case SyncFragment.MENU_ID:
                    masterFragment = new SyncFragment();
                    break;
                case PersonalStoreSectionFragment.MENU_ID:
                    masterFragment = new PersonalStoreSectionFragment();
                    break;
                case SfaPreferencesFragment.MENU_ID:
                    masterFragment = new SfaPreferencesFragment();
                    break;
                case ReportSectionFragment.MENU_ID:
                    masterFragment = new ReportSectionFragment();
                    break;
                case MerchandisingSectionFragment.MENU_ID:
                    masterFragment = new MerchandisingSectionFragment();
                    break;
                case SkuMovementSectionFragment.MENU_ID:
                    masterFragment = new SkuMovementSectionFragment();
                    break;
                case InventorySectionFragment.MENU_ID:
                    masterFragment = new InventorySectionFragment();
                    break;
                case SaleSectionFragment.MENU_ID:
                    masterFragment = SaleSectionFragment.newInstance();
                    break;
                case ReceiptSectionFragment.MENU_ID:
                    masterFragment = ReceiptSectionFragment.newInstance();
                    break;
                case StoreItemsSectionFragment.MENU_ID:
                    masterFragment = new StoreItemsSectionFragment();
                    break;
                case TripTemplateSectionFragment.MENU_ID:
                    masterFragment = new TripTemplateSectionFragment();
                    break;
                case BusinessCaseSectionFragment.MENU_ID:
                    masterFragment = new BusinessCaseSectionFragment();
                    break;
                case DashboardSectionFragment.MENU_ID:
                    masterFragment = new DashboardSectionFragment();
                    break;
            }
        }

        if (masterFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // The store is added only when nothing is registered under the tag yet, so an existing
            // one keeps its stored objects and no duplicate is created.
            if (fm.findFragmentByTag(RETAINED_FRAGMENT_TAG) == null) {
                RetainedStoreFragment retainedStoreFragment = RetainedStoreFragment.newInstance();
                ft.add(retainedStoreFragment, RETAINED_FRAGMENT_TAG);
            }

            // replace swaps out whatever sits in master_container and shares one commit with the
            // store add. The cast requires every section to be a Fragment.
            ft.replace(R.id.master_container, (Fragment) masterFragment);
            ft.commit();
        }

        if (getSupportActionBar() != null && masterFragment != null) {
            getSupportActionBar().setTitle(masterFragment.getTitle());
        }
    }

    @Override
    public void onBackPressed() {
        // A section that implements IBackHandler gets the first chance at the press. If it returns
        // true the press is consumed; otherwise default back handling runs.
        if (this.getLoadedSection() != null && this.getLoadedSection() instanceof IBackHandler) {
            if (((IBackHandler) this.getLoadedSection()).onBackPressed())
                return;
        }

        super.onBackPressed();
    }

    @Override
    public void filter(Object filterData) {

    }

    @Override
    public void resetFilter() {

    }

    @Override
    public void refreshItem(UUID id) {

    }

    @Override
    public void onItemSelected(UUID id) {
        if (id == null)
            return;

        Bundle detailArguments = new Bundle();
        detailArguments.putSerializable("id", id);
        // Only the detail provider's class is passed, as a Serializable, so DetailActivity gets a
        // type rather than the instance. This line needs a loaded section because it dereferences
        // masterFragment.
        detailArguments.putSerializable("detail", masterFragment.getDetailProvider().getClass());

        Intent detailIntent = new Intent(this, DetailActivity.class);
        detailIntent.putExtras(detailArguments);
        startActivity(detailIntent);
    }

    @Override
    public IMasterFragment getLoadedSection() {
        return masterFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // display Preferences button if other than preferences are loaded
        if (masterFragment != null && !(masterFragment instanceof SfaPreferencesFragment))
            menu.add(Menu.NONE, 100, 99, R.string.preferences).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // Returning true lets the menu show even when the Preferences item was skipped, as it is
        // for the preferences section itself.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_filter) {
            showFilterDialog();
            return true;
        }
        else if (item.getItemId() == 100) {
            // Item 100 is the Preferences entry added in onCreateOptionsMenu. It starts a new
            // MasterActivity whose "id" extra is the preferences MENU_ID as a string, which
            // onCreate parses back into the matching case.
            Bundle loadArguments = new Bundle();
            loadArguments.putString("id", Integer.toString(SfaPreferencesFragment.MENU_ID));

            Intent settingsIntent = new Intent(this, MasterActivity.class);
            settingsIntent.putExtras(loadArguments);
            startActivity(settingsIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes any earlier fragment tagged "dialog" in the same transaction that shows the new one.
     * Customers and products get dialog fragments seeded with the section's current filter, while
     * the other listed sections start their own filter activity and leave newFragment null. Any
     * other section gets no filter UI. A loaded section is required, since getLoadedSection() is
     * dereferenced.
     */
    private void showFilterDialog() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment newFragment = null;
        // getMenuId returns a string, parsed so it can be compared with the int MENU_ID cases; a
        // customers section, for example, yields CustomerSectionFragment.MENU_ID and takes the
        // first case.
        int masterId = Integer.parseInt(getLoadedSection().getMenuId());
        switch (masterId) {
            case CustomerSectionFragment.MENU_ID: // customers
                CustomerSectionFragment customerSectionFragment = (CustomerSectionFragment) getLoadedSection();
                newFragment = CustomerFilterDialogFragment.newInstance(customerSectionFragment.getFilter());
                break;
            case ProductsSectionFragment.MENU_ID: // products
                ProductsSectionFragment productSectionFragment = (ProductsSectionFragment) getLoadedSection();
                // The products dialog also receives the section itself, while the customer dialog
                // gets only the filter.
                newFragment = ProductsFilterDialogFragment.newInstance(productSectionFragment, productSectionFragment.getFilter());
                break;
            case BusinessRequestSectionFragment.MENU_ID:
                ((BusinessRequestSectionFragment) getLoadedSection()).startFilterActivity();
                break;
            case PersonalStoreSectionFragment.MENU_ID:
                ((PersonalStoreSectionFragment)getLoadedSection()).startFilterActivity();
                break;
            case MerchandisingSectionFragment.MENU_ID:
                ((MerchandisingSectionFragment)getLoadedSection()).startFilterActivity();
                break;
            case SkuMovementSectionFragment.MENU_ID:
                ((SkuMovementSectionFragment)getLoadedSection()).startFilterActivity();
                break;
            case InventorySectionFragment.MENU_ID:
                ((InventorySectionFragment)getLoadedSection()).startFilterActivity();
                break;
            case StoreItemsSectionFragment.MENU_ID: // store items
                ((StoreItemsSectionFragment)getLoadedSection()).startFilterActivity();
                break;
        }

        // DialogFragment.show(ft, tag) adds the dialog under "dialog" and commits ft, which also
        // applies the removal of the previous dialog.
        if (newFragment != null)
            newFragment.show(ft, "dialog");
    }

    /**
     * Returns the object stored for the given fragment class, or null when no fragment carries the
     * retained tag, as when onCreate loaded no section.
     */
    @Override
    public Object getFragmentObject(Class<? extends Fragment> className) {
        if (getRetainedFragment() == null)
            return null;

        return getRetainedFragment().getObject(className);
    }

    /**
     * Unlike the getter, this does not check for the store, so the retained fragment must already
     * be present under its tag.
     */
    @Override
    public void setFragmentObject(Class<? extends Fragment> className, Object value) {
        getRetainedFragment().setObject(className, value);
    }

    private RetainedStoreFragment getRetainedFragment() {
        return (RetainedStoreFragment) getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
    }
}
