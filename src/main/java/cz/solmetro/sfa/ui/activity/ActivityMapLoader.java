/*
 * Builds an ActivityMapData in the background, creating a new instance and calling its load on
 * each run. SQLException from load propagates out of loadInBackgroundSafe to the base loader.
 * ActivitySfa and UserDayInfo are registered as observed classes with the base loader in the
 * constructor.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.sql.SQLException;

public class ActivityMapLoader extends ResultLoaderBase<ActivityMapData> {

    private final SfaDate date;
    private final CustomerFilter filterData;

    public ActivityMapLoader(Context context, SfaDate date, CustomerFilter filterData) {
        super(context);
        this.date = date;
        this.filterData = filterData;

        // register observed classes
        setObservedClasses(ActivitySfa.class, UserDayInfo.class);
    }

    @Override
    protected ActivityMapData loadInBackgroundSafe() throws SQLException {
        ActivityMapData data = new ActivityMapData(date, filterData);
        data.load();
        return data;
    }

}
