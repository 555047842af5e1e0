package cz.solmetro.amber.dashboard.ui;

import android.content.Context;

/**
 * {@link DashboardElement} that has height
 */
public interface DashboardVisualization extends DashboardElement {
    /**
     * Get prefered height for visualization
     * @param context Android {@link Context}
     * @return prefered height of visualization
     * @throws Exception whatever goes wrong
     */
    int height(Context context) throws Exception;
}
