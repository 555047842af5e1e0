package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.sfa.entities.BusinessRequest;

//This dummy implementation is just for Loader implementation purposes which is useful to refresh data on BusinessRequest class changed
public class BusinessRequestFakeLoader extends AsyncTaskLoaderBase<Void>
{
    /**
     * Loads nothing; observing BusinessRequest makes the loader report a change when that class
     * changes.
     */
    public BusinessRequestFakeLoader(Context context)
    {
        super(context);
        setObservedClasses(BusinessRequest.class);
    }

    @Override
    public Void loadInBackground()
    {
        return null;
    }
}
