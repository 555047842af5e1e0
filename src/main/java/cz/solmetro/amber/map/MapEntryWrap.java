/*
 * Lets a subclass act as a fixed key/value pair by holding an AbstractMap.SimpleImmutableEntry and
 * forwarding every Map.Entry call to it.
 */
package cz.solmetro.amber.map;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Base class for named map entries; it delegates to an immutable entry, so setValue is not
 * supported. Equality and hash code follow the Map.Entry contract.
 */
public abstract class MapEntryWrap<K, V> implements Map.Entry<K, V> {

    private final Map.Entry<K, V> origin;

    public MapEntryWrap(final K key, final V value) {
        this(new AbstractMap.SimpleImmutableEntry<>(key, value));
    }

    private MapEntryWrap(final Map.Entry<K, V> origin) {
        this.origin = origin;
    }

    @Override
    public K getKey() {
        return this.origin.getKey();
    }

    @Override
    public V getValue() {
        return this.origin.getValue();
    }

    @Override
    public V setValue(final V value) {
        throw new UnsupportedOperationException("Map entry is read-only");
    }

    @Override
    public boolean equals(final Object other) {
        // SimpleImmutableEntry compares key and value with any Map.Entry, so this entry equals a
        // HashMap entry holding the same pair, and the other way round.
        return this == other || this.origin.equals(other);
    }

    @Override
    public int hashCode() {
        // Key hash XOR value hash, a null counting as 0, as the Map.Entry contract requires.
        return this.origin.hashCode();
    }

    @Override
    public String toString() {
        return this.origin.toString();
    }
}
