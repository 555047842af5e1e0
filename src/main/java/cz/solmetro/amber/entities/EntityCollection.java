/*
 * Holds a list of entities, loaded from a DAO by a filter, a filter plus tenant, or where-clauses
 * plus tenant, and adds UUID-based lookups on top. indexOf is a linear scan that contains, getById
 * and remove by id all build on, so each costs time proportional to the size. More entities can be
 * appended from id lists. save writes the whole collection through the DAO of its first element.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class EntityCollection<E extends SfaEntity> extends CollectionBase<E> {

	private static final long serialVersionUID = -2357669836900965064L;

	public EntityCollection() {
	}

	public EntityCollection(List<E> entities) {
		super(entities);
	}

	public EntityCollection(Class<E> entityType, IDaoFilter filter) {
		this(Application.getInstance().<E>getDao(entityType), filter);
	}

	public EntityCollection(ISfaDao<E> dao, IDaoFilter filter) {
		this(dao.getByFilter(filter));
	}

	public EntityCollection(ITenant tenant, ISfaDao<E> dao,
			IDaoFilter filter) {
		this(dao.getByFilter(filter,tenant));
	}

  public EntityCollection(ITenant tenant, ISfaDao<E> dao,
      IClause[] whereClause) {
    this(dao.getByFilter(whereClause,tenant));
  }

	@Override
	public EntityCollection<E> where(CollectionQuery<E, Boolean> query) {
		// Rewraps the base filter result so that chained calls keep the id helpers.
		return new EntityCollection<E>(super.where(query));
	}

	/**
	 * Every entity must have a non-null id, since equals is called on it. The first match wins,
	 * and -1 means not found.
	 */
	public int indexOf(UUID id) {
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(UUID id) {
		return this.indexOf(id) > -1;
	}

	public E getById(UUID id) {
		int index = this.indexOf(id);
		if (index > -1) {
			return this.get(index);
		}
		return null;
	}

	public void remove(UUID id) {
		int index = this.indexOf(id);
		if (index > -1) {
			// index is an int here, so this calls the list's remove by position, not the UUID
			// overload.
			this.remove(index);
		}
	}

	/**
	 * Removal goes through the iterator, so the list is changed in place without concurrent
	 * modification errors. An empty idList clears the whole collection.
	 */
	public void retainAll(List<UUID> idList) {
		Iterator<E> iterator = this.iterator();
		while (iterator.hasNext()) {
			E entity = iterator.next();
			if (!idList.contains(entity.getId())) {
				iterator.remove();
			}
		}
	}

	public List<UUID> toIdList() {
		return toIdList(this);
	}

	public List<String> toIdStringList() {
		return toIdStringList(this);
	}
	
	public void loadEntities(ISfaDao<E> dao, ArrayList<UUID> listidwithoutneed){
		if (dao == null) {
			throw new IllegalArgumentException();
		}
		// A null or empty list returns without touching the DAO. Loaded entities are appended with
		// no check for ones already present.
		if ((listidwithoutneed == null) || (listidwithoutneed.size() == 0)){
			return;
		}
		List<E> listofloadedenters = dao.getByIds(listidwithoutneed);
		for (E x : listofloadedenters) {
			this.add(x);
		}
	}
	
	public void loadEntitiesByString(ISfaDao<E> dao, ArrayList<String> listidwithoutneed){
		if (dao == null) {
			throw new IllegalArgumentException();
		}
		if ((listidwithoutneed == null) || (listidwithoutneed.size() == 0)){
			return;
		}
		ArrayList<UUID> newlist = new ArrayList<UUID>(listidwithoutneed.size());
		for (String s : listidwithoutneed) {
			// UUID.fromString throws IllegalArgumentException on a malformed string, before
			// anything is loaded.
			UUID u = UUID.fromString(s);
			newlist.add(u);
		}
		loadEntities(dao,newlist);
	}	
	public void save() {
		// An empty collection saves nothing, since the DAO comes from the first element. The whole
		// list then goes to that single DAO.
		if (this.size() > 0) {
			E first = this.get(0);
			ISfaDao<E> dao = first.getDao(first);
			dao.save(this);
		}
	}

	// static

	public static <E extends SfaEntity> List<UUID> toIdList(List<E> entities) {
		// A null list yields null rather than an empty list.
		if (entities == null) {
			return null;
		}

		List<UUID> idList = new ArrayList<UUID>();
		for (E entity : entities) {
			idList.add(entity.getId());
		}
		return idList;
	}

	public static <E extends SfaEntity> List<String> toIdStringList(
			List<E> entities) {
		// Unlike toIdList, a null list is not checked here and fails when iterated.
		List<String> idList = new ArrayList<String>();
		for (E entity : entities) {
			idList.add(entity.getId().toString());
		}
		return idList;
	}
	
}
