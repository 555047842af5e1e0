/*
 * Binds one class key and one default to a Suitcase and forwards each operation to it. The
 * suitcase is held as a Value and resolved with value() on every call, so each call acts on
 * whatever suitcase that Value yields at that moment.
 */
package cz.solmetro.amber.ui.base;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

import java.io.Serializable;

public final class SuitcaseItem<T extends Serializable> {

    private final Value<Suitcase> suitcase;
    private final Class<T> key;
    private final Value<Serializable> def;

    public SuitcaseItem(Value<Suitcase> suitcase, Class<T> key, Value<Serializable> def) {
        this.suitcase = suitcase;
        this.key = key;
        this.def = def;
    }

    @SuppressWarnings("unchecked")
    public T value() throws Exception {
        return suitcase.value().value(key, def);
    }

    public void put(T value) throws Exception {
        suitcase.value().put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void putIfNotExists(Value<Serializable> value) throws Exception {
        suitcase.value().putIfNotExists(key, value);
    }

    public void observe(Procedure<Void> procedure) throws Exception {
        // The one-argument form passes onCurrentThread as true.
        observe(procedure, true);
    }

    public void observe(Procedure<Void> procedure, boolean onCurrentThread) throws Exception {
        suitcase.value().observe(key, procedure, onCurrentThread);
    }

    public void announce() throws Exception {
        suitcase.value().announce(key);
    }
}
