/*
 * Queries active settings of one setting type for one org unit and iterates a reduced view. It
 * keeps one setting per owner, with the lowest priority number winning, and then only the
 * survivors that carry a decimal value.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.filters.OrgUnitSettingFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class OrgUnitSettingByType implements Iterable<OrgUnitSetting> {

	private final OrgUnitSettingFilter filter = new OrgUnitSettingFilter();
	
	public OrgUnitSettingByType(UUID settingTypeId, UUID orgUnitId) {
		filter.state = EntityState.Active;
		filter.settingTypeId = settingTypeId;
		filter.orgUnitId = orgUnitId;
	}
	
	@Override
	public Iterator<OrgUnitSetting> iterator() {
		// The query runs again on each iterator() call, so each iteration reflects the rows stored
		// at that moment.
		List<OrgUnitSetting> tempList = Application.getInstance().getDao(OrgUnitSetting.class)
				.getByFilter(filter);
		List<OrgUnitSetting> listOfTemp = new ArrayList<OrgUnitSetting>();
		
		for (OrgUnitSetting t : tempList) {
			if(t.getOwnerId()!=null){
				OrgUnitSetting existed = null;
				for (OrgUnitSetting u : listOfTemp) {
					if(t.getOwnerId().equals(u.getOwnerId())){
						existed = u;
					}
				}
				
				if(existed==null || t.getPriority()<existed.getPriority()){
					// We replace both cases, when this is not existed or found is less important
					listOfTemp.remove(existed);
					listOfTemp.add(t);
				}
			}
		}
		
		// Decimal filtering happens after the per-owner choice. If owner A has priority 2 with a
		// decimal and priority 1 without, priority 1 wins and A then yields nothing.
		List<OrgUnitSetting> tempListDecimal = new ArrayList<OrgUnitSetting>();
		for (OrgUnitSetting t : listOfTemp) {
			if(t.getValueDecimal()!=null){
				tempListDecimal.add(t);
			}
		}
		
		return tempListDecimal.iterator();
	}
	
}
