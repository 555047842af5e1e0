/*
 * Defines an upload block that registers entity upload steps only for UserDayInfo, Customer,
 * ActivitySfa and DeviceLocation, followed by one SendUploadStep, under the same sending-data name
 * as UploadSync. The constructor passes the group and tenant to the base block and then registers
 * the steps.
 */
package cz.solmetro.sfa.sync;

import android.content.Context;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.sync.items.blocks.TenantBaseBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.EntityUploadStep;
import cz.solmetro.amber.sync.items.steps.SendUploadStep;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.UserDayInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadLocationSync extends TenantBaseBlock {

	public UploadLocationSync(SyncGroup group, ITenant tenant) {
		super(group, tenant);
		registerSteps(tenant);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.sending_data);
	}

	private void registerSteps(ITenant tenant) {
		Context context = getContext();
		// Every step receives this same list instance, so the four entity steps and the
		// SendUploadStep after them share one collection; each step is registered with an integer,
		// 1 for the entity steps and 5 for the send step.
		List<UploadableEntity> syncDates = new ArrayList<UploadableEntity>();

		registerStep(new EntityUploadStep<UserDayInfo>(this, syncDates, UserDayInfo.class, context.getString(R.string.days), tenant), 1);
		registerStep(new EntityUploadStep<Customer>(this, syncDates, Customer.class, context.getString(R.string.customers), tenant), 1);
		registerStep(new EntityUploadStep<ActivitySfa>(this, syncDates, ActivitySfa.class, context.getString(R.string.activities), tenant), 1);
		registerStep(new EntityUploadStep<DeviceLocation>(this, syncDates, DeviceLocation.class, context.getString(R.string.location_tracking_data), tenant), 1);
		registerStep(new SendUploadStep(this, syncDates, tenant), 5);
	}
}
