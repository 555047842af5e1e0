/*
 * Wraps a fixed int so it can be passed wherever a Value<Integer> is expected.
 */
package cz.solmetro.amber.common.value;

import cz.solmetro.amber.common.Value;

/**
 * Constant int value.
 */
public final class IntValue implements Value<Integer> {

    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    @Override
    public Integer value() {
        return value;
    }
}
