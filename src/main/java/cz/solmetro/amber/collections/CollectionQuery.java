/*
 * One-argument function used per item as predicate, selector or mapper.
 */
package cz.solmetro.amber.collections;

public interface CollectionQuery<E, RESULT> {
	RESULT apply(E item);
}
