/*
 * Represents one receipt row in a list, along with the query clauses that fetch such rows. The
 * clause providers build arrays of query clauses over tblReceipt, left-joined to tblCustomer, with
 * discarded receipts excluded. ItemClauseProvider selects nine columns in the exact order that
 * CursorConvertor reads them by index 0 to 8. PrintFromToClauseProvider selects only the receipt
 * id, which IdCursorConvertor reads from column 0. A built item cannot be changed, because every
 * field is final and there are no setters.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.dao.queryclauses.JoinOperator;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.ReceiptState;
import cz.solmetro.sfa.entities.ReceiptType;

import java.util.Date;
import java.util.UUID;

public class ReceiptListItem {
	
	/********************************************************************************************/
	
	public static class IdCursorConvertor implements ICursorConvertor<UUID> {

		@Override
		public UUID convert(Cursor cursor) {
			// Expects the id as text in column 0, matching the single column selected by
			// PrintFromToClauseProvider; a malformed string makes UUID.fromString throw
			// IllegalArgumentException.
			return UUID.fromString(cursor.getString(0));
		}
		
	}
	
	/********************************************************************************************/
	
	public static class CursorConvertor implements ICursorConvertor<ReceiptListItem> {

		@Override
		public ReceiptListItem convert(Cursor cursor) {
			// Indexes follow the order of the ColumnClause entries in ItemClauseProvider, so
			// adding or reordering a column there requires shifting every index below.
			UUID id = UUID.fromString(cursor.getString(0));
			String documentNumber = cursor.getString(1);
			Date createDatetime = DatabaseUtils.convertDate(cursor.getString(2));
			// A NULL customer name column is kept as null, so callers of getCustomerName must
			// handle null.
			String customerName = cursor.isNull(3) ? null : cursor.getString(3);
			SfaDecimal totalPriceWithoutVat;
			// Any SfaException while reading a price is swallowed and the total becomes
			// SfaDecimal.ZERO, so the row is still built instead of failing the whole list.
			try {
				totalPriceWithoutVat = CursorUtils.getSfaDecimal(cursor, 4, false);
			} catch (SfaException e) {
				totalPriceWithoutVat = SfaDecimal.ZERO;
			}
			SfaDecimal totalPriceWithVat;
			try {
				totalPriceWithVat = CursorUtils.getSfaDecimal(cursor, 5, false);
			} catch (SfaException e) {
				totalPriceWithVat = SfaDecimal.ZERO;
			}
			// Type, kind and state are stored as text values and mapped back to their enums
			// through EnumUtils.valueToEnum.
			ReceiptType type = EnumUtils.valueToEnum(ReceiptType.class, cursor.getString(6));
			ReceiptKind kind = EnumUtils.valueToEnum(ReceiptKind.class, cursor.getString(7));
			ReceiptState state = EnumUtils.valueToEnum(ReceiptState.class, cursor.getString(8));
			return new ReceiptListItem(id, documentNumber, createDatetime, customerName, totalPriceWithoutVat, totalPriceWithVat, type, kind, state);
		}
		
	}
	
	/********************************************************************************************/
	
	private static class CommonClauseProvider {		
		
		public IClause[] getSelectClauses() {
			// Base clauses shared by both public providers: the LEFT join keeps receipts that have
			// no matching customer row, and the NotEqualFilter drops DISCARDED receipts from every
			// query built on these clauses.
			return new IClause[] {
					new FromClause("tblReceipt"),
					new JoinClause(JoinOperator.LEFT, "tblCustomer", "id", "tblReceipt", "customer_id"),
					new NotEqualFilter("tblReceipt", "state", ReceiptState.DISCARDED)
			};
		}
		
	}
	
	/********************************************************************************************/
	
	public static class PrintFromToClauseProvider {		
		
		public IClause[] getSelectClauses() {
			// Reads the current cash register from the app config on every call, and dereferences
			// it without a check, so a current cash register must be configured before this runs.
			final CashRegister currentCashRegister = ((SfaApp)SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
			IClause[] commonClauses = new CommonClauseProvider().getSelectClauses();

			// When the register requires printing, only SALES_RECEIPT rows are selected; otherwise
			// that array slot holds null in place of a type filter. Results are ordered newest
			// first by create_datetime.
			return new IClause[] {
					new ClauseCollection(commonClauses),
					new ColumnClause("tblReceipt", "id"),
					currentCashRegister.isPrintingMandatory() ? new EqualFilter("tblReceipt", "type", ReceiptType.SALES_RECEIPT) : null,
					new SortingClause(new SortingDefinition("tblReceipt", "create_datetime", SortingDirection.DESC))
			};
		}
		
	}
	
	/********************************************************************************************/
	
	public static class ItemClauseProvider {		
		
		public IClause[] getSelectClauses() {
			IClause[] commonClauses = new CommonClauseProvider().getSelectClauses();

			// Nine columns, in the order that CursorConvertor reads them, sorted newest first by
			// create_datetime.
			return new IClause[] {
					new ClauseCollection(commonClauses),
					new ColumnClause("tblReceipt", "id"),
					new ColumnClause("tblReceipt", "document_number"),
					new ColumnClause("tblReceipt", "create_datetime"),
					new ColumnClause("tblReceipt", "customer_name"),
					new ColumnClause("tblReceipt", "total_price_without_vat"),
					new ColumnClause("tblReceipt", "total_price_with_vat"),
					new ColumnClause("tblReceipt", "type"),
					new ColumnClause("tblReceipt", "kind"),					
					new ColumnClause("tblReceipt", "state"),					
					new SortingClause(new SortingDefinition("tblReceipt", "create_datetime", SortingDirection.DESC))
			};
		}
		
	}
	
	/********************************************************************************************/
	
	private final UUID _id;
	private final String _documentNumber;
	private final Date _createDatetime;
	private final String _customerName;
	private final SfaDecimal _totalPriceWithoutVat;
	private final SfaDecimal _totalPriceWithVat;
	private final ReceiptType _type;
	private final ReceiptKind _kind;
	private final ReceiptState _state;
	
	/**
	 * Stores the values as given, with no validation; CursorConvertor supplies zero totals when
	 * prices cannot be read.
	 */
	public ReceiptListItem(UUID id, String documentNumber, Date createDatetime, String customerName, SfaDecimal totalPriceWithoutVat, 
			SfaDecimal totalPriceWithVat, ReceiptType type, ReceiptKind kind, ReceiptState state) {
		_id = id;
		_documentNumber = documentNumber;
		_createDatetime = createDatetime;
		_customerName = customerName;
		_totalPriceWithoutVat = totalPriceWithoutVat;
		_totalPriceWithVat = totalPriceWithVat;
		_type = type;
		_kind = kind;
		_state = state;
	}
	
	public UUID getId() { return _id; }

	public String getDocumentNumber() { return _documentNumber; }

	public Date getCreateDatetime() { return _createDatetime; }

	public String getCustomerName() { return _customerName; }

	public SfaDecimal getTotalPriceWithoutVat() { return _totalPriceWithoutVat; }

	public SfaDecimal getTotalPriceWithVat() { return _totalPriceWithVat; }
	
	public ReceiptType getType() { return _type; }
	
	public ReceiptKind getKind() { return _kind; }
	
	public ReceiptState getState() { return _state; }
	
}
