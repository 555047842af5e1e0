/*
 * Default builds a column clause that selects tblSku.name under the alias passed in as the key.
 */
package cz.solmetro.sfa.data;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.IClause;

public interface SkuNameColumnClause extends Chest.Source<IClause, String> {
	public final static class Default implements SkuNameColumnClause {
		@Override
		public IClause build(String key) {
			return new cz.solmetro.amber.dao.queryclauses.ColumnClause("tblSku", "name", key);
		}
	}
}
