/*
 * Builds the clauses for listing customer complaints. It matches ids, text and state by equality,
 * limits created_date to a range, matches an SKU through complaint items and sorts newest first.
 * It also keeps one change listener and helpers that test and clear the adjustable criteria.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.entities.base.CustomerComplaintState;

import java.util.UUID;

public class CustomerComplaintFilter extends DaoFilterBase {
	
	/**
	 * At most one listener is held; setOnFilterChangedListener replaces any earlier one.
	 */
	private OnFilterChangedListener _onFilterChangedListener;
	
	public UUID customerId;
	public UUID typeId;
	public String name;
	public String description;
	public SfaDate date;
	public SfaDate dateFrom;
	public SfaDate dateTo;
	public CustomerComplaintState state;
	public UUID skuId;
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		// dateFrom is used as given, but dateTo is moved one day forward before toDate. For a
		// dateTo of day D, the bound becomes the start of D+1, so times during D still pass. The
		// SKU entry is null when skuId is unset.
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("customer_id", customerId),
				new EqualFilter("type_id", typeId),
				new EqualFilter("name", name),
				new EqualFilter("description", description),
				new EqualFilter("created_date", date),
				new GreaterThanOrEqualFilter("created_date", (dateFrom == null) ? null : dateFrom.toDate()),
				new LessThanOrEqualFilter("created_date", (dateTo == null) ? null : dateTo.addDays(1).toDate()),
				new EqualFilter("state", state),
				// complaints having at least one item with the given SKU
				skuId != null ? new RawFilter("id IN (SELECT customer_complaint_id FROM tblCustomerComplaintItem WHERE sku_id = '" + skuId + "')") : null,
				sorting, 
			};
	}

	/**
	 * Newest complaints first, by created_date.
	 */
	public static SortingClause getDefaultSorting() {
		return new SortingClause("created_date", SortingDirection.DESC);
	}
	
	public OnFilterChangedListener getOnFilterChangedListener() {
		return _onFilterChangedListener;
	}

	public void setOnFilterChangedListener(OnFilterChangedListener listener) {
		_onFilterChangedListener = listener;
	}
	
	/**
	 * Field assignments fire nothing, so the listener hears of a change only through this call,
	 * which does nothing when no listener is set.
	 */
	public void notifyListener() {
		if (_onFilterChangedListener != null) {
			_onFilterChangedListener.onFilterChanged();
		}
	}
	
	public interface OnFilterChangedListener {
		public void onFilterChanged();
	}

	/**
	 * customerId and sorting are not checked, so a filter scoped to one customer still counts as
	 * default.
	 */
	public boolean isDefault() {
		return 	date == null &&
				dateFrom == null &&
				dateTo == null &&
				name == null &&
				description == null &&
				skuId == null &&
				typeId == null &&
				state == null;
	}
	
	/**
	 * Clears the same eight fields that isDefault checks and leaves customerId and sorting alone.
	 * It notifies no listener.
	 */
	public void setDefault() {
		date = null;
		dateFrom = null;
		dateTo = null;
		name = null;
		description = null;
		skuId = null;
		typeId = null;
		state = null;
	}
}
