/*
 * Two promo actions, each bound to a one-character code that getValue returns through the ISfaEnum
 * interface.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.ISfaEnum;

public enum OrderItemDefaultPromoAction implements ISfaEnum {

    BASE_PRICE('B'),
    BEST_PRICE('A');

    private final char value;

    private OrderItemDefaultPromoAction(char value) {
        this.value = value;
    }

    @Override
    public char getValue() {
        return value;
    }
}
