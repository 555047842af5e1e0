/*
 * Fetches, page by page, the ids of one entity type that the server allows for a tenant, along
 * with the subset whose full content is allowed. Both lists are then handed to the DAO to reset
 * the local row-allowed and full-content flags. The lists are rebuilt on each run, and the DAO is
 * called once, after all pages are read, and not at all in test mode. No per-row error handling is
 * done, so a malformed row ends the step with its exception.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntityRowIsAllowedStep<T extends SfaEntity> extends TenantBaseStep {
    private Class<T> _entityClass;
    private String _label;
    private String _serviceMethod;
    private List<UUID> _ids;
    private List<UUID> _fullContentAllowedIds;
    private final SegmentCounter _rowsCounter;

    public EntityRowIsAllowedStep(final SyncBlock parent, final Class<T> cls, final String serviceMethod, final String name, final ITenant tenant) {
        super(parent, tenant);

        _entityClass = cls;
        _label = name;
        _serviceMethod = serviceMethod;
        _rowsCounter = new SegmentCounter();
    }

    @Override
    public String getName(final Context context) {
        return _label;
    }

    @Override
    public void onProgress(final Message message) {
        final String modifiedMessage = _rowsCounter.modifyMessage(message.getMessage());
        super.onProgress(new Message(message.getType(), modifiedMessage));
    }

    @Override
    public void executeForTenant() throws Exception {
        // Fresh lists on each run keep ids from an earlier execution out of the reset.
        _ids = new ArrayList<>();
        _fullContentAllowedIds = new ArrayList<>();

        int page = 1;
        while (page > 0) {
            // Same paging rule as the entity download: the next page number, or 0 when the server
            // reports no further page or sends no rows.
            page = downloadSyncRangeInternal(page);
        }

        onProgress(getContext().getString(R.string.sync_savingdata));

        if (!getSyncManager().isInTestMode()) {
            final ISfaDao<T> dao = getDao();
            dao.resetRowIsAllowed(_ids, getTenant());
            dao.resetFullContentAllowed(_fullContentAllowedIds, getTenant());
        }
    }

    private int downloadSyncRangeInternal(final int page) throws Exception {
        // The tenant's last synced row version is always sent here; there is no switch that sends
        // 0 instead.
        final long lastSyncRowVersion = SettingCore.getLastSyncRowVersion(getTenant());

        final JSONObject object = getServerService().getSyncRangeContent(getSyncManager().getSessionId(getTenant()), getTenant(), _serviceMethod, page, lastSyncRowVersion, this);
        final JSONArray rows = object.getJSONArray("Rows");
        if (rows != null && rows.length() != 0) {
            onProgress(getContext().getString(R.string.sync_decodingdata));
            _rowsCounter.setTotal(object.getInt("TotalRowsCount"));

            for (int i = 0; i < rows.length(); i++) {
                // UUID.fromString throws on a malformed id, and getBoolean below throws on a
                // missing FullContentAllowed. Either one aborts the whole step.
                final UUID id = UUID.fromString(rows.getJSONObject(i).getString("Id"));
                _ids.add(id);

                if (rows.getJSONObject(i).getBoolean("FullContentAllowed")) {
                    // Every id added here is also in _ids, so the full-content list is always a
                    // subset of it.
                    _fullContentAllowedIds.add(id);
                }
            }

            _rowsCounter.addProcessed(rows.length());
            return object.getBoolean("HasNextPage") ? page + 1 : 0;
        }

        return 0;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("Tenant", getTenant())
                .add("EntityClass", _entityClass)
                .toString();
    }

    private ISfaDao<T> getDao() {
        return getDao(_entityClass);
    }
}
