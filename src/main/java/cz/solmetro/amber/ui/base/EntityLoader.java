/*
 * Loader that fetches one entity by its class and id through that class's DAO, on a background
 * thread.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.UUID;

/**
 * Loads one entity by id and loads it again whenever an entity of its class is saved.
 */
public class EntityLoader<T extends SfaEntity> extends ResultLoaderBase<T> {

    private final Class<T> clazz;
    private final UUID id;

    public EntityLoader(Context context, Class<T> clazz, UUID id) {
        super(context);
        this.clazz = clazz;
        this.id = id;
        // The whole class is observed, so a save of any entity of that class reloads this one, not
        // only a save with this id.
        setObservedClasses(clazz);
    }

    /**
     * A missing entity gives a successful result holding null.
     */
    @Override
    protected T loadInBackgroundSafe() {
        return getDao(clazz).load(id);
    }
}
