/*
 * Adapter base whose item ids come from the entities' UUIDs rather than from the rows' positions.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.List;

/**
 * List adapter over entities; a row's id is derived from the entity id, so ids stay with the
 * entities when the list changes.
 */
public abstract class EntitiesAdapterBase<T extends SfaEntity> extends ListAdapterBase<T> {

    public EntitiesAdapterBase(Context context, List<T> entities) {
        super(context, entities);
    }

    @Override
    public long getItemId(int position) {
        T entity = getItem(position);
        // Folds the 128-bit UUID into 64 bits by XOR of its halves. A null item, or an entity
        // without an id, falls back to its position.
        return entity == null || entity.getId() == null
                ? position
                : entity.getId().getMostSignificantBits() ^ entity.getId().getLeastSignificantBits();
    }
}
