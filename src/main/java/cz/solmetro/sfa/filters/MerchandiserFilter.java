/*
 * Builds exact-match clauses for merchandisers on code, first and last name, phone, email, linked
 * user id and state, after the base filter's clauses. The default sorting is null, so no sorting
 * clause is supplied unless a caller assigns one.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class MerchandiserFilter extends DaoFilterBase {

	public UUID userId;
	public String firstName;
	public String lastName;
	public String code;
	public String phone;
	public String email;
	public EntityState state;
	public SortingClause sorting = getDefaultSorting();

	/**
	 * Static and returning null, so each new instance starts with no sort order.
	 */
	public static SortingClause getDefaultSorting() {
		return null;
	}

	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()),
				new EqualFilter("code", code),
				new EqualFilter("first_name", firstName),
				new EqualFilter("last_name", lastName),
				new EqualFilter("phone", phone),
				new EqualFilter("email", email), 
				new EqualFilter("user_id", userId),
				new EqualFilter("state", state),
				sorting 
		};
	}
}
