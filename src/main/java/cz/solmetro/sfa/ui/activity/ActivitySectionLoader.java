/*
 * Loader whose result is a new random UUID on every load, which lets consumers tell successive
 * loads apart; ActivitySfa and UserDayInfo are registered as its observed classes.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.UserDayInfo;

import java.util.UUID;

public class ActivitySectionLoader extends AsyncTaskLoaderBase<UUID> {

    public ActivitySectionLoader(Context context) {
        super(context);

        setObservedClasses(ActivitySfa.class, UserDayInfo.class);
    }

    @Override
    public UUID loadInBackground() {
        return UUID.randomUUID();
    }
}
