/*
 * Holds one row of a stock movement report: the SKU, the customer who owns the target store, the
 * amount and the purpose name. ClauseProvider builds the query from tblSkuMovementItem joined up
 * to the customer, picks the rows through SkuMovementKind and the order through SortType.
 * CursorConverter reads the seven selected columns by index in that same order. Only movements
 * whose source store is the current user's store are included.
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
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.sfa.entities.SkuMovementNextTimeState;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.entities.SkuStore;

import java.util.UUID;

public class ReservationReportItem {

	private final UUID _skuMovementId;
	/**
	 * Although these fields are not final, they are assigned only in the constructor and no setter
	 * exists.
	 */
	private UUID _skuId;
	private String _skuName;
	private UUID _customerId;
	private String _customerName;
	private int _amount;
	private String _purposeName;

	public ReservationReportItem(UUID skuMovementId, UUID skuId, String skuName, UUID customerId, String customerName, int amount, String purposeName)
	{
		_skuMovementId = skuMovementId;
		_skuId = skuId;
		_skuName = skuName;
		_customerId = customerId;
		_customerName = customerName;
		_amount = amount;
		_purposeName = purposeName;

	}

	public UUID getSkuMovementId() {
		return _skuMovementId;
	}

	public UUID getSkuId() {
		return _skuId;
	}

	public String getSkuName() {
		return _skuName;
	}

	public UUID getCustomerId() {
		return _customerId;
	}

	public String getCustomerName() {
		return _customerName;
	}

	public int getAmount() {
		return _amount;
	}

	public String getPurposeName() {
		return _purposeName;
	}


	public static class CursorConverter implements ICursorConvertor<ReservationReportItem> {

		@Override
		public ReservationReportItem convert(Cursor cursor) {
			// Any SfaException from reading a column is rethrown as an unchecked RuntimeException.
			// Unlike the list item convertors, a bad row therefore aborts the conversion instead
			// of getting default values.
			try {
				UUID skuMovementId = CursorUtils.getUUID(cursor, 0, false);
				UUID skuId = CursorUtils.getUUID(cursor, 1, false);
				String skuName = CursorUtils.getString(cursor, 2, false);
				UUID customerId = CursorUtils.getUUID(cursor, 3, false);
				String customerName = CursorUtils.getString(cursor, 4, false);
				int amount = CursorUtils.getInteger(cursor, 5, false);
				String purposeName = CursorUtils.getString(cursor, 6, false);
				return new ReservationReportItem(skuMovementId, skuId, skuName, customerId, customerName, amount, purposeName);
			} catch (SfaException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static class ClauseProvider {


		/**
		 * Each constant supplies the pair of filters that defines its rows. RESERVATION selects
		 * next-time movements that are still PROMISED, and MOVEMENT selects plain movements that
		 * are FINISHED.
		 */
		public enum SkuMovementKind {
			RESERVATION {
				@Override
				IClause clause() {
					return new ClauseCollection(
							new EqualFilter("tblSkuMovement", "type", SkuMovementType.FOR_NEXT_TIME.getValue()),
							new EqualFilter("tblSkuMovement", "next_time_state", SkuMovementNextTimeState.PROMISED.getValue())
					);
				}
			},
			MOVEMENT {
				@Override
				IClause clause() {
					return new ClauseCollection(
							new EqualFilter("tblSkuMovement", "type", SkuMovementType.MOVEMENT.getValue()),
							new EqualFilter("tblSkuMovement", "state", SkuMovementState.FINISHED.getValue())
					);
				}
			};

			abstract IClause clause();
		}
		/**
		 * Each order sorts by name and then by id, so rows with equal names still come out in a
		 * stable order.
		 */
		public enum SortType {
			CUSTOMER {
				@Override
				SortingClause getSortingClause() {
					return new SortingClause(
							new SortingDefinition("tblCustomer", "name", true),
							new SortingDefinition("tblCustomer", "id")
					);
				}
			},
			SKU {
				@Override
				SortingClause getSortingClause() {
					return new SortingClause(
							new SortingDefinition("tblSku", "name", true),
							new SortingDefinition("tblSku", "id")
					);
				}
			};

			abstract SortingClause getSortingClause();
		}

		/**
		 * Both values are fixed at construction and consulted on each getSelectClauses call.
		 */
		private final SkuMovementKind kind;
		private final SortType sortType;

		public ClauseProvider(SkuMovementKind skuMovementKind, SortType sortType)
		{
			this.kind = skuMovementKind;
			this.sortType = sortType;
		}

		public IClause[] getSelectClauses() {
			// The first seven clauses must stay in the order of CursorConverter's indexes 0 to 6.
			// The joins chain item to SKU and to movement, then movement to purpose and to target
			// store, then store to the customer owner. Further filters keep only active items and
			// only customers that are allowed and fully loaded. The current user's store is looked
			// up on every call and its id is read without a check, so such a store must exist.
			return new IClause[] {
					new ColumnClause("tblSkuMovement", "id"),
					new ColumnClause("tblSku", "id"),
					new ColumnClause("tblSku", "name"),
					new ColumnClause("tblCustomer", "id"),
					new ColumnClause("tblCustomer", "name"),
					new ColumnClause("tblSkuMovementItem", "amount"),
					new ColumnClause("tblSkuStoreItemPurpose", "name"),

					new FromClause("tblSkuMovementItem"),
					new JoinClause("tblSku", "id", "tblSkuMovementItem", "sku_id"),
					new JoinClause("tblSkuMovement", "id", "tblSkuMovementItem", "sku_movement_id"),
					new JoinClause("tblSkuStoreItemPurpose", "id", "tblSkuMovement", "purpose_id"),
					new JoinClause("tblSkuStore", "id", "tblSkuMovement", "target_store_id"),
					new JoinClause("tblCustomer", "id", "tblSkuStore", "owner_id"),
					kind.clause(),
					new EqualFilter("tblSkuMovementItem", "state", EntityState.Active.getValue()),
					new EqualFilter("tblCustomer", "row_is_allowed", true),
					new EqualFilter("tblCustomer", "row_full_content_loaded", true),
					new EqualFilter("tblSkuMovement", "source_store_id", SkuStore.getUserStore(User.getCurrentId()).getId()),
					sortType.getSortingClause()
			};
		}


	}
}
