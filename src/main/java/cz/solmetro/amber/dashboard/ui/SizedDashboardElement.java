package cz.solmetro.amber.dashboard.ui;

/**
 * This is an element that reports how much of the dashboard space it takes.
 */
public interface SizedDashboardElement extends DashboardElement {

    /**
     * This number specifies how much screen can occupy element in dashboard.
     */
    int weight() throws Exception;

}
