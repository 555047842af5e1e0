/*
 * Supplies the base database layer with an SfaDb for each tenant it asks for.
 */
package cz.solmetro.sfa.dao;

import cz.solmetro.amber.dao.Db;
import cz.solmetro.amber.dao.IDbFactory;
import cz.solmetro.amber.dao.ITenant;

public class SfaDbFactory implements IDbFactory
{
	@Override
	public Db newDatabase(ITenant aTenant)
	{
		return new SfaDb(aTenant);
	}
}
