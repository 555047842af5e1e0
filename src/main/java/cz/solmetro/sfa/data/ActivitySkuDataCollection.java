/*
 * Wraps the ActivitySkuData rows of one store check and offers lookup, filtering, sorting and bulk
 * presence updates over them. create loads the rows for a store check. filter walks the list once
 * and drops each row that fails any set criterion. It then sorts the survivors with one of the
 * static comparators and returns them as a new collection holding the same row objects. Both
 * checkAllItems methods change presence on the rows in place and save their entities through the
 * ActivitySku DAO in one batch call. Catalogue filters read only catalogue items valid for today,
 * so the results depend on the current date.
 */
package cz.solmetro.sfa.data;

import android.util.Log;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CompareUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.SkuCatalogueItemFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActivitySkuDataCollection implements Serializable, Iterable<ActivitySkuData> {
	private static final long serialVersionUID = 6516759925695153210L;

	/**
	 * Never null, because the constructor rejects null; the caller's list is kept as is, not
	 * copied.
	 */
	private List<ActivitySkuData> list;
	
	/**
	 * Full name, then position. Both fields must be non-null on every row compared.
	 */
	public static final Comparator<ActivitySkuData> namePositionComparator = new Comparator<ActivitySkuData>() {
		@Override
		public int compare(ActivitySkuData lhs, ActivitySkuData rhs) {
			// nazev, pozice
			int result = lhs.skuName.compareTo(rhs.skuName);
			if (result == 0) { // primarni vysledek je equals -> zkusim druhy
				result = lhs.skuPosition.compareTo(rhs.skuPosition);
			}
			
			return result;
		}
	};
	
	/**
	 * SKU code, then short name; both must be non-null.
	 */
	public static final Comparator<ActivitySkuData> codeNameComparator = new Comparator<ActivitySkuData>() {
		@Override
		public int compare(ActivitySkuData lhs, ActivitySkuData rhs) {
			// kod, nazev;
			int result = lhs.skuCode.compareTo(rhs.skuCode);
			if (result == 0) { // primarni vysledek je equals -> zkusim druhy
				result = lhs.skuShortName.compareTo(rhs.skuShortName);
			}
			
			return result;
		}
	};
	
	/**
	 * Position, then short name. This is the default order in filter when no mode or an unlisted
	 * mode is given.
	 */
	public static final Comparator<ActivitySkuData> positionNameComparator = new Comparator<ActivitySkuData>() {
		@Override
		public int compare(ActivitySkuData lhs, ActivitySkuData rhs) {
			// pozice, nazev
			int result = lhs.skuPosition.compareTo(rhs.skuPosition);
			if (result == 0) { // primarni vysledek je equals -> zkusim druhy
				result = lhs.skuShortName.compareTo(rhs.skuShortName);
			}
			
			return result;
		}
	};

	
	public static final Comparator<ActivitySkuData> presencePositionNameComparator = new Comparator<ActivitySkuData>() {
		@Override
		public int compare(ActivitySkuData lhs, ActivitySkuData rhs) {
			
			// Present (state: present -> absent -> NULL)
			Integer lhsPresentNumeric = lhs.isPresent == null ? 2 : lhs.isPresent ? 0 : 1;
			Integer rhsPresentNumeric = rhs.isPresent == null ? 2 : rhs.isPresent ? 0 : 1;
			
			int result = lhsPresentNumeric.compareTo(rhsPresentNumeric);
			if (result == 0) { // primarni vysledek je equals -> zkusim druhy

			// pozice, nazev
				result = lhs.skuPosition.compareTo(rhs.skuPosition);
				if (result == 0) { // primarni vysledek je equals -> zkusim druhy
					result = lhs.skuShortName.compareTo(rhs.skuShortName);
				}
			}
			
			return result;
		}
	};	
	
	/**
	 * Sorts by inspection ordinal number, with position and then full name as tie-breakers.
	 */
	public static final Comparator<ActivitySkuData> orderOfInspectionPositionNameComparator = new Comparator<ActivitySkuData>() {
		@Override
		public int compare(ActivitySkuData lhs, ActivitySkuData rhs) {
			int result = 0;
			
			Integer nullTest = CompareUtils.getCompareResultIfNull(lhs.inspectionOrdinalNumber, rhs.inspectionOrdinalNumber);

			// A non-null result from the helper decides, unless it is 0. A null result leads to a
			// direct compareTo of the two ordinals in the else branch.
			if (nullTest != null) {
				result = nullTest;
				
				if (result == 0) { // primarni vysledek je equals -> zkusim dalsi kriteria
					result = lhs.skuPosition.compareTo(rhs.skuPosition);

					if (result == 0) { // primarni vysledek je equals -> zkusim dalsi kriteria
						result = lhs.skuName.compareTo(rhs.skuName);
					}
				}
			}
			else {
				result = lhs.inspectionOrdinalNumber.compareTo(rhs.inspectionOrdinalNumber);
				
				if (result == 0) { // primarni vysledek je equals -> zkusim dalsi kriteria
					result = lhs.skuPosition.compareTo(rhs.skuPosition);

					if (result == 0) { // primarni vysledek je equals -> zkusim dalsi kriteria
						result = lhs.skuName.compareTo(rhs.skuName);
					}
				}
			}
			
			return result;
		}
	};	

	/**
	 * An empty list is allowed; only null is rejected.
	 */
	public ActivitySkuDataCollection(List<ActivitySkuData> list) {
		if (list == null) {
			throw new IllegalArgumentException();
		}

		this.list = list;
	}
	
	/**
	 * storeCheck must be non-null; rows are fetched by its id and tenant.
	 */
	public static ActivitySkuDataCollection create(ActivityStoreCheck storeCheck) {
		return new ActivitySkuDataCollection(ActivitySkuData.getByActivityStoreCheck(storeCheck.getId(), storeCheck.getTenant()));
	}

	public ActivitySkuData get(int index) {
		return list.get(index);
	}
	
	/**
	 * Linear scan that returns the first row with an equal id, or null if none matches. Each row
	 * scanned before the match needs a non-null id.
	 */
	public ActivitySkuData getById(UUID id) {
		for (ActivitySkuData asd : list) {
			if (asd.id.equals(id)) {
				return asd;
			}
		}
		
		return null;
	}
	
	/**
	 * Same linear scan, keyed by SKU id instead of row id.
	 */
	public ActivitySkuData getBySkuId(UUID id) {
		for (ActivitySkuData asd : list) {
			if (asd.skuId.equals(id)) {
				return asd;
			}
		}
		
		return null;
	}

	public int getSize() {
		return list.size();
	}

	@Override
	public Iterator<ActivitySkuData> iterator() {
		return list.iterator();
	}

	/**
	 * Criteria combine with AND, and a null or empty criterion is skipped. Catalogue data and the
	 * price range are loaded once before the loop. Category, brand, level, EAN and shelf-state
	 * checks load entities per row.
	 */
	public ActivitySkuDataCollection filter(ActivitySkuFilter filter) {
		List<ActivitySkuData> result = new ArrayList<ActivitySkuData>();
		
		Map<UUID, Integer> catalogueMap = new HashMap<UUID, Integer>();
		
		// nanoTime stamps split the run into phases that are logged in milliseconds at the end.
		// For example, 5,000,000 ns divided by 1,000,000 logs as 5.
		long millis0 = System.nanoTime();
		
		// Builds a map from SKU id to catalogue position, using only items that are active and
		// valid today.
		if (filter.topCatalogueId != null) { // id filtrovaciho katalogu
			SkuCatalogueItemFilter catalogueFilter = new SkuCatalogueItemFilter();
			catalogueFilter.skuCatalogueUid = filter.topCatalogueId;
			catalogueFilter.state = EntityState.Active;
			catalogueFilter.validForDate = SfaDate.getToday();

			for (SkuCatalogueItem catalogueItem : SfaApp.getInstance().getDao(SkuCatalogueItem.class).getByFilter(catalogueFilter)) {
				catalogueMap.put(catalogueItem.getSkuUid(), catalogueItem.getPosition());
			}
		}

		// When both ids are set, only SKUs also present in the top catalogue are kept, and the map
		// is replaced. For example, top {A,B} and composition {B,C} give {B}, with the composition
		// catalogue's positions.
		if (filter.catalogueUid != null) { // id katalogu skladby
			Map<UUID, Integer> tempCatalogueMap = new HashMap<UUID, Integer>();

			SkuCatalogueItemFilter catalogueFilter = new SkuCatalogueItemFilter();
			catalogueFilter.skuCatalogueUid = filter.catalogueUid;
			catalogueFilter.state = EntityState.Active;
			catalogueFilter.validForDate = SfaDate.getToday();

			for (SkuCatalogueItem catalogueItem : SfaApp.getInstance().getDao(SkuCatalogueItem.class).getByFilter(catalogueFilter)) {
				if (filter.topCatalogueId != null && !catalogueMap.containsKey(catalogueItem.getSkuUid())) {
					continue;
				}
				tempCatalogueMap.put(catalogueItem.getSkuUid(), catalogueItem.getPosition());
			}
			catalogueMap = tempCatalogueMap;
		}
		
		SfaDecimal minValue = null;
		SfaDecimal maxValue = null;

		// Either bound may be null, which leaves that side of the range open.
		if (filter.basicUnitPriceRangeId != null) {
			NumericRange range = SfaApp.getInstance().getDao(NumericRange.class).load(filter.basicUnitPriceRangeId);
			minValue = range.getMinValue();
			maxValue = range.getMaxValue();
		}
		
		long millis1 = System.nanoTime();
		long millis2 = System.nanoTime();
		
		for (ActivitySkuData asd : list) {
			// catalogueUid
			if (filter.catalogueUid != null || filter.topCatalogueId != null) { // id katalogu nebo vefiltrovaneho katalogu
				if (!catalogueMap.containsKey(asd.skuId)) {
					continue;
				}
			}

			// skuCode
			if (filter.code != null && !filter.code.isEmpty()) { // code kodu
				if (!filter.code.toLowerCase().equals(asd.skuCode.toLowerCase())) { // hledam skuCode
					// nesedi kod, zkusim EAN codes v dao
					Sku sku = SfaApp.getInstance().getDao(Sku.class).load(asd.skuId);
					
					boolean eanFound = false;
					for (SkuPackage skuPackage : sku.getPackages()) {
						if (filter.code.toLowerCase().equals(skuPackage.getEAN().toLowerCase())) {
							eanFound = true;
							break;
						}
					}
					
					if (!eanFound) {
						continue;
					}
				}
			}

			// nameLike
			if (filter.nameLike != null && !filter.nameLike.isEmpty()) { // jmeno kodu
				// Case-insensitive substring match; the short-name filter below works the same
				// way.
				if (!asd.skuName.toLowerCase().contains(filter.nameLike.toLowerCase())) {
					continue;
				}
			}
			
			// shortNameLike
			if (filter.shortNameLike != null && !filter.shortNameLike.isEmpty()) { // jmeno kodu
				if (!asd.skuShortName.toLowerCase().contains(filter.shortNameLike.toLowerCase())) {
					continue;
				}
			}

			// categoryUid
			if (filter.categoryUid != null) { // id skupinu skladby
				if (asd.skuCategoryId == null) {
					continue;
				}

				SkuCategory sc = SfaApp.getInstance().getDao(SkuCategory.class).load(asd.skuCategoryId);
				SkuCategory filterSc = SfaApp.getInstance().getDao(SkuCategory.class).load(filter.categoryUid);
				if (!sc.getHierarchyPath().contains(filterSc.getHierarchyPath())) {
					continue;
				}
			}

			// typeUid
			if (filter.typeUid != null) { // id typu kodu
				if (asd.skuTypeId == null || !asd.skuTypeId.equals(filter.typeUid)) {
					continue;
				}
			}
			
			// brandUid
			if (filter.brandUid != null) {
				if (asd.skuBrandId == null) {
					continue;
				}
				
				SkuBrand sb = SfaApp.getInstance().getDao(SkuBrand.class).load(asd.skuBrandId);
				SkuBrand filterSb = SfaApp.getInstance().getDao(SkuBrand.class).load(filter.brandUid);
				if (!sb.getHierarchyPath().contains(filterSb.getHierarchyPath())) {
					continue;
				}
			}
			
			// levelUid
			if (filter.levelUid != null) {
				if (asd.skuLevelId == null) {
					continue;
				}
				
				SkuHierarchyLevel shl = SfaApp.getInstance().getDao(SkuHierarchyLevel.class).load(asd.skuLevelId);
				SkuHierarchyLevel filterShl = SfaApp.getInstance().getDao(SkuHierarchyLevel.class).load(filter.levelUid);
				if (!shl.getHierarchyPath().contains(filterShl.getHierarchyPath())) {
					continue;
				}
			}

			// isPresent
			if (filter.isPresent != null) { // present
				// Value comparison of Boolean objects; a row without a presence value never matches.
				if (!filter.isPresent.equals(asd.isPresent)) {
					continue;
				}
			}
			// true keeps only rows with no presence value; false keeps only rows that have one.
			if (filter.isPresentNull != null) {
				if (filter.isPresentNull && asd.isPresent != null) {
					continue;
				}
				if (!filter.isPresentNull && asd.isPresent == null) {
					continue;
				}
			}
			// isOriginalProblem nebo nema byt na historii
			if (filter.isOriginalProblemOrNotPresent != null) {
				ShelfStateType sst = SfaApp.getInstance().getDao(ShelfStateType.class).load(asd.originalShelfStateId);
				// stav nelze dohledat, nebo polozka neni problem a je (na minulosti) dostupna -> zahodit
				if (sst == null || (!sst.isProblem() && sst.isPresent())) {
					continue;
				}
			}
			
			// isCheckedCompletely
			if (filter.isCheckedCompletely != null) { // checked
				if (asd.isCheckedCompletely() != null && asd.isCheckedCompletely().booleanValue()) {
					continue;
				}
			}
			if (filter.state != null) { // stav
				if (asd.state == null || !filter.state.equals(asd.state)) {
					continue;
				}
			}

			// Bounds are inclusive: a minimum of 10 keeps 10.0 and drops 9.99. Rows with no price
			// are dropped whenever a bound is set.
			if (minValue != null) { // filtr dle Basic Unit Price
				if (asd.skuPricePerBasicUnit == null || asd.skuPricePerBasicUnit < minValue.doubleValue()) {
					continue;
				}
			}
			if (maxValue != null) { // filtr dle Basic Unit Price
				if (asd.skuPricePerBasicUnit == null || asd.skuPricePerBasicUnit > maxValue.doubleValue()) {
					continue;
				}
			}
			
			result.add(asd);
		}
		
		long millis3 = System.nanoTime();
		if (filter.sortingMode != null) { // Order By dle parametru
			switch (filter.sortingMode) {
				case NAME:
					Collections.sort(result, namePositionComparator);
					break;
				case CODE:
					Collections.sort(result, codeNameComparator);
					break;
				case POSITION:
					// Catalogue order applies only with catalogueUid. With just topCatalogueId,
					// the map holds positions but sorting falls back to position and name.
					if (filter.catalogueUid != null) { // vybran katalog
						Collections.sort(result, new CatalogueComparator(catalogueMap));
					}
					else {
						Collections.sort(result, positionNameComparator);
					}
					break;
				case PRESENCE: {
					Collections.sort(result, presencePositionNameComparator);
				} break;
				case ORDER_OF_INSPECTION: {
					Collections.sort(result, orderOfInspectionPositionNameComparator);
				} break;
				default: // default je razeni dle pozice
					Collections.sort(result, positionNameComparator);
					break;
			}
		}
		else { // bez explicitniho razeni
			Collections.sort(result, positionNameComparator);
		}
		long millis4 = System.nanoTime();
		
		// Durations are written in milliseconds at error level under the tag "monitoring".
		Log.e("monitoring", "------------------------- ActivitySkuCollectionBase.filter  ------------------------------");
		Log.e("monitoring", "celkem " + Long.toString((millis4-millis0)/1000000));
		Log.e("monitoring", "1. cast " + Long.toString((millis1-millis0)/1000000));
		Log.e("monitoring", "2. cast " + Long.toString((millis2-millis1)/1000000));
		Log.e("monitoring", "3. cast " + Long.toString((millis3-millis2)/1000000));
		Log.e("monitoring", "4. cast " + Long.toString((millis4-millis3)/1000000));
		Log.e("monitoring", "--------------------------------------------------------------------------------------");
		
		// The new collection holds the same row objects, so edits through it affect this
		// collection's rows.
		return new ActivitySkuDataCollection(result);
	}
	
	/**
	 * Only rows with no presence value are advanced, via switchPresent(null). They are saved in a
	 * single call, which is made even when the list is empty.
	 */
	public void checkAllItems() {
		List samples = new ArrayList();
		
		for (ActivitySkuData asd : list) {
			if (asd.isPresent == null) { // nezadana hodnota
				asd.switchPresent(null); // prejdi na dalsi stav
				samples.add(asd.getEntity());
			}
		}
		
		SfaApp.getInstance().getDao(ActivitySku.class).save(samples);
	}

	/**
	 * Applies the given value to every row, already-set ones included, and saves them all.
	 */
	public void checkAllItems(Boolean isPresent) {
		List samples = new ArrayList();
		
		for (ActivitySkuData asd : list) {
			asd.switchPresent(isPresent); // nastav na zadanou hodnotu
			samples.add(asd.getEntity());
		}
		
		SfaApp.getInstance().getDao(ActivitySku.class).save(samples);
	}
	
	/**
	 * Ranks sale-type SKUs before the others and treats rows as equal when both or neither are
	 * sale type. skuTypeId must be non-null.
	 */
	private static int compareSkuType(ActivitySkuData lhs, ActivitySkuData rhs) {
		boolean lhspp = lhs.skuTypeId.equals(SkuType.SaleTypeUid);
		boolean rhspp = rhs.skuTypeId.equals(SkuType.SaleTypeUid);
		
		if (lhspp && rhspp || !lhspp && !rhspp) {
			return 0;
		}
		
		return lhspp ? -1 : 1;
	}
	
	/**
	 * Orders by the position found in the catalogue map, with short name as tie-breaker. SKUs
	 * missing from the map get 0, so they sort ahead of any positive position.
	 */
	private static class CatalogueComparator implements Comparator<ActivitySkuData> {
		Map<UUID, Integer> _map;
		
		CatalogueComparator(Map<UUID, Integer> map) {
			this._map = map;
		}

		Integer getCompositePosition(ActivitySkuData activitySkuData) {
			Integer catOrder = this._map.get(activitySkuData.skuId);
			if (catOrder != null) {
				return catOrder;
			} else {
				return 0;
			}
		}
		

		@Override
		public int compare(ActivitySkuData lhs, ActivitySkuData rhs) {
			int result = this.getCompositePosition(lhs).compareTo(this.getCompositePosition(rhs));
			
			if (result == 0) { // primarni vysledek je equals -> zkusim druhy
				result = lhs.skuShortName.compareTo(rhs.skuShortName);
			}
			
			return result;
		}
	   
	}

	/**
	 * Asks each row to drop its cached order item.
	 */
	public void resetCachedOrderItems() {
		for (ActivitySkuData it : this.list) {
			it.resetOrderItem();
		}
	}
}
