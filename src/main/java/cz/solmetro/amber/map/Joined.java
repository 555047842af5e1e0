/*
 * Builds, in the supplier given to MapWrap, a HashMap that merges the given maps in turn, so for a
 * duplicate key the value from the later map wins. The result does not keep insertion order.
 */
package cz.solmetro.amber.map;

import cz.solmetro.amber.iterable.IterableOf;

import java.util.HashMap;
import java.util.Map;

public class Joined<X, Y> extends MapWrap<X, Y> {
	@SafeVarargs
	public Joined(final Map<X, Y>... values) {
		this(new IterableOf<Map<X, Y>>(values));
	}
	
	public Joined(final Iterable<Map<X, Y>> values) {
		super(() -> {
			Map<X, Y> map = new HashMap<>();
			
			for (Map<X, Y> value : values) {
				for (Entry<X, Y> entry : value.entrySet()) {
					map.put(entry.getKey(), entry.getValue());
				}
			}
			
			return map;
		});
	}
}
