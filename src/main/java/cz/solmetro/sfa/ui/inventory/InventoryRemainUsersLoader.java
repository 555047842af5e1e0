/*
 * Builds, on a background thread, the list of active users who have not yet left a trace for the
 * given inventory. Org units come from the inventory's area scope set, and active chairs in those
 * units give the ids of the users who occupy them. Those ids select active users. Traces of the
 * inventory, counted from the last planned recurrence date or with no start date when there is
 * none, then remove their related users from that list.
 */
package cz.solmetro.sfa.ui.inventory;

import android.content.Context;

import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.ChairFilter;
import cz.solmetro.amber.filters.OrgUnitSetMemberFilter;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.amber.filters.UserFilter;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InventoryRemainUsersLoader extends ResultLoaderBase<List<User>> {

	private Inventory _inventory = null;
	
	public InventoryRemainUsersLoader (Context context, Inventory inventory) {
		super(context);
		
		_inventory = inventory;
	}
	
	@Override
	protected List<User> loadInBackgroundSafe() {

		OrgUnitSetMemberFilter setFilter = new OrgUnitSetMemberFilter();
		setFilter.entitySetId = _inventory.getAreaScopesId();
		
		List<UUID> usersInScope = new ArrayList<>();
		for(OrgUnitSetMember oust: SfaApp.getInstance().getDao(OrgUnitSetMember.class).getByFilter(setFilter)){
			usersInScope.add(oust.getOrgUnitId());
		}
		
		ChairFilter chairFilter = new ChairFilter();
		chairFilter.state = EntityState.Active;
		// An empty scope is sent as null rather than as an empty id list.
		chairFilter.orgUnitIds = usersInScope.size() <= 0? null : usersInScope;
		
		List<UUID> userIds = new ArrayList<>();
		for(Chair chair : SfaApp.getInstance().getDao(Chair.class).getByFilter(chairFilter)){
			userIds.addAll(chair.getOccupiedByUserIds());
		}
		
		UserFilter filter = new UserFilter();
		filter.state = EntityState.Active;
		// A user who occupies several chairs appears in userIds more than once.
		filter.ids = userIds;
		
		Date lastDate = null;
		
		// Only recurring inventories get a lower bound; for any other mode lastDate stays null and
		// the trace query below has no from date.
		if (_inventory.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE)){
			SchedulingTriggerPlanItemFilter itemFilter = new SchedulingTriggerPlanItemFilter();
			itemFilter.parentId = _inventory.getId();
			itemFilter.to = new Date();
			// One plan item planned up to now is requested, and its planned date becomes the start
			// of the period in which traces are counted.
			itemFilter.limitRows = 1L;
			
			List<SchedulingTriggerPlanItem> items = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(itemFilter);
			
			if(items.size() > 0)
				lastDate = items.get(0).getPlannedDateTime();
		}
		
		List<User> remainUsers = getDao(User.class).getByFilter(filter);
		
		SchedulingTriggerSfaTraceFilter inventoryTrace = new SchedulingTriggerSfaTraceFilter();
		inventoryTrace.parentId = _inventory.getId();
		inventoryTrace.from = lastDate;
		
		List<SchedulingTriggerSfaTrace> traces = SfaApp.getInstance().getDao(SchedulingTriggerSfaTrace.class).getByFilter(inventoryTrace);
		
		for(SchedulingTriggerSfaTrace trace : traces){
			// Each trace's user is loaded by id and matched with equals. A user with no match
			// gives -1 and is skipped, and remove drops only one matching entry.
			int index = remainUsers.indexOf(getDao(User.class).load(trace.getRelatedUserId()));
			
			if (index > -1){
				remainUsers.remove(index);
			}
		}
		return remainUsers;
	}
}
