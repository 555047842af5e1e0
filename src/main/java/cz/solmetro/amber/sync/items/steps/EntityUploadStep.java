/*
 * Collects the local entities of one uploadable type that need sending and appends them to a list
 * supplied by the caller; the upload itself is left to whatever later consumes that list. Entities
 * are chosen by a filter, which defaults to local_changes equal to true. An optional modificator
 * may then change the found list in place before it is logged and appended. In test mode the
 * shared list is left untouched.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

import java.util.List;

public class EntityUploadStep<T extends UploadableEntity> extends TenantBaseStep {
    /**
     * Owned by the caller and only appended to here; it is typed to UploadableEntity so entities
     * of different classes can share one list.
     */
    private final List<UploadableEntity> entities;
    private Class<T> _entityClass;
    private String _entityName;
    private UploadListModificator<T> _listModicator;
    private FilterClause[] _uploadFilter;

    public EntityUploadStep(final SyncBlock parent, final List<UploadableEntity> entities, final Class<T> cls, final String entityName, final ITenant tenant) {
        this(parent, entities, cls, entityName, tenant, null, null);
    }

    public EntityUploadStep(final SyncBlock parent, final List<UploadableEntity> entities, final Class<T> cls, final String entityName, final ITenant tenant, final FilterClause[] filter) {
        this(parent, entities, cls, entityName, tenant, null, filter);
    }

    public EntityUploadStep(final SyncBlock parent, final List<UploadableEntity> entities, final Class<T> cls, final String entityName, final ITenant tenant, final UploadListModificator<T> listModificator) {
        this(parent, entities, cls, entityName, tenant, listModificator, null);
    }

    public EntityUploadStep(final SyncBlock parent, final List<UploadableEntity> entities, final Class<T> cls, final String entityName, final ITenant tenant, final UploadListModificator<T> listModificator, final FilterClause[] filter) {
        super(parent, tenant);
        this.entities = entities;
        this._entityClass = cls;
        this._entityName = entityName;
        _listModicator = listModificator;
        // A null filter is replaced by the default one, so the step always has a filter.
        _uploadFilter = filter != null ? filter : getDefaultUploadFilter();
    }

    @Override
    public String getName(final Context context) {
        return _entityName;
    }

    @Override
    protected void executeForTenant() throws Exception {
        if (getSyncManager().isInTestMode()) {
            return;
        }

        // This local list shadows the field, which is why the append below names this.entities.
        final List<T> entities = getDao(_entityClass).getByFilter(_uploadFilter, getTenant());

        // Modification runs before the count is logged, so the logged number matches the list
        // actually appended.
        modifyList(entities);

        logAdvancedInfo(String.format("Upload - %d changed objects of %s found", entities.size(), _entityClass.getName()));

        this.entities.addAll(entities);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("Tenant", getTenant())
                .add("EntityClass", _entityClass)
                .toString();
    }

    private FilterClause[] getDefaultUploadFilter() {
        return new FilterClause[]{
                new EqualFilter("local_changes", true)
        };
    }

    private void modifyList(final List<T> entities) {
        if (_listModicator != null)
            _listModicator.modifyList(entities);
    }

    /**
     * Implementations receive the mutable result list and may add, remove or reorder entries
     * before they are queued.
     */
    public interface UploadListModificator<T> {
        void modifyList(List<T> entities);
    }
}
