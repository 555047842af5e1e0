/*
 * Chooses the info type id for a copy of an order: the original order's info type id while that
 * type is active, otherwise DefaultOrderInfoTypeId built from the order's type id and the given
 * default.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

public class OrderInfoTypeIdForOrderCopy implements Value<UUID>
{
	private final Value<UUID> orderId;
	private final Value<UUID> origin;
	
	public OrderInfoTypeIdForOrderCopy(final Value<UUID> orderId, final Value<UUID> defaultValue)
	{
		this.orderId = orderId;
		this.origin = new DefaultOrderInfoTypeId(
				new Value<UUID>()
				{
					@Override
					public UUID value() throws Exception
					{
						// Evaluated lazily, so this loads the same order again after value() has
						// already loaded it.
						return SfaApp.getInstance().getDao(Order.class).load(orderId.value()).getTypeId();
					}
				},
				defaultValue);
	}

	@Override
	public UUID value() throws Exception
	{
		final Order instance = SfaApp.getInstance().getDao(Order.class).load(orderId.value());
		
		if (instance.getInfoType().getState() == EntityState.Active)
		{
			return instance.getInfoTypeId();
		}
		
		return origin.value();
	}
}
