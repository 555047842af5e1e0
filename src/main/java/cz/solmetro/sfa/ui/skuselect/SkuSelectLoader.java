/*
 * Builds the rows for the SKU list on a background thread. It queries SKU data by config, entity
 * and filter, attaches the entity's existing items, the customer's prices and discounts to each
 * row, and drops rows outside the filter's basic-unit price range. In category mode it also puts
 * the non-empty child categories in front of the SKUs. The result is cached in _data:
 * onStartLoading delivers the cache and reloads only when content has changed or nothing is
 * cached, and reset clears the cache.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.SkuSelectSkuListData;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;
import cz.solmetro.sfa.ui.skuselect.SkuSelectListAdapter.AdapterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SkuSelectLoader<ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem>
	extends AsyncTaskLoader<List<AdapterItem<ITEM>>> {

	private final SkuSelectConfig _config;

	private SkuSelectCustomFilter _filter;
	private ENTITY _entity;
	private List<AdapterItem<ITEM>> _data;

	public SkuSelectLoader(
		Context context, SkuSelectConfig config, SkuSelectCustomFilter filter, ENTITY entity) {
		super(context);
		_config = config;
		_filter = filter;
		_entity = entity;
	}

	@Override
	public List<AdapterItem<ITEM>> loadInBackground() {
		// DB Access and object creation
		List<SkuSelectSkuListData> dbData = SkuSelectSkuListData.getByFilter(
			_config, _entity, _filter);

		// The database row count is an upper bound for SKU rows, since the price check may drop
		// some; category rows are added on top of it.
		List<AdapterItem<ITEM>> items = new ArrayList<AdapterItem<ITEM>>(dbData.size());

		// Read once and passed to setInvoiceRabat for every row.
		boolean isPromoModulEnabled = Setting.getPromoModulEnabled();
		SfaDecimal pricePerBasePiece_GTE = null;
		SfaDecimal pricePerBasePiece_LTE = null;
		// Without a range id both bounds stay null, and the price check below keeps every row.
		if (_filter.basicUnitPriceRangeId != null) {
			NumericRange nr = SfaApp.getInstance().getDao(NumericRange.class)
				.load(_filter.basicUnitPriceRangeId);

			pricePerBasePiece_GTE = nr.getMinValue();
			pricePerBasePiece_LTE = nr.getMaxValue();
		}

		SfaDate priceDecisiveDate;
		UUID distributorId;
		// Any failure while reading the customer, prices or items is logged and rethrown
		// unchecked, so the load fails instead of delivering a partial list.
		try {
			Customer customer = _entity.getCustomer();
			distributorId = _entity.getDistributorId();
			priceDecisiveDate = _entity.getPriceDecisiveDate();
		
			SfaDecimal customerSpecificDiscount = customer.getInvoiceRabat();

			for (SkuSelectSkuListData data : dbData) {
				
				List<ITEM> orderItems = _entity.getItemsBySkuId(data.skuId);

				// Each row pairs the database data with the entity's items for that SKU. Prices
				// come from the customer for the entity's decisive date and distributor, and only
				// an Order passes its inventory status id.
				AdapterItem<ITEM> item = new AdapterItem<ITEM>(data, orderItems);

				// Prices
				item.setPrices(customer.getPriceData(
					priceDecisiveDate, 
					distributorId, 
					data.skuId, 
					data.skuBasicUnitId, 
					data.pricePerBasicUnit, _entity instanceof Order ? 
							((Order)_entity).getInventoryStatusId() : null));

				// Customer specific discounts
				item.setInvoiceRabat(customerSpecificDiscount, isPromoModulEnabled);

				// Filter by price range
				if ((pricePerBasePiece_GTE == null || !pricePerBasePiece_GTE.moreThan(
					item.getPricePerBasicUnit()))
					&& (pricePerBasePiece_LTE == null || !pricePerBasePiece_LTE.lessThan(
						item.getPricePerBasicUnit()))) {

					// A row is kept unless the minimum is more than its price or the maximum is
					// less than it, so a price equal to a bound passes; with a range of 10 to 20,
					// prices 10 and 20 stay and 9.99 is dropped.
					items.add(item);
				}
			}
		} catch (final Exception e) {
			LogMessage.logException(e);
			throw new RuntimeException(e);
		}

		// Lists the active child categories of _filter.categoryUid, excluding the competition
		// type, or the root categories when no category is set.
		if (_filter.categoryMode) {
			// add also categories (limiting sku list by filter)
			SkuCategoryFilter childCategoryFilter = new SkuCategoryFilter();
			childCategoryFilter.state = EntityState.Active;
			childCategoryFilter.exceptTypeId = SkuType.CompetitionTypeUid;
			childCategoryFilter.parentId = _filter.categoryUid;
			if (_filter.categoryUid == null) {
				childCategoryFilter.isRoot = true;
			}
			childCategoryFilter.sorting = SkuCategoryFilter.getSortByPositionNameDesc();

			List<SkuCategory> childCategories =
				SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(
					childCategoryFilter);

			for (SkuCategory skuCategory : childCategories) {
				// The static SkuCategory.iteration is reset to 0 before each category's isEmpty
				// check.
				SkuCategory.iteration = 0;
				boolean isEmpty = skuCategory.isEmpty(_config, _entity, _filter);
				// Inserting at index 0 puts the categories above all SKU rows, in reverse of the
				// order the query returned them.
				if (!isEmpty) items.add(0, new AdapterItem<ITEM>(skuCategory.getId()));
			}
		}

		return items;
	}

	@Override
	public void deliverResult(List<AdapterItem<ITEM>> data) {
		// A reset loader drops results that arrive late.
		if (isReset()) {
			return;
		}

		// The result is cached even while stopped, so the next onStartLoading can deliver it
		// without loading again.
		_data = data;

		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (_data != null) {
			deliverResult(_data);
		}
		// Reloads when content was flagged as changed or when nothing is cached yet.
		if (takeContentChanged() || _data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		// Clearing the cache makes the next start run a fresh load.
		if (_data != null) {
			_data = null;
		}
	}

	public SkuSelectCustomFilter getFilter() {
		return _filter;
	}

}
