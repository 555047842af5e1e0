/*
 * Lists which date decides customer prices. Each constant carries a single-character code,
 * returned by getValue for the ISfaEnum contract.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum CustomerPricesDecisiveDate implements ISfaEnum {

    NOT_SET('-'),

    CREATE_DATE('C'),

    DELIVERY_DATE('D');

    private final char value;

    private CustomerPricesDecisiveDate(char value) {
        this.value = value;
    }

    public char getValue() {
        return this.value;
    }
}
