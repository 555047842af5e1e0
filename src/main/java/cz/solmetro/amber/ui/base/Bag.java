/*
 * Declares the store's operations on entries identified by a Text key and a class: reading with a
 * supplier for the default, writing, writing only when absent, observing and announcing; every
 * operation may throw any Exception.
 */
package cz.solmetro.amber.ui.base;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * In-memory store keyed by text that outlives configuration changes but not the process; values
 * need not be serializable. Observers are told when a key is put or announced.
 */
public interface Bag {

    <VALUE> VALUE value(Text key, Class<VALUE> type, Value<VALUE> def) throws Exception;

    <VALUE> void put(Text key, Class<VALUE> type, VALUE value) throws Exception;

    <VALUE> void putIfNotExists(Text key, Class<VALUE> type, Value<VALUE> value) throws Exception;

    void observe(Text key, Procedure<Void> target, boolean notifyIfExists) throws Exception;

    void announce(Text key) throws Exception;
}
