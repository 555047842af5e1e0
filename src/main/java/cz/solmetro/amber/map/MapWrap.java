/*
 * Turns a subclass into a Map whose content comes from a Value: every Map method first asks the
 * wrapped UncheckedValue for the map and then forwards the call to that map. Nothing is cached
 * between calls, so each result depends on what the Value returns at that moment.
 */
package cz.solmetro.amber.map;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.value.UncheckedValue;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Base class for named maps. Every call asks the value for the map again and delegates to it, so
 * the map is built anew on each access; a checked failure while building is rethrown unchecked.
 */
public abstract class MapWrap<X, Y> implements Map<X, Y> {

    private final UncheckedValue<Map<X, Y>> origin;

    public MapWrap(final Value<Map<X, Y>> origin) {
        this.origin = new UncheckedValue<>(origin);
    }

    public MapWrap(final Map<X, Y> origin) {
        // The lambda returns the same map on every call, so writes through put, remove or clear
        // persist in it.
        this(() -> origin);
    }

    @Override
    public int size() {
        return this.origin.value().size();
    }

    @Override
    public boolean isEmpty() {
        return this.origin.value().isEmpty();
    }

    @Override
    public boolean containsKey(final Object key) {
        return this.origin.value().containsKey(key);
    }

    @Override
    public boolean containsValue(final Object value) {
        return this.origin.value().containsValue(value);
    }

    @Override
    public Y get(final Object key) {
        return this.origin.value().get(key);
    }

    @Override
    public Y put(final X key, final Y value) {
        // The write goes to the map returned for this call; when the Value builds a new map each
        // time, the next call does not see it.
        return this.origin.value().put(key, value);
    }

    @Override
    public Y remove(final Object key) {
        return this.origin.value().remove(key);
    }

    @Override
    public void putAll(final Map<? extends X, ? extends Y> map) {
        this.origin.value().putAll(map);
    }

    @Override
    public void clear() {
        this.origin.value().clear();
    }

    @Override
    public Set<X> keySet() {
        // The view belongs to the map obtained for this call and does not follow later rebuilds.
        return this.origin.value().keySet();
    }

    @Override
    public Collection<Y> values() {
        return this.origin.value().values();
    }

    @Override
    public Set<Entry<X, Y>> entrySet() {
        return this.origin.value().entrySet();
    }

    @Override
    public boolean equals(final Object other) {
        return this == other || this.origin.value().equals(other);
    }

    @Override
    public int hashCode() {
        return this.origin.value().hashCode();
    }

    @Override
    public String toString() {
        return this.origin.value().toString();
    }
}
