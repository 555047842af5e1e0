/*
 * Builds the combined list for one activity's future promo actions and secondary placements step.
 * It loads the activity, then runs three DAO queries keyed to the activity's realization date,
 * area and customer. The first returns active secondary placements. The second returns promo
 * actions of customer-or-distributor types in ACTIVE or ENTERED_TO_ERP state. The third returns
 * ACTIVE distributor-type promo actions available on that date. The results are merged so each
 * distributor action appears once, then sorted by valid-from date.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionState;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.PromoActionFilter;
import cz.solmetro.sfa.filters.PromoActionTypeFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FuturePromoActionsAndSecondaryPlacementsLoader extends ResultLoaderBase<List<Object>> {
	private final UUID activityId;

	public FuturePromoActionsAndSecondaryPlacementsLoader(Context context, UUID activityId) {
		super(context);
		this.activityId = activityId;
	}

	@Override
	protected List<Object> loadInBackgroundSafe() {
		// Every filter below depends on this activity's realization date, area and customer.
		ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
		SecondaryPlacementFilter secondaryPlacementFilter = new SecondaryPlacementFilter();
		secondaryPlacementFilter.state = EntityState.Active;
		secondaryPlacementFilter.futureFromDate = activity.getRealizationDate();
		secondaryPlacementFilter.customerIdInScope = activity.getCustomerId();
		secondaryPlacementFilter.areaId = activity.getAreaId();

		List<SecondaryPlacement> futureSecondaryPlacements = SfaApp.getInstance().getDao(SecondaryPlacement.class).getByFilter(secondaryPlacementFilter);

		PromoActionTypeFilter customerPromoActionTypeFilter = new PromoActionTypeFilter();
		customerPromoActionTypeFilter.isCustomerOrDistributorActionAllowed = true;

		PromoActionFilter promoActionFilter = new PromoActionFilter();
		promoActionFilter.states = new PromoActionState[]{
			PromoActionState.ACTIVE,
			PromoActionState.ENTERED_TO_ERP
		};
		promoActionFilter.futureFromDate = activity.getRealizationDate();
		promoActionFilter.areaId = activity.getAreaId();
		promoActionFilter.customerIdInScope = activity.getCustomerId();
		promoActionFilter.promoActionTypeFilter = customerPromoActionTypeFilter;

		List<PromoAction> futurePromoAction = SfaApp.getInstance().getDao(PromoAction.class).getByFilter(promoActionFilter);

		PromoActionTypeFilter distributorPromoActionTypeFilter = new PromoActionTypeFilter();
		distributorPromoActionTypeFilter.isDistributorActionAllowed = true;

		promoActionFilter = new PromoActionFilter();
		promoActionFilter.state = PromoActionState.ACTIVE;
		promoActionFilter.availableFor = activity.getRealizationDate();
		promoActionFilter.customerDistributorAreaId = activity.getAreaId();
		// The customer narrows the distributor query only when the assigned-distributors setting
		// is on; otherwise the field stays null.
		promoActionFilter.customerIdForAssignedDistributor = Setting.getCustomerAssignedDistributorsEnabled() ? activity.getCustomerId() : null;
		promoActionFilter.promoActionTypeFilter = distributorPromoActionTypeFilter;

		List<PromoAction> distributorActivePromoActions = SfaApp.getInstance().getDao(PromoAction.class).getByFilter(promoActionFilter);

		List<Object> result = new ArrayList<>(futureSecondaryPlacements);
		result.addAll(futurePromoAction);
		// Removing and then re-adding keeps one copy of each distributor action that the first
		// promo query also found, using PromoAction equality. For example, if action X is in both
		// lists, removeAll deletes it from the merged list and addAll adds one copy back at the
		// end.
		result.removeAll(distributorActivePromoActions);
		result.addAll(distributorActivePromoActions);

		// Orders ascending by valid-from date. Collections.sort is stable, so equal dates keep
		// their merge order. Any item that is not a placement is cast to PromoAction.
		Collections.sort(result, (o1, o2) -> {
			SfaDate o1Date = o1 instanceof SecondaryPlacement ? ((SecondaryPlacement)o1).getValidFrom() : ((PromoAction) o1).getValidFrom();
			SfaDate o2Date = o2 instanceof SecondaryPlacement ? ((SecondaryPlacement)o2).getValidFrom() : ((PromoAction) o2).getValidFrom();
			return o1Date.compareTo(o2Date);
		});

		return result;
	}
}
