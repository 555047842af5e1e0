/*
 * Adds equality clauses on generator_identifier and sequence_group after the base class clauses,
 * with no sorting clause.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.util.UUID;

public class SequenceGeneratorFilter extends DaoFilterBase {

	public UUID generatorIdentifier;
	public String sequenceGroup;

	public IClause[] getFilter() {
		return new IClause[]{
				new ClauseCollection(super.getFilter()),
				new EqualFilter("generator_identifier", generatorIdentifier),
				new EqualFilter("sequence_group", sequenceGroup)
		};
	}
}
