/*
 * Lists the customer row layouts a settings string can select, parsing them case-insensitively
 * with a logged fallback to TYPE_SEGMENT_LASTVISIT.
 */
package cz.solmetro.sfa.ui.customer;

import cz.solmetro.amber.entities.LogMessage;

public enum CustomerListItemLayout
{
    /**
     * Both constants pass false, so hasIcon returns false for each of them.
     */
    TYPE_SEGMENT_LASTVISIT(false), TYPE_SEGMENT_LASTVISIT_NEXTVISIT(false);
    
    private boolean _hasIcon;
    
    private CustomerListItemLayout(boolean hasIcon)
    {
        _hasIcon = hasIcon;
    }
    
    /**
     * A null value logs an error and an unknown one logs a warning, and both return
     * TYPE_SEGMENT_LASTVISIT. Because the input is lowercased first,
     * "Type_Segment_LastVisit_NextVisit" still maps to TYPE_SEGMENT_LASTVISIT_NEXTVISIT.
     */
    public static CustomerListItemLayout getFromString(String value)
    {
        CustomerListItemLayout result = TYPE_SEGMENT_LASTVISIT;
        
        if (value == null)
        {
            LogMessage.logError("CustomerListItemLayout - string is null!");
            return result;
        }
        
        String str = value.toLowerCase();
        if (str.equals("type_segment_lastvisit"))
        {
            result = TYPE_SEGMENT_LASTVISIT;
        } 
        else if (str.equals("type_segment_lastvisit_nextvisit"))
        {
            result = TYPE_SEGMENT_LASTVISIT_NEXTVISIT;
        } 
        else 
        {
            LogMessage.logWarning("CustomerListItemLayout - Cannt parse string '" + value.toString() + "'");
        }
        
        return result;
    }
    
    public boolean hasIcon()
    {
        return _hasIcon; 
    }
}
