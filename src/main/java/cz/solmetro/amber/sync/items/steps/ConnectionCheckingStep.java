/*
 * Stops the synchronization early by throwing NotOnlineException when NetUtils reports the device
 * offline, and otherwise does nothing. Steps that follow can therefore assume a connection existed
 * at check time.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.sync.exceptions.NotOnlineException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.NetUtils;

public class ConnectionCheckingStep extends SyncStep {
    public ConnectionCheckingStep(final SyncBlock parent) {
        super(parent);
    }

    @Override
    public String getName(final Context context) {
        return context.getString(R.string.sync_check_internet_connection);
    }

    @Override
    public void execute() throws Exception {
        if (!NetUtils.isOnline(getContext())) {
            throw new NotOnlineException();
        }
    }
}
