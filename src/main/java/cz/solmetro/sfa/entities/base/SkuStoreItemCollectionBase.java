/*
 * Wraps a caller-supplied list of stock items and keeps a second list holding only the items whose
 * state is Active. getSize, positional get and iteration read that active list. The lookups by
 * purpose and SKU, findEqualItem and save work on the full list. The active list is rebuilt only
 * in the constructor and after add, so items whose state changes elsewhere are not reflected until
 * the next add.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuStoreItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SkuStoreItemCollectionBase implements Serializable, Iterable<SkuStoreItem> {
	private static final long serialVersionUID = 1605529111728593182L;

	/**
	 * The caller's list itself is stored, so add also grows the list the caller passed in.
	 */
	private List<SkuStoreItem> items;
	/**
	 * Derived from items and filled only by updateActiveItems.
	 */
	private List<SkuStoreItem> activeItems;

	public SkuStoreItemCollectionBase(List<SkuStoreItem> items) {
		if (items == null) {
			throw new IllegalArgumentException();
		}
		this.items = items;
		updateActiveItems();
	}

	public int getSize() {
		return activeItems.size();
	}

	public SkuStoreItem get(int index) {
		return activeItems.get(index);
	}
	
	/**
	 * Scans the full list, inactive items included, and returns the first match in list order, or
	 * null when nothing matches; getAllForSku returns every match instead.
	 */
	public SkuStoreItem get(UUID purposeId, UUID skuId) {
		for (SkuStoreItem storeItem : items) {
			if (storeItem.getPurposeId().equals(purposeId) && storeItem.getSkuId().equals(skuId)) {
				return storeItem;
			}
		}
		return null;
	}
	
	public List<SkuStoreItem> getAllForSku(UUID purposeId, UUID skuId) {
		List<SkuStoreItem> list = new ArrayList<>();

		for (SkuStoreItem storeItem : items) {
			if (storeItem.getPurposeId().equals(purposeId) && storeItem.getSkuId().equals(skuId)) {
				list.add(storeItem);
			}
		}
		return list;
	}
	
	/**
	 * Filters the full list rather than activeItems, so it checks the Active state itself and also
	 * requires an amount strictly above zero; an active item with amount zero is left out.
	 */
	public List<SkuStoreItem> getAllActive(UUID purposeId) {
		List<SkuStoreItem> list = new ArrayList<>();

		for (SkuStoreItem storeItem : items) {
			if (storeItem.getPurposeId().equals(purposeId) 
			&& storeItem.getState().equals(EntityState.Active)
			&& storeItem.getAmount().moreThan(SfaDecimal.ZERO)) {
				list.add(storeItem);
			}
		}
		return list;
	}

	/**
	 * Clears and refills the same list object, which is created on the first call from the
	 * constructor.
	 */
	private void updateActiveItems() {
		if (activeItems == null) {
			activeItems = new ArrayList<SkuStoreItem>();
		}

		activeItems.clear();

		for (SkuStoreItem storeItem : items) {
			if (storeItem.getState().equals(EntityState.Active)) {
				activeItems.add(storeItem);
			}
		}
	}

	@Override
	public Iterator<SkuStoreItem> iterator() {
		return activeItems.iterator();
	}

	/**
	 * Collects every item whose isEqualTo accepts the movement item, then sorts by state value in
	 * descending order, so the match with the highest value wins; for example, state values 0 and
	 * 1 return the item with 1. Collections.sort is stable, so ties keep list order. Returns null
	 * when there is no match.
	 */
	public SkuStoreItem findEqualItem(SkuMovementItem item) {
		List<SkuStoreItem> list = new ArrayList<SkuStoreItem>();
		for (SkuStoreItem storeItem : items) {
			if (storeItem.isEqualTo(item)) {
				list.add(storeItem);
			}
		}

		Collections.sort(list, new Comparator<SkuStoreItem>() {
			@Override
			public int compare(SkuStoreItem item, SkuStoreItem item2) {
				if (item.getState().getValue() < item2.getState().getValue()) {
					return 1;
				} else {
					if (item.getState().getValue() > item2.getState().getValue()) {
						return -1;
					} else {
						return 0;
					}
				}
			}

		});

		if (list.size() > 0) {
			return list.get(0);
		}

		return null;
	}

	public void add(SkuStoreItem item) {
		items.add(item);

		updateActiveItems();
	}

	/**
	 * Saves the full list through the SkuStoreItem DAO, including inactive items.
	 */
	public void save() {
		SfaApp.getInstance().getDao(SkuStoreItem.class).save(items);
	}

}
