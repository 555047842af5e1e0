/*
 * Two-argument function that applies a shared parameter to each item.
 */
package cz.solmetro.amber.collections;

public interface CollectionParamQuery<E, PARAM, RESULT> {
	RESULT apply(E item, PARAM parameter);
}
