/*
 * Boolean property whose list icon turns yellow for true and gray for false or unset.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public class ParticularItemProperty extends BooleanProperty
{
    private final static int TRUE_RES_ID = R.color.yellow;
    private final static int FALSE_RES_ID = R.color.sfa_gray;    
 
    public ParticularItemProperty(int labelResId)
    {
        super(labelResId);
    }

    public void updateControlColor(ListIcon icon, Boolean propertyValue)
    {
        // A null value is treated like false, so the icon gets the gray color instead of failing.
        int i = 0;
        if (propertyValue != null)
        {
            i = (propertyValue.booleanValue() ? 1 : 0);
        }
        if (i != 0)
        {
            icon.setColor(SfaApp.getResString(TRUE_RES_ID));
        }
        else
        {
            icon.setColor(SfaApp.getResString(FALSE_RES_ID));
        }
    }
}
