/*
 * Loads the activity rows for one day in the background. It passes the filter flag and the
 * CustomerFilter to ActivityUtils.getDayActivities, together with the day info that
 * UserDayInfoProxy gets or creates for the date. Unlike ActivityMapLoader, it registers no
 * observed classes.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.util.List;

public class ActivityListLoader extends ResultLoaderBase<List<ActivitySfaListData>> {

    private final SfaDate date;
    private final boolean filter;
    private final CustomerFilter filterData;

    public ActivityListLoader(Context context, SfaDate date, boolean filter, CustomerFilter filterData) {
        super(context);
        this.date = date;
        this.filter = filter;
        this.filterData = filterData;
    }

    @Override
    protected List<ActivitySfaListData> loadInBackgroundSafe() {
        return ActivityUtils.getDayActivities(filter, filterData, UserDayInfoProxy.getOrCreate(date));
    }

}
