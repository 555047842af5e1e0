/*
 * Shows a point-of-sale entity by its SKU name, and for particular items adds the serial number in
 * parentheses, as in "Fridge (A123)".
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.entities.IPosEntity;

public class PosEntitySkuNameFormatter implements IFormatter<IPosEntity>
{
    @Override
    public String format(Context context, IPosEntity value)
    {
        String name = value.getSku().getName();
        // Only particular items carry the serial suffix; all others show the plain SKU name.
        if (value.getIsParticularItem())
        {
            name += " (" + value.getSerialNumber() + ")";
        }
        return name;
    }
}
