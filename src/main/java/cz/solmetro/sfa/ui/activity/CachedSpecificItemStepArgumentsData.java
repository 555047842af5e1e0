/*
 * Wraps another SpecificItemStepArgumentsData and serves both of its answers through caches. Each
 * getter hands its cache a Callable that calls the wrapped method, so the cache decides when the
 * origin is queried. The one-argument constructor uses a synchronized in-memory cache for each
 * answer, and the other constructor lets callers supply their own caches.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.cache.MemSimpleCache;
import cz.solmetro.amber.cache.SimpleCache;
import cz.solmetro.amber.cache.SyncSimpleCache;

import java.util.concurrent.Callable;

public final class CachedSpecificItemStepArgumentsData<T> implements SpecificItemStepArgumentsData<T> {
    private final SpecificItemStepArgumentsData<T> origin;
    private final SimpleCache<Boolean> isStepForSpecificItem;
    private final SimpleCache<T> specificItem;

    public CachedSpecificItemStepArgumentsData(SpecificItemStepArgumentsData<T> origin) {
        this(origin, new SyncSimpleCache<>(new MemSimpleCache<>()), new SyncSimpleCache<>(new MemSimpleCache<>()));
    }

    /**
     * The caches are supplied by the caller, so sharing them between wrappers also shares the
     * cached answers.
     */
    public CachedSpecificItemStepArgumentsData(SpecificItemStepArgumentsData<T> origin, SimpleCache<Boolean> isStepForSpecificItem, SimpleCache<T> specificItem) {
        this.origin = origin;
        this.isStepForSpecificItem = isStepForSpecificItem;
        this.specificItem = specificItem;
    }

    @Override
    public boolean isStepForSpecificItem() throws Exception {
        return isStepForSpecificItem.get(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reached through the cache, never called directly by the getter.
                return origin.isStepForSpecificItem();
            }
        });
    }

    @Override
    public T specificItem() throws Exception {
        return specificItem.get(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return origin.specificItem();
            }
        });
    }
}
