/*
 * Builds clauses for customer–merchandiser assignments: equality on customer, merchandiser,
 * service and state, plus optional name searches written as raw SQL subqueries over the customer
 * and merchandiser tables. isEmpty reports whether the user-facing criteria are unset and the sort
 * mode is still the default; getFilter adds no sorting clause.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.UUID;

public class CustomerMerchandiserFilter extends DaoFilterBase implements Serializable {
	private static final long serialVersionUID = 7323784497457866073L;

	public interface OnFilterChangedListener {
		void onFilterChanged(CustomerMerchandiserFilter filter);
	}

	public UUID customerId;
	public UUID merchandiserId;
	public UUID merchandisingServiceId;
	public String customerNameLike;
	public String merchandiserNameLike;
	public EntityState state;

	public MerchandisingSortingMode sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()), new EqualFilter("customer_id", customerId),
				new EqualFilter("merchandiser_id", merchandiserId),
				new EqualFilter("merchandising_service_id", merchandisingServiceId),
				new EqualFilter("state", state),
                customerNameLike == null ? null : new RawFilter(String.format("(customer_id IN (SELECT id FROM tblCustomer WHERE name like '%%%s%%'))", customerNameLike.replace("'", "''"))),
                merchandiserNameLike != null ? new RawFilter(String.format("(merchandiser_id IN (SELECT id FROM tblMerchandiser WHERE first_name like '%%%s%%' OR last_name like '%%%s%%'))", merchandiserNameLike.replace("'", "''"), merchandiserNameLike.replace("'", "''"))) : null};
	}

	public static MerchandisingSortingMode getDefaultSorting() {
		return MerchandisingSortingMode.CUSTOMER;
	}
	
	/**
	 * state is not checked here, so a filter whose only setting is state still counts as empty.
	 * sorting is compared by reference with the value getDefaultSorting returns.
	 */
	public boolean isEmpty() {
		return customerId == null
				&& merchandiserId == null
				&& merchandisingServiceId == null
				&& customerNameLike == null
				&& merchandiserNameLike == null
				&& sorting == getDefaultSorting();
	}
}
