/*
 * Reads monthly SKU sales rows in two ways. getByFilter builds an ORMLite query from a filter's
 * optional state and SKU, and getByFilterWrapped fixes that filter to active rows of one SKU.
 * getForSkuGrouped instead runs raw SQL that sums plan and actual pieces and turnover per year and
 * month into SalesSkuWrapper rows. Both wrapped methods return the shared ISalesSkuWrapper
 * interface.
 */
package cz.solmetro.sfa.dao;

import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.dao.wrapper.ISalesSkuWrapper;
import cz.solmetro.sfa.dao.wrapper.SalesSkuWrapper;
import cz.solmetro.sfa.entities.SalesSku;
import cz.solmetro.sfa.filters.SalesSkuFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SalesSkuDao extends SfaDao<SalesSku> {

	public SalesSkuDao()
	{
		super(SalesSku.class);
	}

	public List<SalesSku> getByFilter(SalesSkuFilter aFilter) throws SQLException 
	{	
		Dao<SalesSku, ?> vDao = DbAdapter.getInstance().getDb().getDao(SalesSku.class);		
		QueryBuilder<SalesSku, ?> vQb = vDao.queryBuilder();
		Where<SalesSku, ?> vWhere = vQb.where();

		// Only filter fields that are set become column/value pairs; a null State or SkuId adds no
		// condition for that column.
		List<Pair<String, Object>> vConditions = new ArrayList<Pair<String, Object>>();

		if (aFilter.State != null)
		{
			vConditions.add(new Pair<String, Object>("state", aFilter.State));
		}
		if (aFilter.SkuId != null)
		{
			vConditions.add(new Pair<String, Object>("sku_id", aFilter.SkuId));
		}	
		
		addWhereToDao(vWhere, vConditions);

		// Passing false sorts descending, so the latest year comes first and, within a year, the
		// latest month.
		vQb.orderBy("year", false).orderBy("month", false);
		
		return vDao.query(vQb.prepare());
	}
	
	public List<ISalesSkuWrapper> getByFilterWrapped(UUID skuId) throws SQLException
	{
		SalesSkuFilter vFilter = new SalesSkuFilter();
		vFilter.State = EntityState.Active;		
		vFilter.SkuId = skuId;
		
		List<SalesSku> vList = getByFilter(vFilter);

		// SalesSku entities are returned as ISalesSkuWrapper, so callers see the same interface as
		// the rows from getForSkuGrouped.
		List<ISalesSkuWrapper> vResult = new ArrayList<ISalesSkuWrapper>(vList.size());
		
		for (SalesSku vSalesSku : vList)
		{
			vResult.add(vSalesSku);
		}
		
		return vResult;
	}
	
	public List<ISalesSkuWrapper> getForSkuGrouped(UUID skuId, UUID customerId) throws SQLException {
		Dao<SalesSkuWrapper, ?> vRawDao = DbAdapter.getInstance().getDb().getDao(SalesSkuWrapper.class);
		
		// Optional SKU and customer restrictions are appended after the active-state test; each
		// starts with AND so it can follow that test directly.
		String vAndWhere = "";
		
		if (skuId != null) {
			vAndWhere += " AND ss.sku_id = '" + skuId.toString() + "'";
		}
		
		if (customerId != null) {
			vAndWhere += " AND ss.customer_id = '" + customerId.toString() + "'";
		}

		// Placeholders 1 to 6 are column names reused as result aliases, so the sums keep the
		// names that SalesSkuWrapper maps. The query yields one row per year and month, sorted
		// oldest first, unlike getByFilter.
		String vQuery = String.format("SELECT ss.%1$s, ss.%2$s, SUM(ss.%3$s) AS '%3$s', " +
				"SUM(ss.%4$s) AS '%4$s', SUM(ss.%5$s) AS '%5$s', SUM(ss.%6$s) AS '%6$s'" +
				"  FROM tblSalesSku ss" +
				" WHERE " +
				" ss.%7$s = '%8$s' %9$s" +
				" GROUP BY ss.Year, ss.Month" +
				" ORDER BY ss.Year, ss.Month",
				/*1*/"month",
				/*2*/"year",
				/*3*/"pcs_plan",
				/*4*/"pcs_actual",
				/*5*/"turnover_plan",
				/*6*/"turnover_actual",				
				/*7*/"state",
				/*8*/EntityState.Active.getValue(),
				/*9*/vAndWhere);
		
		GenericRawResults<SalesSkuWrapper> vRawResults = 
				DbAdapter.getInstance().getDb()
				.getDao(SalesSkuWrapper.class).queryRaw(vQuery, vRawDao.getRawRowMapper());

		List<SalesSkuWrapper> vResultList = vRawResults.getResults();

		List<ISalesSkuWrapper> vRes = new ArrayList<ISalesSkuWrapper>(vResultList.size());
		for (SalesSkuWrapper vSkuWrapper: vResultList) {
			vRes.add(vSkuWrapper);
		}		
		
		return vRes;
	}

}
