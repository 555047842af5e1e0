/*
 * Finishes one activity's realization when executed: it loads the ActivitySfa by the stored id and
 * passes finishRealization the user-day record returned by UserDayInfoProxy.getOrCreate for that
 * activity's realization date. The input argument is ignored, so the procedure takes any input
 * value.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;

import java.util.UUID;

public final class FinishActivityRealization implements Procedure<Object> {

    private final UUID activityId;

    public FinishActivityRealization(UUID activityId) {
        this.activityId = activityId;
    }

    @Override
    public void execute(Object input) throws Exception {
        ActivitySfa sfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
        sfa.finishRealization(UserDayInfoProxy.getOrCreate(sfa.getRealizationDate()));
    }
}
