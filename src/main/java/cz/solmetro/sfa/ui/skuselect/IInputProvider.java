/*
 * Callback through which a receiver reports itself with a new UUID or decimal value, and through
 * which item creation and deletion are announced.
 */
package cz.solmetro.sfa.ui.skuselect;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.ISkuSelectableItem;

import java.util.UUID;

public interface IInputProvider<ITEM extends ISkuSelectableItem> {
    void valueChanged(IInputReceiver inputReceiver, UUID value);
    void valueChanged(IInputReceiver inputReceiver, SfaDecimal value);
    void itemDeleted(ITEM item);
    void itemCreated();
}
