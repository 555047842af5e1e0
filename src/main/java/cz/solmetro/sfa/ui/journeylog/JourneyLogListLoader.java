/*
 * Loads journey logs that match a JourneyLogFilter on the loader's background path, by passing the
 * filter to the JourneyLog DAO.
 */
package cz.solmetro.sfa.ui.journeylog;

import android.content.Context;

import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.JourneyLog;
import cz.solmetro.sfa.filters.JourneyLogFilter;

import java.util.List;
import java.util.UUID;

public class JourneyLogListLoader extends ResultLoaderBase<List<JourneyLog>> {
    /**
     * Only a reference is kept, so changes made to the same filter object after construction apply
     * to the next load.
     */
    private final JourneyLogFilter _filter;
    private final UUID _activityId;

    public JourneyLogListLoader(Context context, UUID activityId, JourneyLogFilter filter) {
        super(context);

        // Reloads when JourneyLog data changes, since that class is the one observed.
        setObservedClasses(JourneyLog.class);

        _activityId = activityId;
        _filter = filter;
    }

    @Override
    protected List<JourneyLog> loadInBackgroundSafe() {
        // The whole filter goes to the DAO, which builds the query from it; this class adds no
        // other constraints.
        return getDao(JourneyLog.class).getByFilter(_filter);
    }
}
