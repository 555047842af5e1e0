/*
 * Abstract base that fixes IEval's result type to Integer and declares nothing further.
 */
package cz.solmetro.amber.eval;

public abstract class VisibilityEval implements IEval<Integer> {

}
