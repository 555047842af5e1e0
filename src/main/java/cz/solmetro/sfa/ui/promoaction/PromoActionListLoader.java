/*
 * Loads promo-action tuples for either an activity or a customer, depending on the entity class
 * passed in. The constructor chooses the observed entity types and stores the matching id. The
 * background load builds the collection from whichever id was set.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;

import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionTupleCollection;

import java.util.UUID;

public class PromoActionListLoader extends ResultLoaderBase<PromoActionTupleCollection> {

    private UUID _activityId;
    private UUID _customerId;
    private DisplayItemsType _type;

    public PromoActionListLoader(Context context, Class<?> forClass, UUID entityId, DisplayItemsType type) {
        super(context);

        // For any other class neither id is set and no classes are observed, so loading falls to
        // the customer branch with a null id.
        if (forClass.equals(ActivitySfa.class)) {
            this.setObservedClasses(PromoActionInstance.class, ActivityQuestionnaire.class);
            _activityId = entityId;
        } else if (forClass.equals(Customer.class)) {
            this.setObservedClasses(PromoAction.class);
            _customerId = entityId;
        }
        _type = type;
    }

    @Override
    protected PromoActionTupleCollection loadInBackgroundSafe() {
        // The activity id is set only for ActivitySfa, so its presence decides the branch.
        if (_activityId != null) {
            return new PromoActionTupleCollection(ActivitySfa.class, _type, _activityId);
        } else {
            return new PromoActionTupleCollection(Customer.class, _type, _customerId);
        }
    }
}
