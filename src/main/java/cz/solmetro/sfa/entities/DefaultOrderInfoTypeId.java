/*
 * Resolves the default order info type id from lazily evaluated order type and area ids. There are
 * three tiers. For the transfer order type, the area's configured transfer info type is tried
 * first and kept only if it loads and is Active. Otherwise the order type's own default info type
 * is used. Failing that, the first Active info type linked to the order type is returned.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.OrderInfoTypeFilter;

import java.util.List;
import java.util.UUID;

public class DefaultOrderInfoTypeId implements Value<UUID> {
    private final Value<UUID> orderTypeId;
    private final Value<UUID> areaId;

    public DefaultOrderInfoTypeId(Value<UUID> orderTypeId, Value<UUID> areaId) {
        this.orderTypeId = orderTypeId;
        this.areaId = areaId;
    }

    @Override
    public UUID value() throws Exception {
        OrderType orderType = SfaApp.getInstance().getDao(OrderType.class).load(orderTypeId.value());
        if (orderType.getId().equals(OrderType.TransferTypeUid)) {
            // areaId is evaluated only on this transfer path.
            OrderInfoType orderInfoType = SfaApp.getInstance().getDao(OrderInfoType.class).load(OrgUnitSettings.geDefaultOrderInfoTypeIdForTransferOrder(areaId.value()));
            if (orderInfoType != null && orderInfoType.getState().equals(EntityState.Active)) return orderInfoType.getId();
        }

        if (orderType.getDefaultInfoTypeId() != null) return orderType.getDefaultInfoTypeId();

        OrderInfoTypeFilter filter = new OrderInfoTypeFilter();
        filter.state = EntityState.Active;
        filter.orderTypeId = orderType.getId();
        List<OrderInfoType> infoTypes = SfaApp.getInstance().getDao(OrderInfoType.class).getByFilter(filter);

        // The DAO's result order decides which Active info type wins; an empty result makes get(0)
        // throw.
        return infoTypes.get(0).getId();
    }
}
