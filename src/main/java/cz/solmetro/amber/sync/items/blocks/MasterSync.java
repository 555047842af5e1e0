/*
 * Downloads four entity types, one weighted step each and in this order: tenant records, blob
 * types, blob subtypes and blobs. All the steps are registered at construction. Each step is
 * scoped to the sync manager's main tenant, not to the tenant passed to the constructor.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.Tenant;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.EntityDownloadStep;

public class MasterSync extends DownloadBlock {

	public MasterSync(SyncGroup syncGroup, ITenant tenant) {
		super(syncGroup, tenant);
		registerSteps();
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.sync_tenant);
	}

	private void registerSteps() {
		ITenant tenant = getSyncManager().getMainTenant();

		registerStep(new EntityDownloadStep<Tenant>(this, Tenant.class,
				"Tenant", getContext().getString(R.string.sync_tenant), tenant),
				1);

		registerStep(
				new EntityDownloadStep<BlobType>(this, BlobType.class,
						"BlobType",
						getContext().getString(R.string.attachement_types),
						tenant), 1);

		// Blob subtypes are shown under the same label as blob types, so progress text cannot tell
		// these two steps apart.
		registerStep(
				new EntityDownloadStep<BlobSubType>(this, BlobSubType.class,
						"BlobSubType",
						getContext().getString(R.string.attachement_types),
						tenant), 1);

		registerStep(
				new EntityDownloadStep<Blob>(this, Blob.class, "Blob", getContext().getString(R.string.attachements), tenant),
				1);
	}
}
