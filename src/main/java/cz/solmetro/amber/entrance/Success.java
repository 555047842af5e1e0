/*
 * A Result that takes an IntentFactory from the Chest, starts the main screen and finishes the
 * entrance activity, so Back does not return to it.
 */
package cz.solmetro.amber.entrance;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.IntentFactory;

class Success implements Result {

    private final Chest chest;

    Success(Chest chest) {
        this.chest = chest;
    }

    @Override
    public void doAction(EntranceActivity activity) throws Exception {
        IntentFactory intentFactory = new Chest.Default(chest).take(IntentFactory.Source.class);
        activity.startActivity(intentFactory.mainIntent(activity));
        activity.finish();
    }

}
