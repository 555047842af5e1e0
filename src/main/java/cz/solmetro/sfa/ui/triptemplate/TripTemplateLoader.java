/*
 * Loads the full trip template list off the main thread by handing
 * TripTemplateProxy.getTripTemplates to the base loader's loadInBackgroundSafe hook.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.content.Context;

import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.data.TripTemplateProxy;

import java.sql.SQLException;
import java.util.List;

public class TripTemplateLoader extends ResultLoaderBase<List<TripTemplateProxy>> {
    public TripTemplateLoader(Context context) {
    	super(context);
    }
    
    @Override
    protected List<TripTemplateProxy> loadInBackgroundSafe() throws SQLException {
        return TripTemplateProxy.getTripTemplates();
    }
}
