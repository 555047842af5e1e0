/*
 * A store of Serializable values keyed by class. It can read a value with a fallback default,
 * write a value, write only when the key is absent, observe a key and announce a key.
 */
package cz.solmetro.amber.ui.base;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

import java.io.Serializable;

public interface Suitcase {

    <VALUE> void announce(Class<VALUE> key) throws Exception;

    <VALUE> void observe(Class<VALUE> key, Procedure<Void> procedure, boolean onCurrentThread) throws Exception;

    <VALUE> VALUE value(Class<VALUE> key, Value<Serializable> def) throws Exception;

    <VALUE> void putIfNotExists(Class<VALUE> key, Value<Serializable> value) throws Exception;

    <VALUE> void put(Class<VALUE> key, Serializable value) throws Exception;
}
