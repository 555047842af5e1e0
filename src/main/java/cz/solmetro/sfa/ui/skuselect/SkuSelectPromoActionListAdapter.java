/*
 * Builds and displays the rows of an Android list that offers one SKU at its base price and under
 * each of its promotional actions, for an order-like container. The static getItemsBySkuAndEntity
 * merges the container's existing items for the SKU with empty rows for actions still available,
 * then sorts them. The caller hands that list to setItems, which must run before the list view
 * calls getCount or getView. Each row is an AdapterItem that either wraps an existing item or,
 * when empty, prices itself through OrderItemCalculator. Lookup helpers return the first filled
 * row, the base row or the row for a given action id.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItemCalculator;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.PromoActionSkuFilter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class SkuSelectPromoActionListAdapter<ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> extends BaseAdapter {

	private final Context _context;
	private final LayoutInflater _inflater;
	/**
	 * Rows shown by the list. This stays null until setItems runs, so getCount or getView would
	 * throw before that.
	 */
	private List<AdapterItem<ITEM>> _adapterItems;
	/**
	 * Supplies the invoice rabat used when getView prices an empty row.
	 */
	private Customer _customer;
	private Sku _sku;
	/**
	 * Filled from the constructor's calcPromoAction parameter and passed as the last argument to
	 * OrderItemCalculator.calculatePrice in getView.
	 */
	private boolean avoidActionCalc;

	public SkuSelectPromoActionListAdapter(Context context, Sku sku, Customer customer, boolean calcPromoAction) {
		_context = context;
		_inflater = LayoutInflater.from(context);
		_customer = customer;
		_sku = sku;
		this.avoidActionCalc = calcPromoAction;
	}

	@Override
	public int getCount() {
		return _adapterItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _adapterItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not follow a row across setItems calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Child views are inflated and looked up only for a fresh row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.sku_select_detail_promo_action_list_item, parent, false);

			holder = new ViewHolder();
			holder.promoActionName = (TextView) convertView.findViewById(R.id.list_item_name);
			holder.piecesAmount = (TextView) convertView.findViewById(R.id.list_item_pieces_amount);
			holder.price = (TextView) convertView.findViewById(R.id.list_item_price);
			holder.listItemInfo = (TextView) convertView.findViewById(R.id.list_item_info);
			holder.icon = (ListIcon) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		} else {
			// get view holder back...
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so every row gets the same even-row selector whatever its position.
		convertView.setBackgroundResource(R.drawable.list_item_selector_even);

		AdapterItem<ITEM> item = _adapterItems.get(position);

		// A row backed by an existing item shows that item's stored unit price. An empty row
		// computes it here with null price-finder data and this adapter's customer, whereas
		// AdapterItem.getPricePerBasicUnit uses the row's own price finder.
		SfaDecimal pricePerUnit;
		if (item.getItem() != null) {
			pricePerUnit = item.getItem().getPricePerBasicUnit();
		} else {
			pricePerUnit = OrderItemCalculator.calculatePrice(_sku, null, item.getPromoAction(), _customer.getInvoiceRabat(), avoidActionCalc).PricePerBasicUnitWithDiscount;
		}

		holder.promoActionName.setText(item.getPromoActionName());
		// An empty row shows zero in the SKU's basic unit; a filled row shows the entered amount
		// in the item's package unit.
		holder.piecesAmount.setText(item.getItem() == null ? "0 " + item.getSku().getBasicUnit().getName() : TextUtils.formatDecimal(item.getItem().getAmount()) + " " + item.getItem().getSkuPackageUnit().getName());
		holder.price.setText(TextUtils.formatPrice(item.getTotalPriceWithoutVAT()) + SettingCore.getDefaultCurrencyWithLeadingSpace());
		// calcCustomDiscountRate returns a percentage, for example 15, so it is divided by 100
		// before formatPercent.
		holder.listItemInfo.setText(TextUtils.formatPrice(pricePerUnit, "") + Setting.getDefaultCurrencyWithLeadingSpace() + " / " + TextUtils.formatPercent(item.calcCustomDiscountRate().divide(100)));
		// The base row (no action) is green; any promo action row is light blue.
		holder.icon.setColor(SfaApp.getResString(item.getPromoAction() == null ? R.color.sfa_green : R.color.sfa_blue_light));

		return convertView;
	}

	/**
	 * Loads the active promo-action links for the SKU, matched by id or category, and resolves
	 * which actions are available on the container's price-decisive date. It then merges those
	 * actions with the container's existing items for the SKU into rows. Any exception is logged
	 * and rethrown unchecked.
	 */
	public static <ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> List<AdapterItem<ITEM>> getItemsBySkuAndEntity(Sku sku, ENTITY selectableItemContainer, CustomerPriceFinderData priceFinderData) {
		try {
			PromoActionSkuFilter promoActionSkuFilter = new PromoActionSkuFilter();
			promoActionSkuFilter.skuIdOrInCategory = sku.getId();
			promoActionSkuFilter.state = EntityState.Active;

			List<PromoActionSku> skuPromoActions = SfaApp.getInstance().getDao(PromoActionSku.class).getByFilter(promoActionSkuFilter);

			ActivitySfa activitySfa = selectableItemContainer.getActivity();
			SfaDate orderDate = selectableItemContainer.getPriceDecisiveDate();

			// Several links can point to one action, so the ids are deduplicated first.
			List<UUID> promoActionIds = getPromoActionUids(skuPromoActions);

			Order order = null;
			// Only an Order is passed on to the availability check; any other container passes
			// null.
			if (selectableItemContainer instanceof Order) {
				order = (Order) selectableItemContainer;
			}

			List<PromoAction> allAvailablePromoActionsBySkuId = activitySfa.getAvailablePromoActionsForOrder(PromoAction.class, orderDate, promoActionIds, order);

			// True whenever at least one action is available. A Z action can only come from that
			// list, so btxPromoActionZ implies this flag, and the later tests reduce to "no Z
			// action available".
			boolean btxPaActionIsOnTop = false;
			if (allAvailablePromoActionsBySkuId.size() > 0)
				btxPaActionIsOnTop = true;

			//zjisteni existence akce Z
			boolean btxPromoActionZ = false;
			for (PromoAction promoAction : allAvailablePromoActionsBySkuId) {
				if (promoAction.getActionType().getCode().equals("Z")) {
					btxPromoActionZ = true;
					break;
				}
			}

			List<ITEM> itemsBySku = selectableItemContainer.getItemsBySkuId(sku.getId());

			//odstranim nedostupne promo akce
			List<PromoAction> availablePaInItems = new ArrayList<PromoAction>();
			// Collects the available actions already used by an existing item. An action used by
			// several items is added once per item, which removeAll tolerates.
			for (ISkuSelectableItem item : itemsBySku) {
				for (PromoAction pa : allAvailablePromoActionsBySkuId) {
					if (pa.getId().equals(item.getPromoActionId())) {
						availablePaInItems.add(pa);
					}
				}
			}

			// With two or more Z actions, only the cheapest by discounted unit price stays on
			// offer as an empty row; the others are marked as used so that removeAll drops them.
			// Example: Z actions A at 90 and B at 80, plus action C already in an item, leave only
			// B to be added as an empty row.
			if (btxPromoActionZ && allAvailablePromoActionsBySkuId.stream().filter(p -> p.getActionType().getCode().equals("Z")).count() > 1) {
				//zjistim nejlevnejsi Z akci a tu pridam do seznamu
				PromoAction cheapestPromoAction = null;
				List<PromoAction> promoActions = allAvailablePromoActionsBySkuId.stream().filter(p -> p.getActionType().getCode().equals("Z")).collect(Collectors.toCollection(ArrayList::new));
				for (PromoAction pa : promoActions) {
					// The first candidate is taken unconditionally. The comparison is strict, so
					// on a tie the earlier action stays cheapest. The current cheapest's price is
					// recomputed on every iteration.
					if (cheapestPromoAction == null || OrderItemCalculator.calculatePrice(sku, priceFinderData, pa, selectableItemContainer.getCustomer().getInvoiceRabat(), selectableItemContainer.avoidActionCalc()).PricePerBasicUnitWithDiscount.lessThan(OrderItemCalculator.calculatePrice(sku, priceFinderData, cheapestPromoAction, selectableItemContainer.getCustomer().getInvoiceRabat(), selectableItemContainer.avoidActionCalc()).PricePerBasicUnitWithDiscount))
						cheapestPromoAction = pa;
				}
				List<PromoAction> paSetZ = allAvailablePromoActionsBySkuId.stream().filter(p -> p.getActionType().getCode().equals("Z")).collect(Collectors.toCollection(ArrayList::new));
				paSetZ.remove(cheapestPromoAction);
				availablePaInItems.addAll(paSetZ);
			}

			//odecitam uz zastavene promo akce
			allAvailablePromoActionsBySkuId.removeAll(availablePaInItems);

			// akci pridam jen jednou, vice zavisi na poctu
			List<AdapterItem<ITEM>> adapterItems = new ArrayList<AdapterItem<ITEM>>();
			boolean defaultItemCreated = false;

			// An item tied to an action always gets a row, even if that action is no longer
			// available. A base item (no action id) is put at the front only when no Z action is
			// available.
			for (ITEM fillItem : itemsBySku) {
				if (fillItem.getPromoActionId() == null) {
					if ((btxPaActionIsOnTop == false) || (btxPromoActionZ == false)) {
						adapterItems.add(0, new AdapterItem<ITEM>(fillItem, sku, fillItem.getPromoAction(), priceFinderData, selectableItemContainer.getCustomer().getInvoiceRabat(), selectableItemContainer.avoidActionCalc()));
						defaultItemCreated = true;
					}
				} else {
					adapterItems.add(new AdapterItem<ITEM>(fillItem, sku, fillItem.getPromoAction(), priceFinderData, selectableItemContainer.getCustomer().getInvoiceRabat(), selectableItemContainer.avoidActionCalc()));
				}
			}

			// Adds an empty base row when no base item exists and no Z action is available. With a
			// Z action the list has no base row at all, so getBasePromoActionItem then returns
			// null.
			if (defaultItemCreated == false && (btxPaActionIsOnTop == false || btxPromoActionZ == false)) {
				adapterItems.add(0, new AdapterItem<ITEM>(null, sku, null, priceFinderData, selectableItemContainer.getCustomer().getInvoiceRabat(), selectableItemContainer.avoidActionCalc()));
			}

			// Each remaining action, one neither used by an item nor dropped as a duplicate Z,
			// becomes an empty row with zero pieces.
			for (PromoAction p : allAvailablePromoActionsBySkuId) {
				adapterItems.add(new AdapterItem<ITEM>(null, sku, p, priceFinderData, selectableItemContainer.getCustomer().getInvoiceRabat(), selectableItemContainer.avoidActionCalc()));
			}

			// dam deafultni akci na vrch akci
			Collections.sort(adapterItems, new PromoActionEmcoComparator<ITEM>());
			return adapterItems;
		} catch (Exception e) {
			LogMessage.logException(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keeps the order of first occurrence. It uses List.contains, so the cost grows quadratically
	 * with the number of links.
	 */
	private static List<UUID> getPromoActionUids(List<PromoActionSku> items) {
		List<UUID> returnList = new ArrayList<UUID>();
		for (PromoActionSku item : items) {
			UUID id = item.getPromoActionId();
			if (returnList.contains(id) == false) {
				returnList.add(id);
			}
		}
		return returnList;
	}

	public void setItems(List<AdapterItem<ITEM>> items) {
		_adapterItems = items;
	}

	/**
	 * Returns the first row with more than zero basic units, otherwise the base row, which is null
	 * when a Z action suppressed it.
	 */
	public AdapterItem<ITEM> getNonEmptyOrDefaultItem() {
		for (AdapterItem<ITEM> adapterItem : _adapterItems) {
			if (adapterItem.getPieces() != null && adapterItem.getPieces().moreThan(SfaDecimal.ZERO)) {
				return adapterItem;
			}
		}
		return getBasePromoActionItem();
	}

	public AdapterItem<ITEM> getBasePromoActionItem() {
		for (AdapterItem<ITEM> adapterItem : _adapterItems) {
			if (adapterItem.getPromoAction() == null) {
				return adapterItem;
			}
		}
		return null;
	}

	public AdapterItem<ITEM> getItemByPromoActionId(UUID promoActionId) {
		return getItemByPromoActionId(_adapterItems, promoActionId);
	}

	/**
	 * Finds the row first, then its index by equals. AdapterItem does not override equals, so this
	 * is an identity match. Returns null when no row matches.
	 */
	public static <ITEM extends ISkuSelectableItem> Integer getItemPositionByPromoActionId(List<AdapterItem<ITEM>> _adapterItems, UUID promoActionId) {
		AdapterItem<ITEM> finderItem = getItemByPromoActionId(_adapterItems, promoActionId);
		if (finderItem == null) return null;

		for (int i = 0; i < _adapterItems.size(); i++) {
			AdapterItem<ITEM> item = _adapterItems.get(i);
			if (item.equals(finderItem)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * A null id matches the first base row; any other id matches the first row whose action id
	 * equals it.
	 */
	public static <ITEM extends ISkuSelectableItem> AdapterItem<ITEM> getItemByPromoActionId(List<AdapterItem<ITEM>> _adapterItems, UUID promoActionId) {
		for (AdapterItem<ITEM> adapterItem : _adapterItems) {
			if (adapterItem.getPromoAction() == null && promoActionId == null) {
				return adapterItem;
			}
			// Q: je mozne ze tu rezim == null ale dostal jsem dostal uuid, resp. naopak ?
			if (adapterItem.getPromoAction() != null && adapterItem.getPromoAction().getId() != null && promoActionId != null
					&& adapterItem.getPromoAction().getId().equals(promoActionId)) {
				return adapterItem;
			}
		}
		return null;
	}

	/**
	 * Holds the child views so that a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView promoActionName;
		TextView piecesAmount;
		TextView price;
		TextView listItemInfo;
		ListIcon icon;
	}

	/**
	 * Puts a Z action before a non-Z action only when both rows carry an action. Every other pair,
	 * including any pair involving the base row, is ordered by locale collation of the action
	 * name, with the base row compared as an empty name.
	 */
	public static class PromoActionEmcoComparator<ITEM extends ISkuSelectableItem> implements Comparator<AdapterItem<ITEM>> {
		@Override
		public int compare(AdapterItem<ITEM> lhs, AdapterItem<ITEM> rhs) {
			if (lhs.getPromoAction() != null && lhs.getPromoAction().getActionType().getCode().equals("Z")
					&& rhs.getPromoAction() != null && !rhs.getPromoAction().getActionType().getCode().equals("Z"))
				return -1;
			else if (rhs.getPromoAction() != null && rhs.getPromoAction().getActionType().getCode().equals("Z")
					&& lhs.getPromoAction() != null && !lhs.getPromoAction().getActionType().getCode().equals("Z"))
				return 1;
			else
				return Collator.getInstance().compare(lhs.getPromoAction() != null ? lhs.getPromoAction().getName() : "", rhs.getPromoAction() != null ? rhs.getPromoAction().getName() : "");
		}
	}

	/**
	 * Orders purely by collated action name, with the base row compared as an empty name.
	 */
	public static class PromoActionNameComparator<ITEM extends ISkuSelectableItem> implements Comparator<AdapterItem<ITEM>> {
		@Override
		public int compare(AdapterItem<ITEM> lhs, AdapterItem<ITEM> rhs) {
			return Collator.getInstance().compare(lhs.getPromoAction() != null ? lhs.getPromoAction().getName() : "", rhs.getPromoAction() != null ? rhs.getPromoAction().getName() : "");
		}
	}

	/**
	 * Row model that wraps an existing item or, when _item is null, an empty offer. An empty offer
	 * is priced on demand from the stored SKU, action, price-finder data, invoice rabat and
	 * calculation flag.
	 */
	public static class AdapterItem<ITEM extends ISkuSelectableItem> {
		private final boolean avoidActionCalc;
		private final ITEM _item;
		private final Sku _sku;
		private final PromoAction _promoAction;
		private final CustomerPriceFinderData _priceFinder;
		private final SfaDecimal _invoiceRabat;

		public AdapterItem(ITEM item, Sku sku, PromoAction promoAction, CustomerPriceFinderData priceFinder, SfaDecimal invoiceRabat, boolean avoidActionCalc) {
			_item = item;
			_sku = sku;
			_promoAction = promoAction;
			_priceFinder = priceFinder;
			_invoiceRabat = invoiceRabat;
			this.avoidActionCalc = avoidActionCalc;
		}

		public ITEM getItem() {
			return _item;
		}

		public Sku getSku() {
			return _sku;
		}

		public PromoAction getPromoAction() {
			return _promoAction;
		}

		/**
		 * The base row's label comes from a string resource rather than from an action.
		 */
		public String getPromoActionName() {
			if (_promoAction == null) return SfaApp.getContext().getString(R.string.promo_action_base);
			return _promoAction.getName();
		}

		/**
		 * An empty row counts as zero pieces, so getNonEmptyOrDefaultItem never picks it as
		 * filled.
		 */
		public SfaDecimal getPieces() {
			if (_item == null) return SfaDecimal.ZERO;
			return _item.getAmountOfBasicUnits();
		}

		public SfaDecimal getTotalPriceWithoutVAT() {
			if (_item == null) return SfaDecimal.ZERO;
			return _item.getTotalPriceWithoutVat();
		}

		/**
		 * Multiplies the calculator's DiscountRateDivided by 100 to match the item's rate scale,
		 * for example 0.15 becomes 15.
		 */
		public SfaDecimal calcCustomDiscountRate() {
			if (_item != null) return _item.calcCustomDiscountRate();
			return OrderItemCalculator.calculatePrice(_sku, _priceFinder, _promoAction, _invoiceRabat, avoidActionCalc).DiscountRateDivided.multiply(100);
		}

		/**
		 * Each fallback getter runs a full calculatePrice call; the result is not cached between
		 * calls.
		 */
		public SfaDecimal getBasePricePerBasicUnit() {
			if (_item != null) return _item.getBasePricePerBasicUnit();
			return OrderItemCalculator.calculatePrice(_sku, _priceFinder, _promoAction, _invoiceRabat, avoidActionCalc).PricePerBasicUnitWithoutDiscount;
		}

		public SfaDecimal getPricePerBasicUnit() {
			if (_item != null) return _item.getPricePerBasicUnit();
			return OrderItemCalculator.calculatePrice(_sku, _priceFinder, _promoAction, _invoiceRabat, avoidActionCalc).PricePerBasicUnitWithDiscount;
		}
	}
}
