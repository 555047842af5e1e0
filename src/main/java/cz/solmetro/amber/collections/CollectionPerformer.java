/*
 * Action run on each item with a shared parameter.
 */
package cz.solmetro.amber.collections;

public interface CollectionPerformer<E, PARAM> {
	void apply(E item, PARAM parameter);
}
