/*
 * Builds the clauses for searching customer contacts: equality on state, type and customer, name
 * search over first and last name, LIKE on phone, cellular and email, a customer text search
 * through a subquery, and a birth date range. Results sort by last name, and isEmpty tells whether
 * any search criterion is set.
 */
package cz.solmetro.sfa.filters;

import android.text.TextUtils;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.FullTextFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class CustomerContactFilter extends DaoFilterBase implements Serializable {

	private static final long serialVersionUID = -6479899985451449624L;
	public UUID         CustomerId;
	public String       Name;
	public String 		Phone;
	public String 		Email;
	public UUID			TypeId;
	/**
	 * Goes to an InFilter on type_id alongside TypeId's own equality clause on the same column.
	 */
	public List<UUID>	TypeIds;
	public EntityState  State;
	public String 		CustomerName;
	/**
	 * toBirthDate feeds a LessThanFilter, an exclusive upper bound, while fromBirthDate feeds a
	 * GreaterThanOrEqualFilter. Both are qualified with the tblCustomerContact table name.
	 */
	public SfaDate 		toBirthDate;
	public SfaDate 		fromBirthDate;
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		// Name is paired over first_name and last_name, and Phone over phone and cellular, each
		// inside an OrFilter. When CustomerName is set, it becomes a subquery on the Customer DAO
		// that matches customer_id against the ids of customers whose name, street or city fit the
		// text. When it is null, the entry is null and SfaApp is not consulted.
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("state", State), 
				new EqualFilter("type_id", TypeId), 
				new InFilter("type_id", TypeIds),
				new EqualFilter("customer_id", CustomerId), 
				new OrFilter(
						new FullTextFilter("first_name", Name), 
						new FullTextFilter("last_name", Name)),
				new OrFilter(
						new LikeFilter("phone", Phone), 
						new LikeFilter("cellular", Phone)), 
				new LikeFilter("email", Email),
				CustomerName == null ? null :
					new SubQueryFilter<Customer>("customer_id", SfaApp.getInstance().getDao(Customer.class).getDbDao(), "id", 
								new FilterClause[] {
										new OrFilter(
												new FullTextFilter("name", CustomerName), 
												new FullTextFilter("street", CustomerName),
												new FullTextFilter("city", CustomerName)) }),
				new GreaterThanOrEqualFilter("tblCustomerContact", "birth_date", fromBirthDate),
				new LessThanFilter("tblCustomerContact", "birth_date", toBirthDate),
				sorting, };
	}

	public static SortingClause getDefaultSorting() {
		return getSortByLastName();
	}

	public static SortingClause getSortByLastName() {
		return new LocalizedColumnSorting("last_name", SortingDirection.ASC);
	}

	/**
	 * State and sorting are ignored. Text fields count as empty when null or zero length, but
	 * TypeIds counts only when null, so an empty list makes the filter non-empty.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(Name) && 
		TextUtils.isEmpty(CustomerName) && 
		TextUtils.isEmpty(Phone) && 
		TextUtils.isEmpty(Email) && 
		CustomerId == null && 
		TypeIds == null && 
		TypeId == null &&
		toBirthDate == null &&
		fromBirthDate == null;
	}
}
