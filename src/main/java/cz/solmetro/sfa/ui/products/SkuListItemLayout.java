/*
 * Parses a layout name case-insensitively, so "NoBrand" gives NOBRAND. Null and any unrecognised
 * text, including "default", are logged and yield DEFAULT.
 */
package cz.solmetro.sfa.ui.products;

import cz.solmetro.amber.entities.LogMessage;

public enum SkuListItemLayout
{
    DEFAULT,
	NOSTATUS_NOPRICE,
    NOBRAND;

    public static SkuListItemLayout getFromString(String s)
    {
        if(s == null){
            LogMessage.logError("SkuListItemLayout - string is null!");
            return DEFAULT;
        }

        if(s.toLowerCase().equals("nostatus_noprice"))
            return NOSTATUS_NOPRICE;

        if(s.toLowerCase().equals("nobrand"))
            return NOBRAND;

        LogMessage.logWarning("SkuListItemLayout - Cannt parse string '" + s + "'");
        return DEFAULT;
    }
}
