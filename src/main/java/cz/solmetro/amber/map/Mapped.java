/*
 * Produces an unmodifiable map with the same keys, in the source map's iteration order, and each
 * value replaced by the result of fnc applied to it.
 */
package cz.solmetro.amber.map;

import cz.solmetro.amber.Function;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Mapped<X, Y, Z> extends MapWrap<X, Z> {
	public Mapped(final Function<Y, Z> fnc, final Map<X, Y> map) {
		super(() -> {
			Map<X, Z> result = new LinkedHashMap<>(0);
			
			for (Entry<X, Y> entry : map.entrySet()) {
				result.put(entry.getKey(), fnc.apply(entry.getValue()));
			}
			
			return Collections.unmodifiableMap(result);
		});
	}
}
