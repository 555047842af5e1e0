/*
 * Keeps one copy of the same entity per tenant, all sharing one id, and forwards saves, upload
 * requests and refreshes to each copy through the DAO. The constructor taking an entity keeps it
 * first, then fills in tenants that have no copy by loading one with the first entity's id or
 * cloning the first entity. The constructor taking a class creates a fresh instance per tenant
 * under a new random id. The first entry stands for the whole proxy in getName and getDataState.
 */
package cz.solmetro.sfa.data;

import android.util.Log;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.sfa.SfaApp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class MultiTenantProxyBase<TEntity extends UploadableEntity & INameProvider, TFilter extends IDaoFilter> 
	implements INameProvider {
					
		/**
		 * Index 0 is the reference copy whose id, name and data state the other tenants' copies
		 * follow.
		 */
		protected List<TEntity> entities;
		
		private Class<TEntity> _creator;
		private ISfaDao<TEntity> _dao;		
		
		public MultiTenantProxyBase(TEntity emptyEntity, ISfaDao<TEntity> dao) {
			
			entities = null;
			_dao = dao;
			
			// The runtime class of the given entity becomes the factory that getNewEntity
			// instantiates later.
			_creator = (Class<TEntity>) emptyEntity.getClass();
			entities = new ArrayList<TEntity>();
			
			entities.add(emptyEntity);
			List<ITenant> tenants = SfaApp.getAllTenants();	
			
			
			ensureAllTenants(tenants);
		}

		public MultiTenantProxyBase(Class<TEntity> creator, ISfaDao<TEntity> dao) {
			 
			_creator = creator;			
			_dao = dao;
			
			entities = new ArrayList<TEntity>();
			
			List<ITenant> tenants = SfaApp.getAllTenants();			
			
			// Generated once outside the loop so that every tenant's copy gets the same id.
			UUID uid = UUID.randomUUID();
			
			for(ITenant tenant : tenants) {
				
				TEntity newEntity = getNewEntity();				
				
				newEntity.setId(uid);				
				newEntity.setDb(DbAdapter.getInstance().getDb(tenant));								
				entities.add(newEntity);
			}
		}
		
		/**
		 * Uses the class's no-argument constructor by reflection and returns null when
		 * instantiation throws.
		 */
		private TEntity getNewEntity() {
						
			TEntity result = null;
			
			try {
				result = _creator.newInstance();
			} catch (Exception e) {				 
				result = null;
			}			
			
			return result;
		}
		
		private UUID getUid() {
			
			if (entities == null || entities.size() == 0) {
				return UUID.randomUUID();
			}
			else {
				return entities.get(0).getId();
			}
		}				
		
		/**
		 * For each tenant, the inner scan marks the tenant as loaded when any entity already
		 * belongs to it, so a tenant never gets two copies. Otherwise the DAO is asked for the
		 * record with the shared id in that tenant. Only when the DAO returns null is a copy
		 * cloned from the first entity, given the same id and bound to that tenant's database.
		 */
		private void ensureAllTenants(List<ITenant> tenants) {
			
			for(ITenant tenant : tenants) {
				
				 boolean loaded = false;
				 
				 for (TEntity listEntity : entities) {					 
					 if (listEntity.getTenant().getId().equals(tenant.getId())) {
						 loaded = true;						 
					 }
				 }
				 
				 if (!loaded) {
					 
					 TEntity entity = _dao.load(getUid(), tenant);
					 
					 if (entity != null) {
						 entities.add(entity);
					 }
					 else {		
						 
						 TEntity newEntity;
						 
						 if (entities == null || entities.size() == 0) {
							 newEntity = getNewEntity();
						 } 
						 else {							 
							 newEntity = clone(entities.get(0));
						 }
						 
						 newEntity.setId(entities.get(0).getId());
						
						 newEntity.setDb(DbAdapter.getInstance().getDb(tenant));
									
						entities.add(newEntity);
					 }
				 }
				
			}
		}
		
		public abstract MultiTenantProxyBase<TEntity,TFilter> create(String name);
		
		protected abstract TEntity clone(TEntity item);
		
		public TEntity get(ITenant tenant) {
			
			for (TEntity entity : entities) {
				if (entity.getTenant().getId().equals(tenant.getId())) {
					return entity;
				}
			}
			
			return null;
		}

		@Override
		public String getName() {
			return entities.get(0).getName();
		}
		
		public void save() { 
			
			if (entities != null) {
				
				for (TEntity entity : entities) {		
					Log.i("TEntity", "MultiTenantProxy<TEntity>.save(" +
							entity.getTenant().getName() + "/" + entity.getId().toString() + ")");
					_dao.save(entity);
				}
			}
		}
		
		public TEntity getTEntity(ITenant tenant) {
			
			for(TEntity getEntity : entities) {
				// Unlike get, this skips entities whose tenant is null.
				if (getEntity.getTenant() != null && tenant.getId().equals(getEntity.getTenant().getId())) {
					return getEntity;
				}
			}
			
			return null;
		}
			
		 public void requestUpload() {
			 
			 for (TEntity entity : entities) {				 
				 entity.requestUpload();
			 }
		 }
		 
		 public Object getDataState() {
			 return entities.get(0).getDataState();
		 }

		public void refresh() {
			 for (TEntity entity : entities) {
				_dao.refresh(entity);
			 }
		} 
}
