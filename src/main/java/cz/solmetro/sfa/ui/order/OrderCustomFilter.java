/*
 * Holds the user's order search criteria as a Parcelable and turns them into an OrderFilter for
 * querying. isEmpty treats null or empty fields, with from at its default, as no criteria.
 * defaultFrom and an optional default customer code mark the starting state, to which reset and
 * setDefault return. Every change through updateProperties or updateFromParcel ends with one call
 * to the registered OnFilterChangedListener. writeToParcel and updateFromParcel must handle fields
 * in the same order, and neither carries defaultFrom, the default customer code or the listener.
 */
package cz.solmetro.sfa.ui.order;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.filters.OrderFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class OrderCustomFilter implements Parcelable {
	
	/**
	 * Called once per bulk change, after all fields are updated, with this filter as the argument.
	 */
	public interface OnFilterChangedListener {
		void onFilterChanged(OrderCustomFilter updatedFilter);
	}
	
	/**
	 * Customer code that setDefault and isDefaulftState treat as the default; it is null until
	 * setDefaultCustomer is called.
	 */
	private String _defaultCustomerCode = null;
	/**
	 * Starting value of from that reset and setDefault restore; it is null when the no-argument
	 * constructor is used.
	 */
	private SfaDate defaultFrom;

	public SfaDate from;
	public SfaDate to;
	public SfaDate deliveryDateFrom;
	public SfaDate deliveryDateTo;
	public String customerName;
	public String customerCode;
	public String customerStreetLike;
	public String customerCityLike;
	public UUID customerNetworkId;
	public UUID customerChainId;
	public UUID customerSegmentId;
	public UUID distributorId;
	public UUID orderTypeId;
	public UUID skuId;
	/**
	 * Null means no tag criterion; after updateFromParcel it is always non-null.
	 */
	public ArrayList<UUID> entityTagIds;
	public OrderState orderState;
	public String orderNumber;
	public UUID orderInfoTypeId;

	private OnFilterChangedListener _onFilterChangedListener;

	/**
	 * Builds through the no-argument constructor, so a restored filter has a null defaultFrom and
	 * no default customer code. No listener is set yet, so the notification from updateFromParcel
	 * goes nowhere.
	 */
	public static final Creator<OrderCustomFilter> CREATOR = new Creator<OrderCustomFilter>() {
		@Override
		public OrderCustomFilter createFromParcel(Parcel source) {
			OrderCustomFilter filter = new OrderCustomFilter();
			filter.updateFromParcel(source);

			return filter;
		}

		@Override
		public OrderCustomFilter[] newArray(int size) {
			return new OrderCustomFilter[size];
		}
	};
	

	public OrderCustomFilter(SfaDate defaultFrom) {
		this.defaultFrom = defaultFrom;
		// from starts at the default, so a newly built filter counts as empty.
		this.from = defaultFrom;
	}
	
	public OrderCustomFilter() {
		this(null);
	}
	
	public OnFilterChangedListener getOnFilterChangedListener() {
		return _onFilterChangedListener;
	}

	public void setOnFilterChangedListener(OnFilterChangedListener onFilterChangedListener) {
		_onFilterChangedListener = onFilterChangedListener;
	}

	public boolean isEmpty() {
		// from counts as unset when both from and defaultFrom are null, or when from equals
		// defaultFrom. For example, with defaultFrom D, from D passes but a null from does not.
		// Every other field must be null, or null or empty for strings. A non-null but empty tag
		// list makes the filter non-empty.
		return (this.from == null && this.defaultFrom == null || this.from != null && this.from.equals(this.defaultFrom))
				&& this.to == null && this.deliveryDateFrom == null && this.deliveryDateTo == null
				&& TextUtils.isEmpty(this.customerName) && TextUtils.isEmpty(this.customerCode)
				&& TextUtils.isEmpty(this.customerStreetLike) && TextUtils.isEmpty(this.customerCityLike)
				&& TextUtils.isEmpty(this.orderNumber) && this.customerSegmentId == null
				&& this.customerChainId == null && this.customerNetworkId == null && this.distributorId == null
				&& this.orderTypeId == null && this.skuId == null && this.entityTagIds == null
				&& this.orderState == null && orderInfoTypeId == null;
	}

	public boolean isDefaulftState() {
		// Same test as isEmpty, except customerCode must equal the default code, with null
		// matching null. With default "C1" set, a filter holding "C1" is in default state but is
		// not empty.
		return (this.from == null && this.defaultFrom == null || this.from != null && this.from.equals(this.defaultFrom))
				&& this.to == null && this.deliveryDateFrom == null && this.deliveryDateTo == null
				&& TextUtils.isEmpty(this.customerName) && TextUtils.equals(this.customerCode, _defaultCustomerCode)
				&& TextUtils.isEmpty(this.customerStreetLike) && TextUtils.isEmpty(this.customerCityLike)
				&& TextUtils.isEmpty(this.orderNumber) && this.customerSegmentId == null
				&& this.customerChainId == null && this.customerNetworkId == null && this.distributorId == null
				&& this.orderTypeId == null && this.skuId == null && this.entityTagIds == null
				&& this.orderState == null && orderInfoTypeId == null;
	}

	public void updateProperties(OrderCustomFilter other) {
		// Copies field references, so the tag list object becomes shared with other; this filter's
		// defaults and listener stay unchanged.
		updateProperties(other.from, other.to, other.deliveryDateFrom, other.deliveryDateTo, other.customerName,
				other.customerCode, other.customerStreetLike, other.customerCityLike, other.orderNumber,
				other.customerSegmentId, other.customerChainId, other.customerNetworkId, other.distributorId,
				other.orderTypeId, other.skuId, other.entityTagIds, other.orderState, other.orderInfoTypeId);
	}

	public void reset() {
		// Clears every criterion, customerCode included, and sets from back to defaultFrom.
		updateProperties(this.defaultFrom, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null);
	}
	
	public void setDefault() {
		// Works like reset but keeps the default customer code as customerCode.
		updateProperties(this.defaultFrom, null, null, null, null, _defaultCustomerCode, null, null, null, null, null, null, null,
				null, null, null, null, null);
	}
	
	public void setDefaultCustomer(String defaultCustomerCode) {
		_defaultCustomerCode = defaultCustomerCode;
		// Applies the new default at once, replacing all current criteria and notifying the
		// listener.
		setDefault();
	}

	public void updateProperties(SfaDate from, SfaDate to, SfaDate deliveryDateFrom, SfaDate deliveryDateTo,
			String customerName, String customerCode, String customerStreetLike, String customerCityLike,
			String orderNumber, UUID customerSegmentId, UUID customerChainId, UUID customerNetworkId,
			UUID distributorId, UUID orderTypeId, UUID skuId, ArrayList<UUID> entityTagIds, OrderState orderState, UUID orderInfoTypeId) {
		this.from = from;
		this.to = to;
		this.deliveryDateFrom = deliveryDateFrom;
		this.deliveryDateTo = deliveryDateTo;
		this.customerName = customerName;
		this.customerCode = customerCode;
		this.customerStreetLike = customerStreetLike;
		this.customerCityLike = customerCityLike;
		this.orderNumber = orderNumber;
		this.customerSegmentId = customerSegmentId;
		this.customerChainId = customerChainId;
		this.customerNetworkId = customerNetworkId;
		this.distributorId = distributorId;
		this.orderTypeId = orderTypeId;
		this.skuId = skuId;
		this.entityTagIds = entityTagIds;
		this.orderState = orderState;
		this.orderInfoTypeId = orderInfoTypeId;

		// Notifying after all assignments gives the listener one call per update and a filter
		// whose fields are already consistent.
		notifyListener();
	}

	public OrderFilter getOrderFilter() {
		OrderFilter destFilter = new OrderFilter();
		destFilter.from = this.from;
		destFilter.to = this.to;
		destFilter.deliveryDateFrom = this.deliveryDateFrom;
		destFilter.deliveryDateTo = this.deliveryDateTo;
		destFilter.customerName = this.customerName;
		destFilter.customerCode = this.customerCode;
		destFilter.customerStreetLike = this.customerStreetLike;
		destFilter.customerCityLike = this.customerCityLike;
		destFilter.orderNumber = this.orderNumber;
		destFilter.customerSegmentId = this.customerSegmentId;
		destFilter.customerChainId = this.customerChainId;
		destFilter.customerNetworkId = this.customerNetworkId;
		destFilter.distributorId = this.distributorId;
		destFilter.orderTypeId = this.orderTypeId;
		
		// No chosen state does not mean every state: the query is limited to these five. A chosen
		// state goes alone through state, and states is left unset here.
		if (this.orderState == null) {
			destFilter.states = Arrays.asList(OrderState.NEW, OrderState.REALIZED,
					OrderState.DELIVERED, OrderState.CONFIRMED, OrderState.PROPOSAL);	
		} else {
			destFilter.state = this.orderState;
		}
		
		destFilter.orderInfoTypeId = this.orderInfoTypeId;
		destFilter.skuId = this.skuId;
		destFilter.entityTagIds = this.entityTagIds;

		return destFilter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Dates are written as boxed Long from toLong so that null can be written;
		// updateFromParcel rebuilds them with new SfaDate(long).
		dest.writeValue(this.from == null ? null : this.from.toLong());
		dest.writeValue(this.to == null ? null : this.to.toLong());
		dest.writeValue(this.deliveryDateFrom == null ? null : this.deliveryDateFrom.toLong());
		dest.writeValue(this.deliveryDateTo == null ? null : this.deliveryDateTo.toLong());
		dest.writeString(this.customerName);
		dest.writeString(this.customerCode);
		dest.writeString(this.customerStreetLike);
		dest.writeString(this.customerCityLike);
		dest.writeString(this.orderNumber);
		// UUIDs are written as strings, with null kept as null, and parsed back with
		// UUID.fromString.
		dest.writeString(this.customerSegmentId == null ? null : this.customerSegmentId.toString());
		dest.writeString(this.customerChainId == null ? null : this.customerChainId.toString());
		dest.writeString(this.customerNetworkId == null ? null : this.customerNetworkId.toString());
		dest.writeString(this.distributorId == null ? null : this.distributorId.toString());
		dest.writeString(this.orderTypeId == null ? null : this.orderTypeId.toString());
		dest.writeString(this.skuId == null ? null : this.skuId.toString());
		// The state is written as its one-character value and mapped back with
		// EnumUtils.valueToEnum.
		dest.writeString(this.orderState == null ? null : Character.toString(this.orderState.getValue()));
		dest.writeString(this.orderInfoTypeId == null ? null : this.orderInfoTypeId.toString());

		// Tags are wrapped in ParcelUuid so writeTypedList can write them; a null tag list is
		// written as null.
		ArrayList<ParcelUuid> parcelTagIds = null;
		if (this.entityTagIds != null) {
			parcelTagIds = new ArrayList<ParcelUuid>();

			for (UUID tagId : this.entityTagIds) {
				parcelTagIds.add(new ParcelUuid(tagId));
			}
		}

		dest.writeTypedList(this.entityTagIds == null ? null : parcelTagIds);
	}

	public void updateFromParcel(Parcel source) {
		// Reads must follow the exact order of writeToParcel, because adding or moving a field on
		// one side only shifts every later value.
		Long from = (Long) source.readValue(Long.class.getClassLoader());
		this.from = from == null ? null : new SfaDate(from.longValue());

		Long to = (Long) source.readValue(Long.class.getClassLoader());
		this.to = to == null ? null : new SfaDate(to.longValue());

		Long deliveryDateFrom = (Long) source.readValue(Long.class.getClassLoader());
		this.deliveryDateFrom = deliveryDateFrom == null ? null : new SfaDate(deliveryDateFrom.longValue());

		Long deliveryDateTo = (Long) source.readValue(Long.class.getClassLoader());
		this.deliveryDateTo = deliveryDateTo == null ? null : new SfaDate(deliveryDateTo.longValue());

		this.customerName = source.readString();
		this.customerCode = source.readString();
		this.customerStreetLike = source.readString();
		this.customerCityLike = source.readString();
		this.orderNumber = source.readString();

		String customerSegmentId = source.readString();
		this.customerSegmentId = customerSegmentId == null ? null : UUID.fromString(customerSegmentId);
		String customerChainId = source.readString();
		this.customerChainId = customerChainId == null ? null : UUID.fromString(customerChainId);
		String customerNetworkId = source.readString();
		this.customerNetworkId = customerNetworkId == null ? null : UUID.fromString(customerNetworkId);
		String distributorId = source.readString();
		this.distributorId = distributorId == null ? null : UUID.fromString(distributorId);
		String orderTypeId = source.readString();
		this.orderTypeId = orderTypeId == null ? null : UUID.fromString(orderTypeId);
		String skuId = source.readString();
		this.skuId = skuId == null ? null : UUID.fromString(skuId);
		String state = source.readString();
		this.orderState = state == null ? null : EnumUtils.valueToEnum(OrderState.class, state);
		String orderInfoTypeId = source.readString();
		this.orderInfoTypeId = orderInfoTypeId == null ? null : UUID.fromString(orderInfoTypeId);

		// An existing list is emptied and reused rather than replaced, so any other holder of that
		// list sees the restored tags.
		if (this.entityTagIds != null) {
			this.entityTagIds.clear();
		} else {
			this.entityTagIds = new ArrayList<UUID>();
		}

		ArrayList<ParcelUuid> parcelTagIds = new ArrayList<ParcelUuid>();
		source.readTypedList(parcelTagIds, ParcelUuid.CREATOR);

		for (ParcelUuid parcelTagId : parcelTagIds) {
			this.entityTagIds.add(parcelTagId.getUuid());
		}

		notifyListener();
	}

	/**
	 * Does nothing when no listener is registered, as for a filter built by CREATOR.
	 */
	private void notifyListener() {
		if (_onFilterChangedListener != null) {
			_onFilterChangedListener.onFilterChanged(this);
		}
	}
}
