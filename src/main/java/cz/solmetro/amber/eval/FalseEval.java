/*
 * Boolean evaluator whose evaluate returns false on every call.
 */
package cz.solmetro.amber.eval;

public class FalseEval extends BoolEval {
    @Override
    public Boolean evaluate() {
        return false;
    }
}
