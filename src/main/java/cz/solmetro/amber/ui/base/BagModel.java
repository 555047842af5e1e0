/*
 * Keeps a fragment's values in a view model, keyed by the string of a Text key, and runs
 * registered no-argument procedures when a key is put or announced. Every public operation locks
 * on the interned key string, so work on one key happens one call at a time while different keys
 * proceed in parallel. put and putIfNotExists notify through announceInternal, which runs
 * observers at once on the main thread and posts them there from other threads. The owning
 * fragment hands over its control's clear with setOnCleared and calls clearTargets when its views
 * go. onCleared runs that procedure, then empties the content.
 */
package cz.solmetro.amber.ui.base;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bag of a fragment: a view model, so its content survives configuration changes and is
 * dropped only when the fragment is finally destroyed. Public with a no-argument constructor
 * because the default view model factory creates it by reflection.
 */
public final class BagModel extends ViewModel implements Bag {

    /**
     * Any class may be stored, and value() casts to the caller's type, so reading a key with a
     * different type than it was stored under throws ClassCastException. ConcurrentHashMap refuses
     * null, so putting a null value or default throws NullPointerException.
     */
    private final Map<String, Object> content = new ConcurrentHashMap<>();
    private final Map<String, List<Procedure<Void>>> targets = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so observers posted from any thread run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Run once when the model is cleared, before the content goes; the owner points it at the
     * clear of its current control.
     */
    private volatile Procedure<Void> onCleared;

    @Override
    public <VALUE> VALUE value(Text key, Class<VALUE> type, Value<VALUE> def) throws Exception {
        String k = key.asString();
        // Equal strings intern to one object, so two Text keys with the same string share this
        // lock, and the check and put cannot both insert for one key.
        synchronized (k.intern()) {
            if (!content.containsKey(k)) {
                content.put(k, def.value());
            }
        }
        // The read is outside the lock; requireNonNull guards the cast, which gives null only for
        // an absent key.
        return Objects.requireNonNull(type.cast(content.get(k)));
    }

    @Override
    public <VALUE> void put(Text key, Class<VALUE> type, VALUE value) throws Exception {
        String k = key.asString();
        synchronized (k.intern()) {
            content.put(k, value);
            announceInternal(k);
        }
    }

    @Override
    public <VALUE> void putIfNotExists(Text key, Class<VALUE> type, Value<VALUE> value) throws Exception {
        String k = key.asString();
        synchronized (k.intern()) {
            if (!content.containsKey(k)) {
                content.put(k, value.value());
            }
            // Observers run even when the value was already present, so every call announces the
            // key.
            announceInternal(k);
        }
    }

    @Override
    public void observe(Text key, Procedure<Void> target, boolean notifyIfExists) throws Exception {
        String k = key.asString();
        synchronized (k.intern()) {
            if (!targets.containsKey(k)) {
                targets.put(k, new CopyOnWriteArrayList<>());
            }
            Objects.requireNonNull(targets.get(k)).add(target);
            if (notifyIfExists && content.containsKey(k)) {
                // Runs at once on the calling thread while the key lock is held, unlike announced
                // observers, which go to the main thread.
                target.execute(null);
            }
        }
    }

    @Override
    public void announce(Text key) throws Exception {
        String k = key.asString();
        synchronized (k.intern()) {
            announceInternal(k);
        }
    }

    void setOnCleared(Procedure<Void> onCleared) {
        this.onCleared = onCleared;
    }

    /**
     * Observers hold views of one view hierarchy, so they are dropped with it; the content stays.
     */
    void clearTargets() {
        targets.clear();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The procedure is taken and the field reset before it runs, so it runs at most once. The
        // content is emptied in finally, so it goes even when the procedure throws.
        Procedure<Void> procedure = onCleared;
        onCleared = null;
        targets.clear();
        try {
            if (procedure != null) {
                procedure.execute(null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            content.clear();
        }
    }

    /**
     * Observers run on the main thread: at once when announced there, otherwise posted.
     */
    private void announceInternal(String key) {
        List<Procedure<Void>> list = targets.get(key);
        if (list == null) {
            return;
        }
        // Iterates a copy, so an observer registered during the loop does not run in this pass. A
        // checked exception is rethrown as RuntimeException; on the main thread this stops the
        // remaining observers.
        for (final Procedure<Void> target : new ArrayList<>(list)) {
            Runnable run = () -> {
                try {
                    target.execute(null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                run.run();
            } else {
                handler.post(run);
            }
        }
    }
}
