/*
 * Supplies the threshold and builds the merged item for CollectionBase.replaceLowValues.
 */
package cz.solmetro.amber.collections;

public interface ILowValuesReplacement<T> {
	double getPercentage();

    T createReplacementValue(double sum);
}
