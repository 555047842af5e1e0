/*
 * Holds an equality query on customer and tag plus an IN match on a tag list. It has no base
 * clauses or sorting because it implements IDaoFilter directly.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;

import java.util.List;
import java.util.UUID;

public class CustomerEntityTagFilter implements IDaoFilter{
	
	public UUID CustomerId;
	public UUID EntityTagId;
	/**
	 * Goes to an InFilter on the same entity_tag_id column that EntityTagId uses.
	 */
	public List<UUID> EntityTagIds;

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new EqualFilter("customer_id", CustomerId),
				new EqualFilter("entity_tag_id", EntityTagId),
				new InFilter("entity_tag_id", EntityTagIds),
				};
	}

}
