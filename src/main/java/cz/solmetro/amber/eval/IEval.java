/*
 * Generic contract for objects that produce a value of type T through evaluate.
 */
package cz.solmetro.amber.eval;

public interface IEval<T> {
    public T evaluate();
}
