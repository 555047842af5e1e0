/*
 * Chooses which part of a customer supplies its colour: nothing, its relation, segment or type, or
 * the customer itself. Each constant carries a one-character code and overrides getEntityInternal.
 * Callers use getEntity, which never returns null.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum CustomerColorMode implements ISfaEnum {
    NOT_SET('-') {
        @Override
        protected IColorProvider getEntityInternal(Customer customer) {
            return null;
        }
    },
    CUSTOMER_RELATION('R') {
        @Override
        protected IColorProvider getEntityInternal(Customer customer) {
            return customer.getRelation();
        }
    },
    CUSTOMER_SEGMENT('S') {
        @Override
        protected IColorProvider getEntityInternal(Customer customer) {
            return customer.getSegment();
        }
    },
    CUSTOMER_TYPE('T') {
        @Override
        protected IColorProvider getEntityInternal(Customer customer) {
            return customer.getType();
        }
    },
    CUSTOMER_IS_DIRECT_ORDER_ALLOWED('Q') {
        @Override
        protected IColorProvider getEntityInternal(Customer customer) {
            return customer;
        }
    };

    private char _value;

    private CustomerColorMode(char value) {
        _value = value;
    }

    @Override
    public char getValue() {
        return _value;
    }

    public IColorProvider getEntity(Customer customer) {
        IColorProvider entity = getEntityInternal(customer);
        // A null from getEntityInternal is replaced by the EmptyColor instance. NOT_SET always
        // returns null, and so does any getter that yields null.
        return entity == null ? IColorProvider.EmptyColor.getInstance() : entity;
    }

    protected abstract IColorProvider getEntityInternal(Customer customer);
}
