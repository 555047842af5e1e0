/*
 * Wraps one Comparable value and tests it against another by the sign of obj.compareTo(other), so
 * every answer follows the wrapped type's natural ordering. A null wrapped value makes each method
 * throw NullPointerException.
 */
package cz.solmetro.amber.common;

public final class Comparison<T extends Comparable<T>> {
    private final T obj;

    public Comparison(T obj){
        this.obj = obj;
    }

    public boolean isEqual(T other){
        return obj.compareTo(other) == 0;
    }

    public boolean isGreaterThan(T other){
        return obj.compareTo(other) > 0;
    }

    public boolean isGreaterThanOrEqual(T other){
        return obj.compareTo(other) >= 0;
    }
    public boolean isLessThan(T other){
        return obj.compareTo(other) < 0;
    }
    public boolean isLessThanOrEqual(T other){
        return obj.compareTo(other) <= 0;
    }
}
