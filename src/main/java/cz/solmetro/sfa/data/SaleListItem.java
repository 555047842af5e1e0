/*
 * Represents one sale row for list display and decides whether the current activity may edit,
 * cancel or copy that sale. CommonClauseProvider joins tblSale to its customer, payment type and
 * seller user, and filters on a customer id and on allowed, fully loaded customers.
 * ItemClauseProvider adds sixteen columns, which CursorConvertor reads positionally as indexes 0
 * to 15. SummaryClauseProvider instead adds a row count and two price sums. The permission checks
 * combine the sale state with the given activity's read-only flag and id.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.CountColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.dao.queryclauses.RawColumnClause;
import cz.solmetro.amber.dao.queryclauses.RawSortingClause;
import cz.solmetro.amber.dao.queryclauses.SumColumnClause;
import cz.solmetro.amber.entities.IPerson;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Address;
import cz.solmetro.sfa.entities.SaleState;

import java.util.UUID;

public class SaleListItem {

	/********************************************************************************************/
	
	public static class CursorConvertor implements ICursorConvertor<SaleListItem> {

		@Override
		public SaleListItem convert(Cursor cursor) {
			// Indexes follow the column order in ItemClauseProvider; reordering a column there
			// requires shifting these indexes.
			UUID id = UUID.fromString(cursor.getString(0));
			String documentNumber = cursor.getString(1);
			
			SfaDate realizationDate;
			// Column 2 is the realization datetime, or the create datetime when realization is
			// NULL, so it is NULL only when both are NULL.
			if (cursor.isNull(2)) {
				realizationDate = null;
			}
			else {
				realizationDate = new SfaDate(DatabaseUtils.convertDate(cursor.getString(2)));
			}
			
			String paymentTypeName = cursor.getString(3);
			String customerName = cursor.getString(4);
			String customerCity = cursor.getString(5);
			String customerStreet = cursor.getString(6);
			String customerAddressLandRegistryNumber = cursor.getString(7);
			String customerAddressHouseNumber = cursor.getString(8);

			SfaDecimal totalPriceWithoutVat;
			// A price that cannot be read becomes SfaDecimal.ZERO instead of failing the row.
			try {
				totalPriceWithoutVat = CursorUtils.getSfaDecimal(cursor, 9, false);
			} catch (SfaException e) {
				totalPriceWithoutVat = SfaDecimal.ZERO;
			}
			SfaDecimal totalPriceWithVat;
			try {
				totalPriceWithVat = CursorUtils.getSfaDecimal(cursor, 10, false);
			} catch (SfaException e) {
				totalPriceWithVat = SfaDecimal.ZERO;
			}
			int totalUniqueSku = cursor.getInt(11);

			String sellerFirstName = cursor.getString(12);
			String sellerLastName = cursor.getString(13);
			SaleState saleState = EnumUtils.valueToEnum(SaleState.class, cursor.getString(14));
			// A NULL activity id stays null. isCopyAllowed then compares the current activity's id
			// against null, and that comparison is always unequal.
			UUID activityId = cursor.isNull(15) ? null : UUID.fromString(cursor.getString(15));
			
			// The third Address argument is passed as an empty string, because no column is
			// selected for it.
			Address customerAddress = new Address(customerName, customerCity, "", customerStreet, customerAddressLandRegistryNumber, customerAddressHouseNumber);
			IPerson.Default seller = new IPerson.Default(sellerFirstName, sellerLastName);
			
			return new SaleListItem(id, documentNumber, realizationDate, paymentTypeName, customerAddress, totalPriceWithoutVat, totalPriceWithVat, totalUniqueSku, seller, saleState, activityId);
		}
		
	}
	
	/********************************************************************************************/
	
	private static class CommonClauseProvider {
		
		/**
		 * The customer filter is always added, even when customerId is null, as it is when
		 * SummaryClauseProvider calls this.
		 */
		public IClause[] getSelectClauses(UUID customerId) {
			return new IClause[] {
					new FromClause("tblSale"),
					new JoinClause("tblCustomer", "id", "tblSale", "customer_id"),
					new JoinClause("tblSalePaymentType", "id", "tblSale", "payment_type_id"),
					new JoinClause("tblUser", "id", "tblSale", "seller_id"),
					new EqualFilter("tblCustomer", "id", customerId),
					new EqualFilter("tblCustomer", "row_is_allowed", true),
					new EqualFilter("tblCustomer", "row_full_content_loaded", true),
			};
		}
		
	}
	
	/********************************************************************************************/
	
	public static class SummaryClauseProvider {		
		
		public IClause[] getSelectClauses() {
			// Yields one aggregate row holding the count of sales, the sum without VAT and the sum
			// with VAT, over the common joins and filters with a null customer id.
			IClause[] commonClauses = new CommonClauseProvider().getSelectClauses(null);

			return new IClause[] {
					new ClauseCollection(commonClauses),
					new CountColumnClause(),
					new SumColumnClause("tblSale", "total_price_without_vat"),
					new SumColumnClause("tblSale", "total_price_with_vat")
			};
		}
		
	}
	
	/********************************************************************************************/
	
	public static class ItemClauseProvider {		
		
		public IClause[] getSelectClauses(UUID customerId) {
			IClause[] commonClauses = new CommonClauseProvider().getSelectClauses(customerId);

			// The same CASE expression serves as column 2 and as the sort key. For example, a sale
			// with no realization datetime is shown and ordered by its create datetime, so the
			// newest effective date comes first.
			return new IClause[] {
					new ClauseCollection(commonClauses),
					new ColumnClause("tblSale", "id"),
					new ColumnClause("tblSale", "document_number"),
					new RawColumnClause("CASE WHEN tblSale.realization_datetime IS NULL THEN tblSale.create_datetime ELSE tblSale.realization_datetime END"),
					new ColumnClause("tblSalePaymentType", "name"),
					new ColumnClause("tblCustomer", "name"),
					new ColumnClause("tblCustomer", "city"),
					new ColumnClause("tblCustomer", "street"),
					new ColumnClause("tblCustomer", "address_land_registry_number"),
					new ColumnClause("tblCustomer", "address_house_number"),
					new ColumnClause("tblSale", "total_price_without_vat"),
					new ColumnClause("tblSale", "total_price_with_vat"),
					new ColumnClause("tblSale", "total_unique_sku"),
					new ColumnClause("tblUser", "first_name"),
					new ColumnClause("tblUser", "last_name"),
					new ColumnClause("tblSale", "state"),
					new ColumnClause("tblSale", "activity_id"),
					new RawSortingClause("CASE WHEN tblSale.realization_datetime IS NULL THEN tblSale.create_datetime ELSE tblSale.realization_datetime END DESC")
			};
		}
		
	}
	
	/********************************************************************************************/
	
	private final UUID _id;
	private final String _documentNumber;
	private final SfaDate _realizationDate;
	private final String _paymentTypeName;
	private final Address _customerAddress;
	private final SfaDecimal _totalPriceWithoutVat;
	private final SfaDecimal _totalPriceWithVat;
	private final int _totalUniqueSku;
	private final IPerson.Default _seller;
	private final SaleState _state;
	private final UUID _activityId;
	
	public SaleListItem(UUID id, String documentNumber, SfaDate realizationDate, String paymentTypeName, 
			Address customerAddress, SfaDecimal totalPriceWithoutVat, SfaDecimal totalPriceWithVat, 
			int totalUniqueSku, IPerson.Default seller, SaleState state, UUID activityId) {
		_id = id;
		_documentNumber = documentNumber;
		_realizationDate = realizationDate;
		_paymentTypeName = paymentTypeName;
		_customerAddress = customerAddress;
		_totalPriceWithoutVat = totalPriceWithoutVat;
		_totalPriceWithVat = totalPriceWithVat;
		_totalUniqueSku = totalUniqueSku;
		_seller = seller;
		_state = state;
		_activityId = activityId;
	}
	
	public UUID getId() { return _id; }

	public String getDocumentNumber() { return _documentNumber; }

	public SfaDate getRealizationDate() { return _realizationDate; }

	public String getPaymentTypeName() { return _paymentTypeName; }

	public Address getCustomerAddress() { return _customerAddress; }

	public SfaDecimal getTotalPriceWithoutVat() { return _totalPriceWithoutVat; }

	public SfaDecimal getTotalPriceWithVat() { return _totalPriceWithVat; }

	public int getTotalUniqueSku() { return _totalUniqueSku; }

	public IPerson.Default getSeller() { return _seller; }

	public SaleState getState() { return _state; }
	
	/**
	 * Returns false for a null activity or a read-only realization activity; otherwise only the
	 * states NEW, CONFIRMED and READY_TO_PRINT allow editing.
	 */
	public boolean isEditAllowed(ActivitySfa currentActivity) {
		return currentActivity != null && !currentActivity.isReadOnlyRealization() 
				&& (getState() == SaleState.NEW || getState() == SaleState.CONFIRMED || getState() == SaleState.READY_TO_PRINT);
	}
	
	/**
	 * Narrower than editing: among the states, only NEW can be cancelled.
	 */
	public boolean isCancelAllowed(ActivitySfa currentActivity) {
		return currentActivity != null && !currentActivity.isReadOnlyRealization() && getState() == SaleState.NEW;
	}
	
	/**
	 * Copying needs a FINALIZED, CONFIRMED or REALIZED sale that belongs to a different activity.
	 * For example, when the current activity's id equals _activityId, the result is false. The
	 * null check comes first, so getId is called only on a non-null activity.
	 */
	public boolean isCopyAllowed(ActivitySfa currentActivity) {
		boolean stateAllowsToCopy = getState() == SaleState.FINALIZED || getState() == SaleState.CONFIRMED || getState() == SaleState.REALIZED;
		return currentActivity != null && !currentActivity.getId().equals(_activityId) && !currentActivity.isReadOnlyRealization() && stateAllowsToCopy;
	}
	
}
