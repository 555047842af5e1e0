/*
 * Base for persisted entities: it holds a random UUID identity, which alone drives equals and
 * hashCode, plus a data state, a delete flag and a bound Db that supplies the tenant.
 * Property-change listeners are kept per property, and the null key holds listeners that hear
 * every change. triggerChange notifies listeners at once, but inside updateEntity it only collects
 * changes, which are fired after the runnable ends. DAO and server-type lookups go through the
 * Application singleton, and save hands this entity to its DAO together with the tenant of its Db.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.Db;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.properties.IEntityProperty;
import cz.solmetro.amber.properties.PropertyChange;
import cz.solmetro.amber.properties.PropertyChangeEvent;
import cz.solmetro.amber.properties.PropertyChangeListener;
import cz.solmetro.amber.utils.ToStringHelper;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SfaEntity implements Serializable
{
	/**
	 * Serializable view carrying only the entity's id.
	 */
	public static class Json
	{
		public final UUID id;

		public Json(SfaEntity entity)
		{
			this.id = entity.id;
		}
	}

	public static class Fields
	{
		/**
		 * DEFINICE NAZVŮ PROPERTIES
		 */

		/** Pole id */
		public static final String ID = "id";
		
		/** Pole row_full_content_loaded */
		public static final String ROW_FULL_CONTENT_LOADED = "row_full_content_loaded";
		
		/** Pole row_is_allowed */
		public static final String ROW_IS_ALLOWED = "row_is_allowed";

	}

	public enum DataState
	{
		NEW,
		LOADED,
		DELETED
	}

	/**
	 * DEFINICE NAZVŮ SLOUPCŮ
	 */

	/** Sloupec id. */
	public static final String FIELD_NAME_ID = Fields.ID;
	
	/** Sloupec row_full_content_loaded */
	public static final String FIELD_NAME_ROW_FULL_CONTENT_LOADED = Fields.ROW_FULL_CONTENT_LOADED;
	/** Sloupec row_is_allowed */
	public static final String FIELD_NAME_ROW_IS_ALLOWED = Fields.ROW_IS_ALLOWED;

	/**
	 * --- Konec definice ---
	 */

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized entity has no Db and getTenant returns null until setDb is
	 * called again.
	 */
	private transient Db _db = null;

	private boolean deleteRequested = false;

	@JSON(include = false)
	public boolean isDeleteRequested()
	{
		return deleteRequested;
	}

	public void setDeleteRequested(boolean deleteRequested)
	{
		this.deleteRequested = deleteRequested;
	}

	/**
	 * Every instance starts as NEW; nothing in this class moves it to another state.
	 */
	private DataState _dataState = DataState.NEW;

	@JSON(include = false)
	public DataState getDataState()
	{
		return _dataState;
	}

	public void setDataState(DataState dataState)
	{
		this._dataState = dataState;
	}

	@DatabaseField(id = true, index = true, columnName = FIELD_NAME_ID)
	private UUID id = UUID.randomUUID();
	public UUID getId()
	{
		return id;
	}
	public void setId(UUID id)
	{
		this.id = id;
	}

	/**
	 * Stays null while no listener is registered: it is created on the first add and reset to null
	 * when the last listener is removed. The null key holds listeners for all properties.
	 */
	private Map<IEntityProperty<?, ?>, List<PropertyChangeListener>> _propertyChangeListeners;
	/**
	 * Non-null only while updateEntity runs; triggerChange uses it to tell batching from immediate
	 * firing.
	 */
	private PropertyChangeEvent _propertyChangeEvent;


	public abstract void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException;

	public void updatedFromJson(boolean upload)
	{
	}

	public void triggerChange(Object oldValue, Object newValue)
	{
		// The property passed on is null, so the three-argument form returns at once and no
		// listener is notified.
		triggerChange(null, oldValue, newValue);
	}

	public void triggerChange(IEntityProperty<?, ?> property)
	{
		triggerChange(property, null, null);
	}

	public void triggerChange(IEntityProperty<?, ?> property, Object oldValue, Object newValue)
	{
		// Without a property or any listener there is nobody to tell, so no PropertyChange is even
		// built.
		if (property == null || _propertyChangeListeners == null)
		{
			return;
		}

		PropertyChange change = new PropertyChange(property, oldValue, newValue);
		// Immediate mode notifies the general (null-key) listeners first and then the property's
		// own listeners, with the same event. Inside updateEntity the change is only appended.
		if (_propertyChangeEvent == null)
		{
			PropertyChangeEvent event = new PropertyChangeEvent(this, change);
			firePropertyChange(null, event);
			firePropertyChange(property, event);
		}
		else
		{
			_propertyChangeEvent.addChange(change);
		}
	}



	/**
	 * HashCode pouze z ID !!!
	 */
	@Override
	public int hashCode()
	{
		// Built from the id alone to match equals, so calling setId while the entity sits in a
		// hash-based collection breaks lookups there.
		final int prime = 31;
		return prime + getId().hashCode();
	}
	
	/**
	 * Rovnaji se, pokud maji stejne Id !!!
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		// Exact class match: a subclass instance with the same id is not equal.
		if (!obj.getClass().equals(this.getClass()))
			return false;

		SfaEntity other = (SfaEntity) obj;
		if (!this.getId().equals(other.getId()))
			return false;
		return true;
	}
	
	public boolean equalsId(UUID id) {
		// A null argument gives false instead of an exception.
		return id != null && getId().equals(id);
	}

	/*
	 * Metoda pro spravne ziskani id. Funguje i pro prazdny objekt.
	 */
	public UUID getNullableId(SfaEntity entity)
	{
		return EntityUtils.getNullableId(entity);
	}

	public String getNullableServerType(SfaEntity entity)
	{
		return EntityUtils.getNullableServerType(entity);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		addPropertyChangeListener(null, listener);
	}

	/**
	 * The same listener added twice for one property is kept once, because contains compares with
	 * equals.
	 */
	public void addPropertyChangeListener(IEntityProperty<?, ?> property, PropertyChangeListener listener)
	{
		if (_propertyChangeListeners == null)
		{
			_propertyChangeListeners = new HashMap<IEntityProperty<?, ?>, List<PropertyChangeListener>>();
		}

		List<PropertyChangeListener> listeners = _propertyChangeListeners.get(property);
		if (listeners == null)
		{
			listeners = new ArrayList<PropertyChangeListener>();
			listeners.add(listener);
			_propertyChangeListeners.put(property, listeners);
		}
		else if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		removePropertyChangeListener(null, listener);
	}

	public void removePropertyChangeListener(IEntityProperty<?, ?> property, PropertyChangeListener listener)
	{
		if (_propertyChangeListeners != null)
		{
			List<PropertyChangeListener> listeners = _propertyChangeListeners.get(property);
			if (listeners != null)
			{
				listeners.remove(listener);
				// Empty lists and an empty map are dropped so that triggerChange can stop early on
				// a null map.
				if (listeners.isEmpty())
				{
					_propertyChangeListeners.remove(property);
					if (_propertyChangeListeners.isEmpty())
					{
						_propertyChangeListeners = null;
					}
				}
			}
		}
	}

	private void firePropertyChange(IEntityProperty<?, ?> property, PropertyChangeEvent event)
	{
		if (_propertyChangeListeners == null)
		{
			return;
		}

		// Exact-key lookup only: general listeners are reached just when null is passed as the
		// property.
		List<PropertyChangeListener> listeners = _propertyChangeListeners.get(property);
		if (listeners != null)
		{
			for (PropertyChangeListener listener : listeners)
			{
				listener.propertyChange(event);
			}
		}
	}

	public void save()
	{
		SfaEntity entity = this;
		ISfaDao<SfaEntity> dao = getDao(entity);
		// The DAO is chosen for the runtime class; the tenant is null when no Db is bound.
		dao.save(this, getTenant());
	}

	public void  saveRelations()
	{
	}

	@JSON(include = false)
	public Db getDb()
	{

		return _db;
	}

	public void setDb(Db db)
	{
		// The first assignment, or a Db with the same database path, is accepted; moving to
		// another path throws.
		if (_db != null && !db.getDatabasePath().equals(_db.getDatabasePath())){
			throw new RuntimeException("Database of entity cannot be changed");
		}

		this._db = db;
	}

	@JSON(include = false)
	public ITenant getTenant()
	{
		if (_db == null)
			return null;

		return _db.getTenant();
	}

	public void updateEntity(Runnable runnable)
	{
		try
		{
			// A fresh event collects every change triggered while the runnable runs.
			_propertyChangeEvent = new PropertyChangeEvent(this);
			runnable.run();
			
			// A property changed several times in the runnable gets one call with its merged change.
			Iterator<PropertyChange> iterator = _propertyChangeEvent.getChanges().iterator();
			while (iterator.hasNext())
			{
				PropertyChange change = iterator.next();
				IEntityProperty<?, ?> property = change.getProperty();
				firePropertyChange(property, _propertyChangeEvent.createForProperty(property));
			}
			
			// In batch mode the general listeners hear the whole event once, after the
			// per-property listeners. This is the reverse of the order used in immediate mode.
			firePropertyChange(null, _propertyChangeEvent);
		}
		finally
		{
			// Runs even when the runnable throws. Listeners then get nothing, and later
			// triggerChange calls fire immediately again.
			if (_propertyChangeEvent != null)
			{
				_propertyChangeEvent.clearChanges();
				_propertyChangeEvent = null;
			}
		}
	}

	protected <T extends SfaEntity> ISfaDao<T> getDao(Class<T>type)
	{
		return getApp().getDao(type);
	}

	protected <T extends SfaEntity> ISfaDao<T> getDao(T entity)
	{
		return getApp().getDao(entity);
	}

	protected <T extends SfaEntity> ISfaDao<T> getDao(String entityName)
	{
		return getApp().getDao(entityName);
	}



	public <T extends SfaEntity> String getServerType(Class<T>type)
	{
		return getApp().getServerType(type);
	}

	public <T extends SfaEntity> String getServerType(T entity)
	{
		return getApp().getServerType(entity);
	}



	@JSON(include = false)
	public String getServerType()
	{
		return getServerType(this);
	}

	@JSON(include = false)
	private Application getApp()
	{
		return Application.getInstance();
	}

	@Override
	public String toString()
	{
		// Only the id and the data state are printed.
		return new ToStringHelper(this, false)
			.add("Id", id)
			.add("DataState", _dataState)
			.toString();
	}

	@JSON(include = false)
	public boolean isSaveBroadcastAllowed()
	{
		return true;
	}
}
