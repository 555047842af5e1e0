/*
 * Picks the initial main-screen item. It counts dashboards for the A_SFA_MAIN key, then returns
 * the dashboard section's menu id as text when any exist, otherwise the tour plan section's menu
 * id.
 */
package cz.solmetro.sfa.ui.main;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.sql.CountQuery;
import cz.solmetro.amber.dao.sql.SingleOutcome;
import cz.solmetro.amber.dashboard.ui.DashboardsQuery;
import cz.solmetro.sfa.ui.activity.TourplanSectionFragment;
import cz.solmetro.sfa.ui.dashboard.DashboardSectionFragment;

public final class MainActivityInitialItem
        implements Text {
    @Override
    public String asString() throws Exception {
        int dashboards = (Integer) new SingleOutcome(
                new CountQuery(new DashboardsQuery(() -> "A_SFA_MAIN")), Integer.class).load();
        return String.valueOf(dashboards != 0 ? DashboardSectionFragment.MENU_ID : TourplanSectionFragment.MENU_ID);
    }
}
