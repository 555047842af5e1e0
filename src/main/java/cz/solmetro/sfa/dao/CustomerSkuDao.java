/*
 * Loads customer SKU rows from the local database ordered by position. One method returns all rows
 * for a customer, optionally narrowed in memory to active sale and competition SKUs; the other
 * returns the first row for one customer and SKU pair.
 */
package cz.solmetro.sfa.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.CustomerSku;
import cz.solmetro.sfa.entities.SkuType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerSkuDao extends SfaDao<CustomerSku>{
	
	public CustomerSkuDao() {
		super(CustomerSku.class);
	}

	/**
	 * A null customerId adds no condition, so the rows of every customer are returned.
	 */
	public List<CustomerSku> getByFilter(Integer customerId, boolean onlySaleAndCompetitionTypes) throws SQLException {
		Dao<CustomerSku, UUID> dao;
		
		dao = DbAdapter.getInstance().getDb().getDao(CustomerSku.class);
		
		QueryBuilder<CustomerSku, UUID> builder = dao.queryBuilder();
		Where<CustomerSku, UUID> where;
				
		if (customerId != null) {
			where = builder.where();
			where.eq("customer_id", customerId);
		}

		builder.orderBy("position", true);
		
		List<CustomerSku> result = dao.query(builder.prepare());
		
		List<CustomerSku> removeList = new ArrayList<CustomerSku>();

		if (onlySaleAndCompetitionTypes) {
			for (CustomerSku sku : result) {
				// && binds tighter than ||, so a row is dropped when its SKU type is neither sale
				// nor competition, or when its SKU is not active. Every row must have a non-null
				// SKU.
				if ((!(sku.getSku().getTypeUid().equals(SkuType.SaleTypeUid)) && (!(sku.getSku().getTypeUid().equals(SkuType.CompetitionTypeUid))) || sku.getSku().getState() != EntityState.Active)) {
					removeList.add(sku);
				}
			}

			// Rows are collected first and removed afterwards, because removing them inside the
			// for-each loop would throw ConcurrentModificationException.
			result.removeAll(removeList);
		}		
	    
		return result;
	}

	
	/**
	 * Returns the lowest-position match, or null when nothing matches. The condition is added only
	 * when both ids are given; if either is null, the first row of the whole table by position is
	 * returned.
	 */
	public CustomerSku getByFilter(UUID customerId, UUID skuId) throws SQLException {
		Dao<CustomerSku, UUID> dao;
		
		dao = DbAdapter.getInstance().getDb().getDao(CustomerSku.class);
		
		QueryBuilder<CustomerSku, UUID> builder = dao.queryBuilder();
		Where<CustomerSku, UUID> where;
				
		if (customerId != null && skuId != null) {
			where = builder.where();
			where.eq("customer_id", customerId).and().eq("sku_id", skuId);
		}

		builder.orderBy("position", true);
		
		List<CustomerSku> result = dao.query(builder.prepare());
		
		
	    if (result.size() != 0) {
			return result.get(0);
		}
		else {
			return null;
		}
	}
 }
