/*
 * Turns ten public fields describing a customer scope definition into one equality clause each on
 * the matching column. The fields are the owner, customer, type, segment, chain, network,
 * distributor and relation ids, plus owner type and the excluding flag. The class implements
 * Serializable so a configured instance can be serialized.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.io.Serializable;
import java.util.UUID;

public class CustomerScopeDefinitionFilter implements IDaoFilter, Serializable {
	private static final long serialVersionUID = -6032065154138578284L;

	public UUID ChainId;
	public UUID DistributorId;
	public UUID NetworkId;
	public UUID CustomerId;
	public UUID SegmentId;
	public UUID TypeId;
	public UUID OwnerId;
	/**
	 * This is the only field compared as text rather than as a UUID or Boolean.
	 */
	public String OwnerType;
	public UUID relationId;
	public Boolean Excluding;

	@Override
	public IClause[] getFilter() {
		return new IClause[] { new EqualFilter("excluding", Excluding),
				new EqualFilter("owner_id", OwnerId),
				new EqualFilter("owner_type", OwnerType),
				new EqualFilter("customer_id", CustomerId),
				new EqualFilter("type_id", TypeId),
				new EqualFilter("segment_id", SegmentId),
				new EqualFilter("chain_id", ChainId),
				new EqualFilter("network_id", NetworkId),
				new EqualFilter("distributor_id", DistributorId),
				new EqualFilter("relation_id", relationId) };
	}

}
