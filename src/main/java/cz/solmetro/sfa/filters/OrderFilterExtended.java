/*
 * Plain holder of a customer id, type id, order state and row limit, with no logic of its own.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.sfa.entities.OrderState;

import java.util.UUID;

public class OrderFilterExtended {
    public UUID customerId;
    public UUID typeId;
    public OrderState state;

    public Long limitRows;
}
