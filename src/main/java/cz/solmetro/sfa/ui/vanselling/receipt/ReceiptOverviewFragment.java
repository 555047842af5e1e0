/*
 * Builds a SectionOverviewControl for receipts. Its query is the ReceiptListItem select clauses
 * with the parent's custom receipt filter, turned into SQL by SqlSelectGenerator. Refreshes travel
 * over a local broadcast: onFilterChanged sends the ReceiptSectionFilterChanged action, and the
 * receiver set up in the control's callback calls target.announce(). The receiver field links that
 * registration to the unregistration in onPause.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.data.ReceiptListItem;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class ReceiptOverviewFragment extends FragmentBase {
    private BroadcastReceiver receiver;

    @Override
    protected Control control() throws Exception {
        return new SectionOverviewControl(
                this::requireContext,
                this::bag,
                UUID.fromString("0b63ec38-b201-436b-9406-77878cee6648"),
                (target) -> {
                    // Re-announce the section whenever the receipt filter changes
                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Exceptions from announce are logged, not thrown out of onReceive.
                            try {
                                target.announce();
                            } catch (Exception e) {
                                LogMessage.logException(e);
                            }
                        }
                    };

                    // Each run of this callback creates and registers a new receiver and
                    // overwrites the field, so onPause unregisters only the latest one.
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("cz.solmetro.sfa.ui.vanselling.receipt.ReceiptOverviewFragment.ReceiptSectionFilterChanged"));
                },
                () -> {
                    IClause[] selectClauses =
                            new ReceiptListItem.ItemClauseProvider()
                                    .getSelectClauses();

                    // The parent's filter is fetched on every call, so the generated SQL always
                    // reflects the current filter.
                    return new SqlSelectGenerator()
                            .getSelect(
                                    new ClauseCollection(selectClauses),
                                    new ClauseCollection(getParent(IReceiptCustomFilterProvider.class, true).getReceiptCustomFilter().getFilter()));
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops refreshes while paused. Broadcasts sent in that time are not queued for this
        // receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public void onFilterChanged() {
        Intent intent = new Intent("cz.solmetro.sfa.ui.vanselling.receipt.ReceiptOverviewFragment.ReceiptSectionFilterChanged");
        // Reaches every receiver in this process registered for the action, and delivery is posted
        // to the main thread instead of running inside this call.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

}
