/*
 * Defines the per-tenant SQLite database. Its file name comes from the tenant's schema suffix, and
 * upgrades add columns step by step up to version 646.
 */
package cz.solmetro.sfa.dao;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import cz.solmetro.amber.dao.Db;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.sfa.SfaApp;

public class SfaDb extends Db
{
	private static final int DB_VERSION = 646;
	private static final int DB_UPDATABLE = 639;

	public static final String DB_PREFIX = "sfa_";

	public SfaDb(ITenant aTenant)
	{
		// The file name here and in getDatabasePath must be built the same way: prefix, tenant
		// suffix, then .sqlite.
		super(SfaApp.getContext(), DB_PREFIX + aTenant.getDbSchemaSuffix()+".sqlite", DB_VERSION, aTenant);
	}

	@Override
	public String getDatabasePath()
	{
		return SfaApp.getContext().getDatabasePath(DB_PREFIX + getTenant().getDbSchemaSuffix()+".sqlite").toString();
	}

	@Override
	protected void doUpgrade(ConnectionSource connectionSource, int oldVersion, int newVersion) throws Exception
	{

		// The blocks are not else-chained, so every step whose threshold exceeds oldVersion runs,
		// in order; from 643, the 644, 645 and 646 steps all run.
		if (oldVersion < 641)
		{
			DatabaseConnection con = connectionSource.getReadWriteConnection();

			DatabaseUtils.addColumn(con, "tblCustomer", "processed_to_erp_datetime", "VARCHAR", true, null);
			DatabaseUtils.addColumn(con, "tblCustomer", "discount_group_id", "VARCHAR", true, null);
		}
		
		if (oldVersion < 642)
		{
			DatabaseUtils.addColumn(connectionSource.getReadWriteConnection(), "tblCustomerScopeDefinition", "discount_group_id", "VARCHAR", true, null);			
		}
		
		if (oldVersion < 644)
		{
			DatabaseUtils.addColumn(connectionSource.getReadWriteConnection(), "tblSkuCatalogueItem", "inventory_status_id", "VARCHAR", true, null);						
		}
		
		if (oldVersion < 645)
		{
			DatabaseUtils.addColumn(connectionSource.getReadWriteConnection(), "tblOrder", "inventory_status_id", "VARCHAR", true, null);
		}
		
		if (oldVersion < 646) {
			DatabaseUtils.addColumn(connectionSource.getReadWriteConnection(), "tblOrder", "self_assigned_order_number", "VARCHAR", true, null);
		}
		
	}

	/**
	 * Returns 639 to the base class; no upgrade step here checks a version below 641.
	 */
	@Override
	protected int getUpdatableVersion()
	{
		return DB_UPDATABLE;
	}


}
