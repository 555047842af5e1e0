/*
 * Provides static query helpers over Lists: search, count, single-element checks, sum, min and
 * max, filtering and mapping. Each helper makes one in-order pass, and where and convert each come
 * in two forms, one building a new CollectionBase and one appending to a list the caller supplies.
 * CollectionBase and SetUtils build their shortcuts on these.
 */
package cz.solmetro.amber.collections;

import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

public final class CollectionUtils {

	private CollectionUtils() {
		
	}
	
	/**
	 * Linear scan by index that returns the first matching position or -1; the query must not
	 * return null, since the result is unboxed.
	 */
	public static <ITEM> int indexOf(List<ITEM> collection, CollectionQuery<ITEM, Boolean> query) {
		for (int i = 0; i < collection.size(); i++) {
			ITEM item = collection.get(i);
			if (query.apply(item))
				return i;
		}
		return -1;
	}
	
	public static <ITEM> int count(List<ITEM> collection, CollectionQuery<ITEM, Boolean> query) {
		int count = 0;
		for (ITEM item : collection) {
			if (query.apply(item))
				count++;
		}
		return count;
	}
	
	public static <ITEM> ITEM first(List<ITEM> collection) {
		return collection.isEmpty() ? null : collection.get(0);
	}

	public static <ITEM> ITEM first(List<ITEM> collection, CollectionQuery<ITEM, Boolean> query) {
		for (ITEM item : collection) {
			if (query.apply(item))
				return item;
		}
		return null;
	}
	
	public static <ITEM> boolean contains(List<ITEM> collection, CollectionQuery<ITEM, Boolean> query) {
		// Uses first, so a matching element that is itself null counts as not found.
		return first(collection, query) != null;
	}
	
	/**
	 * Throws NoSuchElementException when the list is empty or holds only a null; a list of more
	 * than one item is rejected inside singleOrNull.
	 */
	public static <ITEM> ITEM single(List<ITEM> collection) {
		ITEM item = singleOrNull(collection);
		if (item == null)
			throw new NoSuchElementException("Collection contains no elements.");
		else
			return item;
	}
	
	/**
	 * Sizes 0, 1 and 2 give null, the element, and a NoSuchElementException whose message states
	 * the size.
	 */
	public static <ITEM> ITEM singleOrNull(List<ITEM> collection) {
		if (collection.size() > 1)  {
			String message = String.format("In collection is more than one element (currently %s).", collection.size());
			throw new NoSuchElementException(message);
		} else {
			return collection.size() == 1 ? collection.get(0) : null;
		}
	}
	
	/**
	 * An empty list gives 0.0; each selector result is unboxed, so it must not be null.
	 */
	public static <ITEM> double sum(List<ITEM> collection, CollectionQuery<ITEM, Double> query) {
		double result = 0;
		for (ITEM item : collection) {
			result += query.apply(item);
	    }
	    return result;
	}

	/**
	 * Null selector results are skipped; the method returns null when the list is empty or every
	 * value is null.
	 */
	public static <ITEM> Integer min(List<ITEM> collection, CollectionQuery<ITEM, Integer> query) {
		Integer result = null;

		for (ITEM item : collection) {
			Integer value = query.apply(item);
			if (value != null && (result == null || result > value)) {
				result = value;
			}
		}

		return result;
	}

	public static <ITEM> Integer max(List<ITEM> collection, CollectionQuery<ITEM, Integer> query) {
		Integer result = null;

		for (ITEM item : collection) {
			Integer value = query.apply(item);
			if (value != null && (result == null || result < value)) {
				result = value;
			}
		}

		return result;
	}

	/**
	 * The strict comparison keeps the earliest of equal elements; an empty list gives null.
	 */
	public static <T extends Comparable<? super T>> T minBy(List<T> list) {
	    T min = null;
	    for (T curr : list) {
	        if (min == null || curr.compareTo(min) < 0) {
	            min = curr;
	        }
	    }
	    return min;
	}

	public static <T> T minBy(List<T> list, Comparator<? super T> comparator) {
		T min = null;
		for (T curr : list) {
			if (min == null || comparator.compare(curr, min) < 0) {
				min = curr;
	        }
	    }
	    return min;
	}
	
	/**
	 * Despite the variable name, this keeps the greatest element; with ties the first one seen
	 * wins.
	 */
	public static <T extends Comparable<? super T>> T maxBy(List<T> list) {
	    T min = null;
	    for (T curr : list) {
	        if (min == null || curr.compareTo(min) > 0) {
	            min = curr;
	        }
	    }
	    return min;
	}
	
	public static <T> T maxBy(List<T> list, Comparator<? super T> comparator) {
		T min = null;
		for (T curr : list) {
			if (min == null || comparator.compare(curr, min) > 0) {
				min = curr;
	        }
	    }
	    return min;
	}

	/**
	 * Returns the item, not its value. For values 3, 1, 1 it returns the second item, because a
	 * later equal value does not replace it. Items whose value is null are skipped.
	 */
	public static <E> E minBy(List<E> collection, CollectionQuery<E, Integer> query) {
		E result = null;
		Integer min = null;
		
		for (E item : collection) {
			Integer value = query.apply(item);
			if (value != null && (min == null || min > value)) {
				min = value;
				result = item;
			}
		}
		
		return result;
	}
	
	public static <E> E maxBy(List<E> collection, CollectionQuery<E, Integer> query) {
		E result = null;
		Integer max = null;
		
		for (E item : collection) {
			Integer value = query.apply(item);
			if (value != null && (max == null || max < value)) {
				max = value;
				result = item;
			}
		}
		
		return result;
	}

	public static <ITEM> CollectionBase<ITEM> where(List<ITEM> collection, CollectionQuery<ITEM, Boolean> query) {
		CollectionBase<ITEM> result = new CollectionBase<ITEM>();
	
		where(collection, query, result);
	
		return result;
	}

	/**
	 * Appends to the given list without clearing it and returns that same list, so several filters
	 * can collect into one target.
	 */
	public static <ITEM> List<ITEM> where(List<ITEM> collection, CollectionQuery<ITEM, Boolean> query, List<ITEM> result) {
		for (ITEM item : collection) {
			boolean ok = query.apply(item);
			if (ok) {
				result.add(item);
			}
		}
	
		return result;
	}

	public static <ITEM, PARAM> CollectionBase<ITEM> where(List<ITEM> collection, CollectionParamQuery<ITEM, PARAM, Boolean> query, PARAM param) {
		CollectionBase<ITEM> result = new CollectionBase<ITEM>();
	
		where(collection, query, param, result);
	
		return result;
	}
	
	public static <ITEM, PARAM> List<ITEM> where(List<ITEM> collection, CollectionParamQuery<ITEM, PARAM, Boolean> query, PARAM param, List<ITEM> result) {
		for (ITEM item : collection) {
			boolean ok = query.apply(item, param);
			if (ok) {
				result.add(item);
			}
		}
	
		return result;
	}

	public static <ITEM, RESULT> CollectionBase<RESULT> convert(List<ITEM> collection, CollectionQuery<ITEM, RESULT> query) {
		CollectionBase<RESULT> result = new CollectionBase<RESULT>();
	
		convert(collection, query, result);
	
		return result;
	}

	/**
	 * Adds exactly one result per input, in input order, including any null results.
	 */
	public static <ITEM, RESULT> List<RESULT> convert(List<ITEM> collection, CollectionQuery<ITEM, RESULT> query, List<RESULT> result) {
		for (ITEM item : collection) {
			RESULT resultItem = query.apply(item);
			result.add(resultItem);
		}
	
		return result;
	}
}
