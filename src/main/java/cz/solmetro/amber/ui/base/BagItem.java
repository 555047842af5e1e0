/*
 * Stores the bag supplier, key, type and default once, so callers work with one entry without
 * repeating them; each method forwards to the Bag method of the same name with the stored key and
 * type.
 */
package cz.solmetro.amber.ui.base;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * Typed handle to one bag entry; the bag is fetched on every call, not held, so the item can be
 * created before the bag exists.
 */
public final class BagItem<T> {

    private final Value<Bag> bag;
    private final Text key;
    private final Class<T> type;
    /**
     * Passed to the bag as a supplier and not evaluated here.
     */
    private final Value<T> def;

    public BagItem(Value<Bag> bag, Text key, Class<T> type, Value<T> def) {
        this.bag = bag;
        this.key = key;
        this.type = type;
        this.def = def;
    }

    /**
     * The default is built and stored on the first read of an empty entry.
     */
    public T value() throws Exception {
        return bag.value().value(key, type, def);
    }

    public void put(T value) throws Exception {
        bag.value().put(key, type, value);
    }

    public void putIfNotExists(Value<T> value) throws Exception {
        bag.value().putIfNotExists(key, type, value);
    }

    public void observe(Procedure<Void> target) throws Exception {
        observe(target, true);
    }

    public void observe(Procedure<Void> target, boolean notifyIfExists) throws Exception {
        bag.value().observe(key, target, notifyIfExists);
    }

    public void announce() throws Exception {
        bag.value().announce(key);
    }
}
