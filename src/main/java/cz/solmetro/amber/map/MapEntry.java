/*
 * A final key and value pair whose storage and behaviour come entirely from MapEntryWrap.
 */
package cz.solmetro.amber.map;

public final class MapEntry<K, V> extends MapEntryWrap<K, V> {
	public MapEntry(K key, V value) {
		super(key, value);
	}
}
