/*
 * Downloads rows of one entity type from a named server method, page by page, and merges them into
 * the local database for one tenant. Each row is matched to a local record through a column map
 * (the id by default) and is then updated or created. Mismatched ids and duplicate local matches
 * are marked for deletion, as are rows flagged RS false. A page's entities are saved together only
 * after all its rows were handled, and any error is logged with page or row details and rethrown,
 * ending the step. In test mode rows come from a separate info call and are only waited on, never
 * stored.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.sync.SyncColumnMap;
import cz.solmetro.amber.sync.exceptions.JsonHandlingException;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.LogUtils;
import cz.solmetro.amber.utils.ReflectionUtils;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.ToStringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityDownloadStep<T extends SfaEntity> extends TenantBaseStep {
    private final Class<T> _entityClass;
    private final String _label;

    private final String _serviceMethod;
    private final SyncColumnMap _columnMap;
    /**
     * When true, server rows with no local match are skipped, so only records already on the
     * device get updated.
     */
    private final boolean _ignoreNewRecords;
    /**
     * Holds the total and processed row counts across pages; onProgress uses it to rewrite
     * progress text.
     */
    private final SegmentCounter _rowsCounter;
    /**
     * Local row count of this entity type, taken on the first lookup and then kept for the rest of
     * the step; null means it has not been counted yet.
     */
    private Long _rowsInDatabase;

    public EntityDownloadStep(final SyncBlock parent, final Class<T> cls, final String serviceMethod, final String name, final ITenant tenant) {
        this(parent, cls, serviceMethod, name, null, tenant);
    }

    public EntityDownloadStep(final SyncBlock parent, final Class<T> cls, final String serviceMethod, final String name, final boolean ignoreNewRecord, final ITenant tenant) {
        this(parent, cls, serviceMethod, name, null, ignoreNewRecord, tenant);
    }

    public EntityDownloadStep(final SyncBlock parent, final Class<T> cls, final String serviceMethod, final String name, final SyncColumnMap columnMap, final ITenant tenant) {
        this(parent, cls, serviceMethod, name, columnMap, false, tenant);
    }

    public EntityDownloadStep(final SyncBlock parent, final Class<T> cls, final String serviceMethod, final String name, final SyncColumnMap columnMap, final boolean ignoreNewRecords, final ITenant tenant) {
        super(parent, tenant);
        _entityClass = cls;
        _label = name;
        _serviceMethod = serviceMethod;
        _columnMap = columnMap;
        _ignoreNewRecords = ignoreNewRecords;
        _rowsCounter = new SegmentCounter();
    }

    @Override
    public String getName(final Context context) {
        return _label;
    }

    @Override
    public void onProgress(final Message message) {
        // Every progress message reaching this step is rewritten by the segment counter using the
        // row figures gathered so far.
        final String modifiedMessage = _rowsCounter.modifyMessage(message.getMessage());
        super.onProgress(new Message(message.getType(), modifiedMessage));
    }

    @Override
    protected void executeForTenant() throws Exception {
        int page = 1;
        // downloadObjectInternal returns the next page number, or 0 to stop. For example, page 1
        // with HasNextPage true returns 2, and page 2 with HasNextPage false returns 0, ending the
        // loop.
        while (page > 0) {
            try {
                page = downloadObjectInternal(page);
            } catch (final Exception e) {
                final String msg = composePageError(page, e);
                LogMessage.logError("Synchronization", getSyncManager().getTenantSession(getTenant()).getSessionId(), msg);
                // The error is logged with tenant, class, service method and failing page, then
                // rethrown so the caller sees the original exception.
                throw e;
            }
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("Tenant", getTenant())
                .add("EntityClass", _entityClass)
                .toString();
    }

    private int downloadObjectInternal(final int page) throws Exception {
        // When getIncludeLastRowVersion is false, 0 is sent in place of the tenant's last synced
        // row version.
        final long lastSyncRowVersion = getSyncManager().getIncludeLastRowVersion() ? SettingCore.getLastSyncRowVersion(getTenant()) : 0;
        final JSONObject object;
        if (getSyncManager().isInTestMode()) {
            object = getServerService().getTableDataInfo(getSyncManager().getSessionId(getTenant()), getTenant(), _serviceMethod, page, lastSyncRowVersion, this);

        } else {
            object = getServerService().getTableData(getSyncManager().getSessionId(getTenant()), getTenant(), _serviceMethod, page, lastSyncRowVersion, this);
        }

        final JSONArray rows = object.getJSONArray("Rows");
        if (rows != null && rows.length() != 0) {

            onProgress(getContext().getString(R.string.sync_decodingdata));
            // The total is reset from every page's TotalRowsCount, so the counter follows the
            // server's latest figure.
            _rowsCounter.setTotal(object.getInt("TotalRowsCount"));

            if (getSyncManager().isInTestMode()) {
                if (getSyncManager().getTestDelay() > 0) {
                    // Test mode only simulates work with a per-row delay: a test delay of 5 with
                    // 200 rows sleeps 1000 ms.
                    final long delay = getSyncManager().getTestDelay() * rows.length();
                    Thread.sleep(delay);
                }

            } else {
                // The page's entities are gathered here and saved in one call after the loop, so a
                // failing row leaves the whole page unsaved.
                final SyncDownloadCollection<T> collection = new SyncDownloadCollection<>();
                for (int i = 0; i < rows.length(); i++) {
                    final JSONObject jsonObject = rows.getJSONObject(i);

                    try {
                        T entity = loadFromDatabase(jsonObject);

                        final boolean newRecord = entity == null;

                        // If entity does not exist on local device (is new) and
                        // _ignoreNewRecords = true, then will be skipped.
                        if (newRecord && _ignoreNewRecords) {
                            continue;
                        }

                        // An unparsable id is treated as missing
                        UUID id = null;
                        if (jsonObject.has("Id")) {
                            try {
                                id = UUID.fromString(jsonObject.getString("Id"));
                            } catch (final IllegalArgumentException e) {
                            }
                        }
                        if (newRecord) {
                            entity = ReflectionUtils.newInstance(_entityClass);

                            if (id != null) {
                                entity.setId(id);
                            }
                        }

                        // A local record matched through other columns but carrying a different id
                        // is marked deleted and saved, and a fresh entity with the server id takes
                        // its place. For example, a record found with id A while the server sends
                        // id B is deleted, and a new B is filled from the JSON.
                        if (id != null && !id.equals(entity.getId())) {
                            entity.setDeleteRequested(true);
                            entity.save();

                            entity = ReflectionUtils.newInstance(_entityClass);
                            entity.setId(id);
                        }

                        try {
                            entity.updateFromJson(jsonObject);
                        } catch (final Exception e) {
                            // Parse failures are wrapped together with the entity class name and
                            // the row's Id for the record error log.
                            throw new JsonHandlingException(_entityClass.getSimpleName() + " " + jsonObject.getString("Id"), e);
                        }

                        entity.updatedFromJson(newRecord);
                        collection.add(entity);
                        // This is set after adding because the collection holds the same object,
                        // so the flag is still saved; a row whose RS is false is stored as a
                        // delete request.
                        entity.setDeleteRequested(!detectRS(jsonObject));

                    } catch (final Exception e) {
                        final String msg = composeRecordError(i, jsonObject, e);
                        LogMessage.logError("Synchronization", SfaPreferences.getCurrentSyncId(), msg);
                        // The row's index, JSON and stack trace are logged under the current sync
                        // id before the error goes on to the page handler, which logs it again and
                        // rethrows.
                        throw e;
                    }
                }

                collection.save(getDao(), getTenant());
            }

            // Counted only after the page was processed or simulated, so test-mode pages count
            // too.
            _rowsCounter.addProcessed(rows.length());
            final boolean hasNextPage = object.getBoolean("HasNextPage");
            return hasNextPage ? page + 1 : 0;
        }

        // An empty Rows array ends paging regardless of what HasNextPage would say.
        return 0;
    }

    private T loadFromDatabase(final JSONObject jso) throws JSONException {
        if (_rowsInDatabase == null) {
            final ISfaDao<T> dao = getDao(_entityClass);
            _rowsInDatabase = dao.getCountOf((IDaoFilter) null, getTenant());
        }
        // With no local rows of this type, every server row is treated as new and no query is
        // made. Because the count is not refreshed, this also holds for later pages of the same
        // step.
        if (_rowsInDatabase == 0) {
            return null;
        }

        SyncColumnMap columnMap = _columnMap;
        if (columnMap == null) {
            columnMap = SyncColumnMap.getMapForId();
        }

        // One clause per column-map entry, each built from the row's JSON values, selects the
        // local records that correspond to this row.
        final IClause[] clauses = new IClause[columnMap.size()];
        for (int i = 0; i < columnMap.size(); i++) {
            clauses[i] = columnMap.get(i).getClause(jso);
        }

        final EntityCollection<T> collection = new EntityCollection<>(getTenant(), getDao(), clauses);
        // When several local records match, all of them are marked deleted and null is returned,
        // so the row is then created as a new record. For example, two local copies of one key are
        // both deleted and replaced by a single entity from the server.
        if (collection.size() > 1) {
            LogMessage.logWarning("Synchronization", "Duplicate records deleted: " + collection);
            for (final T entity : collection) {
                entity.setDeleteRequested(true);
                entity.save();
            }
            return null;

        } else {
            return collection.singleOrNull();
        }
    }

    private boolean detectRS(final JSONObject json) throws JSONException {
        // A row without RS counts as present; only an explicit false marks it for deletion.
        return json.has("RS") ? json.getBoolean("RS") : true;
    }

    private String composePageError(final int page, final Exception exception) {
        // Builds a newline-separated report so that each field lands on its own line in the log.
        final StringBuilderEx sb = new StringBuilderEx("EntityDownloadStep: error during download data");
        sb.setSeparator("\n");
        sb.append("Tenant: " + getTenant().getLogInfo());
        sb.append("EntityClass: " + _entityClass.getName());
        sb.append("ServiceMethod: " + _serviceMethod);
        sb.append("Page: " + page);

        if (exception != null) {
            sb.append("Exception: " + LogUtils.getStackTrace(exception));
        }
        return sb.toString();
    }

    private String composeRecordError(final int row, final JSONObject json, final Exception exception) {
        final StringBuilderEx sb = new StringBuilderEx("EntityDownloadStep: error during download data");
        sb.setSeparator("\n");
        sb.append("Record number: " + row);

        if (json != null) {
            sb.append("JSON: " + json);
        }

        if (exception != null) {
            sb.append("Exception: " + LogUtils.getStackTrace(exception));
        }
        return sb.toString();
    }

    private ISfaDao<T> getDao() {
        return getDao(_entityClass);
    }

    public static class SyncDownloadCollection<T extends SfaEntity> {
        private final List<T> _entities;

        public SyncDownloadCollection() {
            _entities = new ArrayList<>();
        }

        /**
         * Removing first keeps one entry per entity under equals: a later row equal to an earlier
         * one replaces it and moves to the end of the list.
         */
        public void add(final T entity) {
            _entities.remove(entity);
            _entities.add(entity);
        }

        public void save(final ISfaDao<T> dao, final ITenant tenant) {
            // loadedFromJson is called on the DAO only after the whole list has been saved.
            dao.save(_entities, tenant);
            dao.loadedFromJson(_entities);
        }
    }
}
