/*
 * Loads the placement tuples for one activity or for one customer, choosing the mode from the
 * class given to the constructor. Each mode sets its own observed classes.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;

import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementTupleCollection;

import java.util.UUID;

public class SecondaryPlacementListLoader extends ResultLoaderBase<SecondaryPlacementTupleCollection> {

    /**
     * ID zákazníka nebo aktivity (podle třídy předané v konstruktoru je druhé null)
     */
    private UUID _customerId;

    private UUID _activityId;

    private DisplayItemsType _type;

    public SecondaryPlacementListLoader(Context context, Class<?> customerClass, UUID customerId, DisplayItemsType type) {
        super(context);

        // Activity mode observes placements, instances and activity questionnaires and stores the
        // id as _activityId; customer mode observes only placements. With any other class neither
        // id is set.
        if(customerClass.equals(ActivitySfa.class)) {
            setObservedClasses(SecondaryPlacement.class, SecondaryPlacementInstance.class, ActivityQuestionnaire.class);
            _activityId = customerId;
        }
        else if(customerClass.equals(Customer.class)) {
            setObservedClasses(SecondaryPlacement.class);
            _customerId = customerId;
        }

        _type = type;
    }

    @Override
    protected SecondaryPlacementTupleCollection loadInBackgroundSafe() {
        // An activity id takes precedence: the activity is loaded and the collection is built for
        // it, filtered by _type. The customer branch builds the collection from the id alone and
        // does not use _type.
        if(_activityId != null) {
            ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
            return new SecondaryPlacementTupleCollection(activitySfa, _type);
        } else {
            return new SecondaryPlacementTupleCollection(_customerId);
        }
    }
}
