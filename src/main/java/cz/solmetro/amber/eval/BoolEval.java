/*
 * Abstract base that fixes IEval's result type to Boolean for boolean evaluators.
 */
package cz.solmetro.amber.eval;

public abstract class BoolEval implements IEval<Boolean> {

}
