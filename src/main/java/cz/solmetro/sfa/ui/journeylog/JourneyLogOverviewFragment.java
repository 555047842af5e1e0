/*
 * Shows a section overview for journey logs, driven by the filter of the section the activity has
 * loaded. The SectionOverviewControl gets a setup callback that registers a local broadcast
 * receiver; when it receives a broadcast, it calls announce on the given target. onFilterChanged
 * sends that same action, so a filter change leads to announce being called. The query supplier
 * builds an SQL statement string from the activity's current section filter. onPause unregisters
 * the receiver, and setFilter ignores its argument because the filter is read from the activity
 * instead.
 */
package cz.solmetro.sfa.ui.journeylog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.queryclauses.OrmLiteSelectBuilder;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.entities.JourneyLog;
import cz.solmetro.sfa.filters.JourneyLogFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class JourneyLogOverviewFragment extends FragmentBase implements IOverview {
    private BroadcastReceiver receiver;


    @Override
    protected Control control() throws Exception {
        // The third argument is the setup callback that ties broadcasts to target.announce, and
        // the last is a supplier that builds the SQL string from the current filter each time it
        // is called.
        return new SectionOverviewControl(this::requireContext, this::bag, UUID.fromString("62a3cd71-1eb1-4a21-bc1d-d002f80336f0"), (target) -> {

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Exceptions are logged and not rethrown, so a failing announce does not
                        // escape onReceive.
                        target.announce();
                    } catch (Exception e) {
                        LogMessage.logException(e);
                    }
                }
            };
            // This action string must match the one sent in onFilterChanged exactly, or no
            // broadcast reaches the receiver.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("cz.solmetro.sfa.ui.logbook.LogBookOverviewFragment.LogBookSectionFilterChanged"));
        },
        () -> new OrmLiteSelectBuilder<>(getDao(JourneyLog.class).getDbDao())
                    .getSelect(((JourneyLogFilter) ((IMasterContainer) getActivity()).getLoadedSection().getFilter()).getFilter())
                    .prepareStatementString()
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in the setup callback, which stops broadcasts from reaching
        // this fragment after it pauses.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void setFilter(Object filter) {

    }

    public void onFilterChanged() {
        // Sent through LocalBroadcastManager, so it goes only to receivers registered in this app
        // for this exact action.
        Intent intent = new Intent("cz.solmetro.sfa.ui.logbook.LogBookOverviewFragment.LogBookSectionFilterChanged");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

}
