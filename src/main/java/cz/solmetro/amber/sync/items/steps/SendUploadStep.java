/*
 * Uploads a tenant's pending entities to the server. The given list is first filtered in place to
 * entities whose canUpload() holds. Each remaining entity's beforeUpload() hook runs, and the list
 * is saved in one database transaction. The entities are then wrapped by EntityUploadPreperation,
 * serialized to JSON and sent within the tenant's session. finishUpload() is called only after the
 * upload call returns, so an upload that throws leaves the entities unmarked.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.utils.EntityUploadPreperation;
import cz.solmetro.amber.sync.utils.EntityUploadSerializer;
import cz.solmetro.amber.utils.ToStringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SendUploadStep extends TenantBaseStep {

	/**
	 * This is the caller's own list; the step removes entries from it, so it must be mutable and
	 * the caller sees the reduced list afterwards.
	 */
	private final List<UploadableEntity> entities;

	public SendUploadStep(SyncBlock syncBlock, List<UploadableEntity> entities, ITenant tenant) {
		super(syncBlock, tenant);
		
		this.entities = entities;
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.sending_data);
	}

	@Override
	public void onProgress(Message message) {
		super.onProgress(new Message(message.getType(), message.getMessage()));
	}

	@Override
	public void executeForTenant() throws Exception {
		
		// The decoding message is shown even when the list is empty and the step returns at once.
		this.onProgress(this.getContext().getString(R.string.sync_decodingdata));
		
		if (this.entities.size() == 0)
			return;

		// prvni zbavime seznam se zaznamu, ktere neni vhodne posilat na server
		removeUnwantedEntities(this.entities);

		// provedeme pred uploadove akce
		callBeforeUpload(this.entities);
		// For example, 10 entities of which 3 cannot be uploaded log "reduced to 7 objects", and
		// only if advanced sync logging is on.
		logAdvancedInfo("SendUploadStep - reduced to " + entities.size() + " objects");
		
		
		// zabalime zaznamy do serializovatelneho balicku
    	EntityUploadPreperation uploadPreperation = new EntityUploadPreperation(this.entities);
		// a serializujeme
		String serializedObjects = new EntityUploadSerializer().
				getJsonSerializer().
				serialize(uploadPreperation.prepare());

		RemoteServerService serverService = this.getServerService();

		// na serveru provedeme zapsani dat
		serverService.uploadData(this.getSyncManager().getSessionId(this.getTenant()), this.getTenant(), serializedObjects, this);
		
		
		// nakonec odznacime objekty jako odeslane
		uploadPreperation.finishUpload();

		logAdvancedInfo("SendUploadStep - finished successfully");
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
			.add("Tenant", this.getTenant())
			.toString();
	}

	private void removeUnwantedEntities(List<UploadableEntity> entities) throws Exception {
		
		// Removals are collected first because removing from the list while iterating it with
		// for-each would throw ConcurrentModificationException.
		List<UploadableEntity> entitiesForRemove = new ArrayList<UploadableEntity>();
		
		// v seznamu skutecnych zaznamu z DAO je cele neco jineho, nez co chci nahrat, tak si udelam seznam
		for (UploadableEntity uploadableEntity : entities) {
			if (!uploadableEntity.canUpload())
				entitiesForRemove.add(uploadableEntity);
		}
		
		entities.removeAll(entitiesForRemove);
	}
	
	private void callBeforeUpload(List<UploadableEntity> entities) throws Exception {
		
		// zavolani event handleru pred uploadem dat

		for (UploadableEntity uploadableEntity : entities) {
			uploadableEntity.beforeUpload();
		}
		
		// a ulozeni stavu
		saveEntities(entities);
	}

	/**
	 * All saves run inside one transaction on the tenant's database, each through the DAO matching
	 * the entity's own type.
	 */
	private void saveEntities(final List<UploadableEntity> entities) throws Exception {
		DbAdapter.getInstance()
		.getDb(getTenant())
		.doTransaction(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (UploadableEntity uploadableEntity : entities) {
					getDao(uploadableEntity).save(uploadableEntity, getTenant());
				}
				return null;
			}
		});
	}
}
