/*
 * Filters a Set with a predicate: one form collects matches into a new CollectionBase, the other
 * appends them to a list the caller supplies and returns that list. The output follows the set's
 * own iteration order.
 */
package cz.solmetro.amber.collections;

import java.util.List;
import java.util.Set;

public final class SetUtils {

	private SetUtils() {
		
	}
	
	public static <ITEM> CollectionBase<ITEM> where(Set<ITEM> collection, CollectionQuery<ITEM, Boolean> query) {
		CollectionBase<ITEM> result = new CollectionBase<ITEM>();
	
		where(collection, query, result);
	
		return result;
	}

    public static <ITEM> List<ITEM> where(Set<ITEM> collection, CollectionQuery<ITEM, Boolean> query, List<ITEM> result) {
		for (ITEM item : collection) {
			boolean ok = query.apply(item);
			if (ok) {
				result.add(item);
			}
		}
	
		return result;
	}
}
