/*
 * Builds a sales overview by handing SectionOverviewControl a context, the bag, a fixed id, a
 * registration callback and a SQL builder. The callback registers a local broadcast receiver that
 * calls announce on the target whenever onFilterChanged sends the filter-changed broadcast;
 * onPause unregisters that receiver. The SQL uses the sale list's select clauses with no customer,
 * combined with the filter from the parent provider.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.data.SaleListItem;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.sql.SQLException;
import java.util.UUID;

public class SaleOverviewFragment extends FragmentBase {

    private BroadcastReceiver receiver;

    @Override
    protected Control control() throws Exception {
        return new SectionOverviewControl(this::requireContext, this::bag, UUID.fromString("3e3dfd35-658a-4b6f-abec-bbf013e82379"), target -> {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A failing announce is only logged, so the receiver never throws back into
                    // the broadcast delivery.
                    try {
                        target.announce();
                    } catch (Exception e) {
                        LogMessage.logException(e);
                    }
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(SALE_SECTION_FILTER_CHANGED));
        }, this::getSqlSelect);
    }

    @NonNull
    private String getSqlSelect() throws SQLException {
        return new SqlSelectGenerator()
                .getSelect(
                        new ClauseCollection(new SaleListItem.ItemClauseProvider().getSelectClauses(null)),
                        new ClauseCollection(getParent(ISaleCustomFilterProvider.class, true).getSaleCustomFilter().getFilter())
                );
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public void onFilterChanged() {
        // The broadcast stays inside the app, and the receiver registered in control() turns it
        // into an announce.
        Intent intent = new Intent(SALE_SECTION_FILTER_CHANGED);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private static final String SALE_SECTION_FILTER_CHANGED = "cz.solmetro.sfa.ui.vanselling.sale.SaleOverviewFragment.SaleSectionFilterChanged";
}
