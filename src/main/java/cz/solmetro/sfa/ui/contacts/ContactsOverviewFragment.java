/*
 * Shows the contacts overview through a SectionOverviewControl whose SQL statement is built from
 * the parent section's current contact filter. When the control invokes its setup callback, a
 * local broadcast receiver is registered. onFilterChanged sends that broadcast, and the receiver
 * calls announce on the control. The receiver is unregistered in onPause.
 */
package cz.solmetro.sfa.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.queryclauses.OrmLiteSelectBuilder;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.sql.SQLException;
import java.util.UUID;

/**
 * Fragment zobrazujici Overview kontaktu
 */
public class ContactsOverviewFragment extends FragmentBase {
    @Override
    protected Control control() throws Exception {
        // The last lambda builds the SQL text anew on each call, so it reflects the filter current
        // at that moment.
        return new SectionOverviewControl(this::requireContext, this::bag, UUID.fromString("1970462b-3b21-4715-a9e2-93ce122340c7"), (control) -> {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Exceptions from announce are logged and not rethrown out of broadcast
                        // delivery.
                        control.announce();
                    } catch (Exception e) {
                        LogMessage.logException(e);
                    }
                }
            };

            // This action string must match the one sent in onFilterChanged exactly.
            LocalBroadcastManager
                    .getInstance(getContext())
                    .registerReceiver(receiver, new IntentFilter("cz.solmetro.sfa.ui.contacts.ContactsOverviewFragment.ContactsSectionFilterChanged"));
        }, () -> hardcodedStatement());
    }

    private String hardcodedStatement() throws SQLException {
        OrmLiteSelectBuilder<?> builder = new OrmLiteSelectBuilder<>(getDao(CustomerContact.class).getDbDao());
        // Needs a parent implementing ICustomerContactFilterProvider, such as
        // ContactSectionFragment; it selects CustomerContact rows matching that filter and returns
        // the prepared statement as a string.
        return builder.getSelect(getParent(ICustomerContactFilterProvider.class, false).getCustomerContactFilter().getFilter())
                .prepareStatementString();
    }

    private BroadcastReceiver receiver;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration made in the control's setup callback.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * LocalBroadcastManager.sendBroadcast is asynchronous, so announce runs later on the main
     * thread, not inside this call.
     */
    public void onFilterChanged() {
        Intent intent = new Intent("cz.solmetro.sfa.ui.contacts.ContactsOverviewFragment.ContactsSectionFilterChanged");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
