/*
 * Loads, in the background, the active promo action instances of one promo action for one
 * customer, ordered newest first by activity date. The constructor registers PromoActionInstance
 * and Blob as observed classes with the base loader. loadInBackgroundSafe builds a filtered
 * collection from the DAO and sorts it in place before returning it.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.filters.PromoActionInstanceFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

public class PromoActionInstanceListLoader extends ResultLoaderBase<EntityCollection<PromoActionInstance>> {

	private final PromoAction _promoAction;
	private final UUID _customerId;

	public PromoActionInstanceListLoader(Context context, PromoAction promoAction, UUID customerId) {
		super(context);
		// Blob is observed alongside the instances; the rows built from this result include a
		// has-photo column.
		setObservedClasses(PromoActionInstance.class, Blob.class);

		_promoAction = promoAction;
		_customerId = customerId;
	}

	@Override
	protected EntityCollection<PromoActionInstance> loadInBackgroundSafe() {
		PromoActionInstanceFilter filter = new PromoActionInstanceFilter();
		filter.customerId = _customerId;
		// The promo action's id is read at load time, not in the constructor, so _promoAction must
		// be non-null by then.
		filter.promoActionId = _promoAction.getId();
		filter.state = EntityState.Active;

		EntityCollection<PromoActionInstance> collection = new EntityCollection<PromoActionInstance>(getDao(PromoActionInstance.class), filter);
		sort(collection);

		return collection;
	}

	private void sort(EntityCollection<PromoActionInstance> instances) {
		// Instances without a date go last, and dated ones descend by time. For times 100, none
		// and 500 the order becomes 500, 100, none.
		Collections.sort(instances, new Comparator<PromoActionInstance>() {
			@Override
			public int compare(PromoActionInstance instance1, PromoActionInstance instance2) {
				Date date1 = getActivityDate(instance1);
				Date date2 = getActivityDate(instance2);

				if (date1 == null && date2 == null) {
					return 0;
				}
				if (date1 == null) {
					return 1;
				}
				if (date2 == null) {
					return -1;
				}

				//reversed order
				if (date1.getTime() < date2.getTime()) {
					return 1;
				} else if (date1.getTime() > date2.getTime()) {
					return -1;
				}
				return 0;
			}

			// Uses the realization begin when set, otherwise the realization date converted with
			// toDate. An instance with no activity has no date and sorts last.
			private Date getActivityDate(PromoActionInstance instance) {
				ActivitySfa activity = instance.getActivity();
				if (activity == null) {
					return null;
				}
				return activity.getRealizationBegin() == null ? activity.getRealizationDate().toDate() : activity.getRealizationBegin();
			}
		});
	}
}
