/*
 * Fixed set of reports, each pairing a constant UUID with a string resource id for its title,
 * exposed by getId and getTitleResId. MonthlyOrdersOverviewFragment assigns MonthlyOrdersOverview
 * to its _report field.
 */
package cz.solmetro.sfa.ui.report;

import cz.solmetro.sfa.R;

import java.util.UUID;

public enum Report {
    MonthlyOrdersOverview(UUID.fromString("9E251CD5-A757-4D54-853C-35A6B17F5C19"), R.string.monthly_orders_overview),
    RESERVATION_BY_SKU(UUID.fromString("AEDE913E-657D-471D-AE15-E4C5F2101305"), R.string.reservation_report_by_sku),
    RESERVATION_BY_CUSTOMER(UUID.fromString("4CAD41D0-BF35-4FEF-B2A6-A93BB2827F1B"), R.string.reservation_report_by_customer),
    MOVEMENTS_BY_SKU(UUID.fromString("181F9B4D-DB13-41A9-9C2E-32F968A71482"), R.string.movements_report_by_sku),
    MOVEMENTS_BY_CUSTOMER(UUID.fromString("70FD6333-5125-4E88-BD33-5A9B39FB4373"), R.string.movements_report_by_customer);


    /**
     * Set only by the enum constructor and read through the getters.
     */
    private UUID _id;
    private int _titleResId;

    Report(UUID id, int titleResId) {
        _id = id;
        _titleResId = titleResId;
    }

    public int getTitleResId() {
        return _titleResId;
    }

    public UUID getId() {
        return _id;
    }
}
