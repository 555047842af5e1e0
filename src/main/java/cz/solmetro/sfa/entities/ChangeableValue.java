/*
 * A Value that can also be replaced through change, which may throw.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;

public interface ChangeableValue<T> extends Value<T> {
    void change(T newValue) throws Exception;
}
