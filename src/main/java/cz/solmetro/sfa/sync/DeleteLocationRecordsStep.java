/*
 * Trims the tenant's tracked device locations during a sync run. It asks the DAO for the tracking
 * records that the deleting filter matches, keeps the first record and flags every other one for
 * deletion. The flagged records are saved back in a single call. The DAO, the tenant and the sync
 * manager all come from TenantBaseStep, and the step does nothing while the manager is in test
 * mode.
 */
package cz.solmetro.sfa.sync;

import android.content.Context;

import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.items.steps.TenantBaseStep;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.DeviceLocationType;
import cz.solmetro.sfa.filters.DeviceLocationFilter;

import java.util.List;

/**
 * Removes the tracked device locations that an earlier upload has already sent (local_changes is
 * false), so the table does not grow day by day. The newest tracked location is kept, because the
 * location tracking info screens show it. Locations still waiting for upload are never touched.
 */
public class DeleteLocationRecordsStep extends TenantBaseStep {

	public DeleteLocationRecordsStep(SyncBlock syncBlock, ITenant tenant) {
		super(syncBlock, tenant);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.location_tracking_data);
	}

	@Override
	protected void executeForTenant() throws Exception {
		// Test mode changes no data.
		if (getSyncManager().isInTestMode()) {
			return;
		}

		ISfaDao<DeviceLocation> dao = getDao(DeviceLocation.class);
		DeviceLocationFilter filter = new DeviceLocationFilter();
		filter.type = DeviceLocationType.LOCATION_TRACKING;
		filter.forDeleting = true;
		// Newest first (the filter's default sorting), so the first one is the one kept.
		List<DeviceLocation> uploaded = dao.getByFilter(filter, getTenant());
		// With zero or one record there is nothing beyond the kept one, so the step does not save
		// or log.
		if (uploaded.size() <= 1) {
			return;
		}

		// subList is a view over the fetched list that starts after the kept record; with 5
		// records it covers indexes 1 to 4, so 4 records are flagged and the log reports 4.
		List<DeviceLocation> toDelete = uploaded.subList(1, uploaded.size());
		for (DeviceLocation location : toDelete) {
			location.setDeleteRequested(true);
		}
		// The flags set above change only the objects in memory; they reach the DAO only through
		// this save, which sends all flagged records at once.
		dao.save(toDelete, getTenant());

		logAdvancedInfo(String.format("DeleteLocationRecordsStep - %d uploaded locations deleted", toDelete.size()));
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
			.add("Tenant", getTenant())
			.toString();
	}
}
