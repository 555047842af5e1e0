/*
 * Builds the detail fragment for whichever report is currently selected in the report list. The
 * constructor defaults the selection to the monthly orders overview and puts one entry in the tab
 * list. setSelectedItemId changes the selection, and getDetailFragment then compares that id with
 * the Report ids. The SKU and customer reports each serve both reservations and movements: the
 * same fragment class is created with a different kind packed into its arguments bundle. There is
 * no filter fragment, and the actions list is null.
 */
package cz.solmetro.sfa.ui.report;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.data.ReservationReportItem;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReportDetailFragmentProvider extends DetailFragmentProvider {

    /**
     * Id that getDetailFragment compares against each Report id. equals is called on it, so it
     * must not be null when a detail fragment is requested.
     */
    private UUID _selectedItemId;

    public ReportDetailFragmentProvider() {
        _selectedItemId = Report.MonthlyOrdersOverview.getId();
        ensureMenuItems();
    }

    @Override
    public IOverview getOverview() {
        return new ReportDetailFragment();
    }

    @Override
    public Fragment getDetailFragment(Fragment fragment, String detailId) {
        if (_selectedItemId.equals(Report.MonthlyOrdersOverview.getId())) {
            return new MonthlyOrdersOverviewFragment();
        } else if (_selectedItemId.equals(Report.RESERVATION_BY_SKU.getId())) {
            ReservationsBySkuArgs args = new ReservationsBySkuArgs(ReservationReportItem.ClauseProvider.SkuMovementKind.RESERVATION);
            ReservationsBySkuFragment result = new ReservationsBySkuFragment();
            result.setArguments(args.asBundle());

            return result;
        } else if (_selectedItemId.equals(Report.RESERVATION_BY_CUSTOMER.getId())) {
            ReservationsByCustomerArgs args = new ReservationsByCustomerArgs(ReservationReportItem.ClauseProvider.SkuMovementKind.RESERVATION);
            ReservationsByCustomerFragment result = new ReservationsByCustomerFragment();
            result.setArguments(args.asBundle());

            return result;
        } else if (_selectedItemId.equals(Report.MOVEMENTS_BY_SKU.getId())) {
            ReservationsBySkuArgs args = new ReservationsBySkuArgs(ReservationReportItem.ClauseProvider.SkuMovementKind.MOVEMENT);
            ReservationsBySkuFragment result = new ReservationsBySkuFragment();
            result.setArguments(args.asBundle());

            return result;
        } else if (_selectedItemId.equals(Report.MOVEMENTS_BY_CUSTOMER.getId())) {
            ReservationsByCustomerArgs args = new ReservationsByCustomerArgs(ReservationReportItem.ClauseProvider.SkuMovementKind.MOVEMENT);
            ReservationsByCustomerFragment result = new ReservationsByCustomerFragment();
            result.setArguments(args.asBundle());

            return result;
        } else {
            throw new IllegalArgumentException("Unknown report");
        }

    }

    /**
     * Returns null because reports have no filter panel.
     */
    @Override
    public FragmentBase getFilterFragment() {
        return null;
    }

    public void setSelectedItemId(UUID selectedItemId) {
        _selectedItemId = selectedItemId;
    }

    /**
     * Java runs field initializers before the constructor body, so this list already exists when
     * the constructor calls ensureMenuItems. getTabs returns this same list, so callers share it
     * and can change it.
     */
    public List<SfaMenuView.MenuItem> ITEMS = new ArrayList<SfaMenuView.MenuItem>();

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    /**
     * Each call appends one more entry, so calling it again leaves duplicate tabs.
     */
    protected void ensureMenuItems() {
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, "R"));
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        return null;
    }

}
