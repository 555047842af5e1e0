/*
 * Delivery date computed on every call: the chest is wrapped in Chest.Default, a Source is taken
 * through takeDef with the default date and customer id, and that source's date is returned, with
 * nothing cached here.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.entities.SfaDate;

import java.util.UUID;

public final class CustomDeliveryDate implements DeliveryDate {

    private final Chest chest;
    private final DeliveryDate def;
    private final UUID customerId;

    public CustomDeliveryDate(Chest chest, DeliveryDate def, UUID customerId) {
        this.chest = chest;
        this.def = def;
        this.customerId = customerId;
    }

    @Override
    public SfaDate date() throws Exception {
        return new Chest.Default(chest).takeDef(Source.class, def, customerId)
                .date();
    }
}
