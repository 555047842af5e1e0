/*
 * Builds an unmodifiable, insertion-ordered map from entries given as varargs or an Iterable. A
 * repeated key keeps the position of its first entry but takes the value of its last.
 */
package cz.solmetro.amber.map;

import cz.solmetro.amber.iterable.IterableOf;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapOf<X, Y> extends MapWrap<X, Y> {
	@SafeVarargs
	public MapOf(final Entry<X, Y> ... entries) {
		this(new IterableOf<Entry<X, Y>>(entries));
	}
	
	public MapOf(final Iterable<Entry<X, Y>> entries) {
		super(() -> {
			Map<X, Y> map = new LinkedHashMap<>(0);
			
			for (Entry<X, Y> entry : entries) {
				map.put(entry.getKey(), entry.getValue());
			}
			
			return Collections.unmodifiableMap(map);
		});
	}
}
