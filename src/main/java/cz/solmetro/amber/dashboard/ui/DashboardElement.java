/*
 * Two-step contract for dashboard parts: load() fetches data, and view() builds the View under a
 * parent.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface DashboardElement
{
    void load() throws Exception;
    View view(Context context, ViewGroup parent) throws Exception;

}
