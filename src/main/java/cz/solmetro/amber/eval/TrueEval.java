/*
 * Boolean evaluator whose evaluate returns true on every call.
 */
package cz.solmetro.amber.eval;

public class TrueEval extends BoolEval {
    @Override
    public Boolean evaluate() {
        return true;
    }
}
