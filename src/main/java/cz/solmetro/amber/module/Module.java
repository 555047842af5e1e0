/*
 * Base class for application modules: it holds the Application and offers helpers that forward
 * DAO, JSON transformer and chest registrations to it. Subclasses override init, createConfigs,
 * dependencies and the sync step hooks, whose base versions do nothing, return null or return an
 * empty array. ModuleLoader builds subclasses through a public constructor taking Application and
 * uses dependencies to order them.
 */
package cz.solmetro.amber.module;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Chest;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.sync.items.blocks.DownloadBlock;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.utils.JsonTransformer;

import flexjson.transformer.Transformer;

import java.util.List;
import java.util.Map;

public abstract class Module {
	private final Application _application;
	
	public Application app() {
		return _application;
	}
	
	public Module(Application app) {
		_application = app;
	}
	
	/**
	 * Puts the source into the application keyed by its class, so a later insert under the same
	 * class key goes to the same slot.
	 */
	protected <T extends Chest.Source<I, PARAMS>, I, PARAMS> void insertItemToChest(Class<T> clazz, T source) {
		_application.put(clazz, source);
	}
	
	protected <T extends SfaEntity> void registerDao(final Class<T> entityType, final ISfaDao<T> dao) {
		// Delegates with a null load name.
		registerDao(entityType, null, dao);
	}
	
	protected <T extends SfaEntity> void registerDao(final Class<T> entityType, final String loadName, final ISfaDao<T> dao) {
		_application.getDaoManager().registerDao(entityType, loadName, dao);
	}
	
	protected void registerJsonTransformer(Transformer transformer, Class<?>... targetClasses) {
		_application.getSyncManager().registerJsonTransformer(new JsonTransformer(transformer, targetClasses));
	}
	
	public void init() {
		
	}
	
	/**
	 * The default is null, not an empty map.
	 */
	public Map<String, Object> createConfigs() {
		return null;
	}
	
	/**
	 * In ModuleLoader.sort only entries that are Module subclasses affect load order; any other
	 * class listed here is ignored there.
	 */
	public Class[] dependencies() {
		return new Class[0];
	}
	
	public void registerDownloadSteps(final DownloadBlock downloadBlock, final ITenant tenant) {

	}
	
	public void registerUploadSteps(final SyncBlock uploadBlock, final List<UploadableEntity> entities, final ITenant tenant) {

	}
}
