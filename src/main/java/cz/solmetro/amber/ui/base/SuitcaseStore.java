/*
 * Holds serialisable values keyed by the name of a class, and runs registered procedures when a
 * key is put or announced. FragmentBase restores the map from a Bundle in onCreate, writes it back
 * with save in onSaveInstanceState, and drops the observers in onDestroyView. Every operation on a
 * key locks on the interned class name, so the check and the put for one key happen together.
 * Unlike in BagModel, observers run directly on the calling thread inside the lock, and their
 * exceptions reach the caller.
 */
package cz.solmetro.amber.ui.base;

import android.os.Bundle;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Suitcase of a fragment: values are keyed by the key class name and written to the saved
 * instance state, so they come back after recreation. Observers are not saved.
 */
final class SuitcaseStore implements Suitcase {

    /**
     * Only Serializable values, so each can go into the Bundle. ConcurrentHashMap takes no null,
     * so a null value or default throws NullPointerException.
     */
    private final Map<String, Serializable> content = new ConcurrentHashMap<>();
    private final Map<String, List<Procedure<Void>>> targets = new ConcurrentHashMap<>();

    void restore(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Serializable value = bundle.getSerializable(key);
            // Null entries are skipped, because the map cannot hold them.
            if (value != null) {
                content.put(key, value);
            }
        }
    }

    Bundle save() {
        Bundle bundle = new Bundle();
        // Each value is stored under its class-name key, the same key restore reads back.
        for (Map.Entry<String, Serializable> entry : content.entrySet()) {
            bundle.putSerializable(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    void clearTargets() {
        targets.clear();
    }

    @Override
    public <VALUE> VALUE value(Class<VALUE> key, Value<Serializable> def) throws Exception {
        String k = key.getName();
        synchronized (k.intern()) {
            if (!content.containsKey(k)) {
                content.put(k, def.value());
            }
        }
        // The value is cast to the key class itself, so the key class is also the value's type;
        // with the key String.class, for example, the stored value must be a String.
        return Objects.requireNonNull(key.cast(content.get(k)));
    }

    @Override
    public <VALUE> void put(Class<VALUE> key, Serializable value) throws Exception {
        String k = key.getName();
        synchronized (k.intern()) {
            content.put(k, value);
            announceInternal(k);
        }
    }

    @Override
    public <VALUE> void putIfNotExists(Class<VALUE> key, Value<Serializable> value) throws Exception {
        String k = key.getName();
        synchronized (k.intern()) {
            if (!content.containsKey(k)) {
                content.put(k, value.value());
            }
            // Observers run even when nothing new was stored, so every call announces the key.
            announceInternal(k);
        }
    }

    @Override
    public <VALUE> void observe(Class<VALUE> key, Procedure<Void> procedure, boolean notifyIfExists) throws Exception {
        String k = key.getName();
        synchronized (k.intern()) {
            if (!targets.containsKey(k)) {
                targets.put(k, new CopyOnWriteArrayList<>());
            }
            Objects.requireNonNull(targets.get(k)).add(procedure);
            if (notifyIfExists && content.containsKey(k)) {
                procedure.execute(null);
            }
        }
    }

    @Override
    public <VALUE> void announce(Class<VALUE> key) throws Exception {
        String k = key.getName();
        synchronized (k.intern()) {
            announceInternal(k);
        }
    }

    private void announceInternal(String key) throws Exception {
        List<Procedure<Void>> list = targets.get(key);
        if (list != null) {
            // The CopyOnWriteArrayList iterator works on a snapshot, so an observer added during
            // the loop does not run in this pass. The first exception stops the remaining
            // observers.
            for (Procedure<Void> target : list) {
                target.execute(null);
            }
        }
    }
}
