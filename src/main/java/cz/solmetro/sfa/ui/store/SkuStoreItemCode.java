/*
 * Builds a display code for a store item. When both the serial and inventory numbers are empty,
 * the code is the SKU code. Otherwise it has "IN: " plus the inventory number for a particular
 * item, "SN: " plus the serial number, and " / " between them when both appear. For example, a
 * particular item with inventory "A1" and serial "S9" gives "IN: A1 / SN: S9".
 */
package cz.solmetro.sfa.ui.store;

import cz.solmetro.amber.Function;
import cz.solmetro.sfa.entities.SkuStoreItem;

public final class SkuStoreItemCode implements Function<SkuStoreItem, String> {

    @Override
    public String apply(SkuStoreItem x) throws Exception {
        StringBuilder fSb = new StringBuilder();

        if (x.getSerialNumber().isEmpty() && x.getInventoryNumber().isEmpty())
            fSb.append(x.getSku().getCode());
        else {
            // A non-particular item that has only an inventory number yields an empty string.
            if (x.getIsParticularItem() && !x.getInventoryNumber().isEmpty()) {
                fSb.append("IN: ");
                fSb.append(x.getInventoryNumber());

                if (!x.getSerialNumber().isEmpty())
                    fSb.append(" / ");
            }
            if (!x.getSerialNumber().isEmpty()) {
                fSb.append("SN: ");
                fSb.append(x.getSerialNumber());
            }
        }
        return fSb.toString();
    }
}
