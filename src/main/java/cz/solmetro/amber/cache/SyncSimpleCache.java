/*
 * Wraps another SimpleCache so that get calls, including the source call inside them, run one at a
 * time under this wrapper's lock.
 */
package cz.solmetro.amber.cache;

import java.util.concurrent.Callable;

public final class SyncSimpleCache<T> implements SimpleCache<T>{
    private final SimpleCache<T> origin;
    
    public SyncSimpleCache(SimpleCache<T> origin){
        this.origin = origin;
    }
    
    @Override
    public synchronized T get(Callable<T> source) throws Exception {
        return origin.get(source);
    }
}
