/*
 * Caches the first value produced by a getter in a one-slot list and returns that same value on
 * every later call, never calling any later getter.
 */
package cz.solmetro.amber.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MemSimpleCache<T> implements SimpleCache<T>{
    private final List<T> cache;
    
    public MemSimpleCache(){
        this(new ArrayList<T>());
    }
    
    private MemSimpleCache(List<T> cache){
        this.cache = cache;
    }
    
    @Override
    public T get(Callable<T> getter) throws Exception {
        if(cache.size() == 0){
            cache.add(getter.call());
        }
        
        return cache.get(0);
    }
}
