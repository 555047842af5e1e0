/*
 * Uploads logs for its tenant: stored log messages in batches of up to 150, one step per batch,
 * and, for the main tenant only, stack-trace files, one step each. Both registrations go through
 * prepareSafe, so a failure to count messages or list files only adds an error note. isInsuring
 * returns true, so the block runs even for a tenant whose session failed.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.filters.LogMessageFilter;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.io.StacktraceRepository;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.UploadLogFileStep;
import cz.solmetro.amber.sync.items.steps.UploadLogMessageStep;

public class UploadLogBlock extends TenantBaseBlock {

    public static final int MAX_LOGS_PER_ONE_TRANSFER = 150;

    public UploadLogBlock(SyncGroup syncGroup, ITenant tenant) {
        super(syncGroup, tenant);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.transfering_logs);
    }

    @Override
    public void prepareForTenant() {
        prepareSafe(this::registerUploadLogMessageSteps, getContext().getString(R.string.error_loading_logs));
        if (getTenant().equals(getSyncManager().getMainTenant())) {
            prepareSafe(this::registerUploadLogFileSteps, getContext().getString(R.string.error_loading_logs));
        }
    }

    private void registerUploadLogMessageSteps() {
        // The batch count is the message count divided by 150, rounded up. For example, 301
        // messages give 3 steps, and zero messages give none.
        long total = (long) Math.ceil(getDao(LogMessage.class).getCountOf(new LogMessageFilter(), getTenant()) / (double) MAX_LOGS_PER_ONE_TRANSFER);
        long i = 0;
        while (i < total) {
            // The pre-increment passes batch numbers 1 to total, so each step gets its position,
            // such as 2 of 3.
            registerStep(new UploadLogMessageStep(this, getTenant(), MAX_LOGS_PER_ONE_TRANSFER, ++i, total), 2);
        }

    }

    private void registerUploadLogFileSteps() {
        try {
            for (Article a : new StacktraceRepository(this::getContext).articles()) {
                registerStep(new UploadLogFileStep(this, a), 1);
            }
        } catch (Exception ex) {
            // Wrapped as unchecked because a Runnable cannot throw checked exceptions; prepareSafe
            // then catches it.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean isInsuring() {
        return true;
    }
}
