/*
 * Order lifecycle states. Each has a single-character code returned by getValue and a string
 * resource used as its display name, resolved through an Android Context.
 * OrderItemCollection.updateOrder moves CONFIRMED and PROPOSAL orders back to NEW when items
 * change. NOT_SET uses the shared "none" string.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum OrderState implements ISfaEnum, IContextNameProvider
{
    /** Not set */
    NOT_SET ('-', R.string._none_),
    /** New order */
    NEW ('N', R.string.order_state_new),
    /** Canceled order */
    CANCELLED ('C', R.string.order_state_canceled),
    /** Confirmed order */
    CONFIRMED ('O', R.string.order_state_confirmed),
    /** Offered order */
    PROPOSAL ('P', R.string.order_state_proposal),
    /** Realized order */
    REALIZED ('R', R.string.order_state_realized),
    /** Delivered order */
    DELIVERED ('D', R.string.order_state_delivered),
    /** Interrupted order (canceled after realisation) */
    CANCELED_AFTER_REALISED ('I', R.string.order_state_canceled_after_realised),
    /** Rescinded order (canceled after delivery)*/
    CANCELED_AFTER_DELIVERED ('W', R.string.order_state_canceled_after_delivered);

    private char _value;
    private int _resourceId;

    OrderState(char value, int resourceId)
    {
        _value = value;
        _resourceId = resourceId;
    }

    @Override
    public char getValue()
    {
        return _value;
    }

    public int getResourceId()
    {
        return _resourceId;
    }

    @Override
    public String getName(Context context)
    {
        // Needs a Context, because the name is looked up from app resources at call time.
        return context.getString(_resourceId);
    }
}
