/*
 * Reads customers from the local database for list and search use. The main query method turns a
 * CustomerFilter into one ORMLite query. Plain column conditions are collected first and joined
 * with AND, and raw SQL fragments for full-text, hierarchy, area, tag, scenario and SKU catalogue
 * conditions are then appended to the same where chain. One visit-frequency condition is applied
 * in memory after loading. Two further methods return raw id sets of customers in active-like
 * states that either have a planned activity from today on or are due for a visit by their
 * frequency.
 */
package cz.solmetro.sfa.dao;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.FilterUtils;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.dao.sql.FullTextFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerScopeDefinitionFilterClause;
import cz.solmetro.sfa.filters.CustomerSortingMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class CustomerDao extends SfaDao<Customer> {
	
	public CustomerDao() {
		super(Customer.class);
	}

	public List<Customer> getByFilter(CustomerFilter filter) throws SQLException {
		return getByFilter(filter, null);
	}

	/**
	 * A null tenant reads the default database; otherwise the tenant's own database is used. Any
	 * failure, including SQL errors, is logged and rethrown wrapped in a RuntimeException.
	 */
	public List<Customer> getByFilter(CustomerFilter filter, ITenant tenant) throws SQLException {

		try {
			Dao<Customer, UUID> dao;
			// The incoming filter is copied into a fresh instance, and every condition below reads
			// only the copy.
			CustomerFilter correctFilter = new CustomerFilter();
			correctFilter.updateProperties(filter);

			if (tenant == null) {
				dao = DbAdapter.getInstance().getDb().getDao(Customer.class);
			} else {
				dao = DbAdapter.getInstance().getDb(tenant).getDao(Customer.class);
			}

			QueryBuilder<Customer, UUID> builder = dao.queryBuilder();
			Where<Customer, UUID> queryPart = null;
			List<WhereClause> whereClauses = new ArrayList<WhereClause>();

			// Code matches anywhere in the value, so code 12 becomes the pattern %12%. The ICO
			// condition below differs: its value must start with the text.
			if (!TextUtils.isEmpty(correctFilter.Code)) {
				final String formattedCode = "%" + correctFilter.Code + "%";
				whereClauses.add(new WhereClause("tblCustomer", "code",
						WhereClause.Operator.LIKE, formattedCode));
			}

			if (correctFilter.states != null && correctFilter.states.size() > 0) {
				whereClauses.add(new WhereClause("tblCustomer", "state",
						WhereClause.Operator.IN, correctFilter.states));
			}
			// When assigned distributors are enabled, this plain equality is skipped and the wider
			// distributor condition further down is used instead, so only one of the two applies.
			if (correctFilter.distributorId != null && !Setting.getCustomerAssignedDistributorsEnabled()) {
				whereClauses.add(new WhereClause("tblCustomer",
						"distributor_id", WhereClause.Operator.EQUAL, correctFilter.distributorId));
			}
			if (correctFilter.districtId != null) {
				whereClauses.add(new WhereClause("tblCustomer",
						"district_id", WhereClause.Operator.EQUAL, correctFilter.districtId));
			}
			
			if (correctFilter.IsWholesale != null) {
				whereClauses.add(new WhereClause("tblCustomer",
						"is_wholesaler", WhereClause.Operator.EQUAL, correctFilter.IsWholesale));
			}

			// This clause is always added, so the list is never empty and queryPart is set by the
			// block below before any raw fragment is appended.
			whereClauses.add(new WhereClause("tblCustomer", "row_is_allowed",
						WhereClause.Operator.EQUAL, true));
			
			if (correctFilter.rowFullContentLoaded != null) {
				whereClauses.add(new WhereClause("tblCustomer", "row_full_content_loaded", 				
						WhereClause.Operator.EQUAL, correctFilter.rowFullContentLoaded));
			}
			
			// This is a prefix match: ICO text 123 becomes the pattern 123%.
			if ((correctFilter.IcoRightLike != null) && (correctFilter.IcoRightLike.length() > 0)) {
				whereClauses.add(new WhereClause("tblCustomer", "ico",
						WhereClause.Operator.LIKE, correctFilter.IcoRightLike + "%"));
			}
			
			// relationIds and volumeCategoryIds are checked only for null, so an empty list is
			// still handed to WhereClause as an IN condition.
			if (correctFilter.relationIds != null) {
				whereClauses.add(new WhereClause("tblCustomer", "customer_relation_id",
						WhereClause.Operator.IN, correctFilter.relationIds));
			}
			
			if (correctFilter.volumeCategoryIds != null) {
				whereClauses.add(new WhereClause("tblCustomer", "volume_category_id",
						WhereClause.Operator.IN, correctFilter.volumeCategoryIds));
			}
			
			if (correctFilter.locationSources != null && correctFilter.locationSources.size() > 0) {
				whereClauses.add(new WhereClause("tblCustomer", "location_source",
						WhereClause.Operator.IN, correctFilter.locationSources));
			}
			
			// SfaDao.addToWhere joins the collected clauses into the where chain. Every raw
			// fragment below continues that same chain with AND.
			if (whereClauses.size() > 0) {
				queryPart = builder.where();
				SfaDao.addToWhere(queryPart, whereClauses);
			}
			
			// Each non-empty text field (name, street, city, contact name) adds its own
			// FullTextFilter fragment, and preparedWhere ANDs it to the conditions already
			// present.
			if ((correctFilter.NameLike != null) && (correctFilter.NameLike.length() > 0)) {
				Where<Customer, UUID> nameWhere = preparedWhere(builder, queryPart);

				String field = "tblCustomer.name";
				String value = correctFilter.NameLike;

				FullTextFilter nameFilter = new FullTextFilter(field, value);
				nameWhere.raw(nameFilter.asString());
			}
			if ((correctFilter.StreetLike != null) && (correctFilter.StreetLike.length() > 0)) {
				Where<Customer, UUID> streetWhere = preparedWhere(builder, queryPart);

				String field = "tblCustomer.street";
				String value = correctFilter.StreetLike;

				FullTextFilter streetFilter = new FullTextFilter(field, value);
				streetWhere.raw(streetFilter.asString());
			}
			if ((correctFilter.CityLike != null) && (correctFilter.CityLike.length() > 0)) {
				Where<Customer, UUID> cityWhere = preparedWhere(builder, queryPart);

				String field = "tblCustomer.city";
				String value = correctFilter.CityLike;

				FullTextFilter streetFilter = new FullTextFilter(field, value);
				cityWhere.raw(streetFilter.asString());
			}
			
			if ((correctFilter.ContactNameLike != null) && (correctFilter.ContactNameLike.length() > 0)) {
				Where<Customer, UUID> cityWhere = preparedWhere(builder, queryPart);

				String field = "tblCustomer.contact_name";
				String value = correctFilter.ContactNameLike;

				FullTextFilter streetFilter = new FullTextFilter(field, value);
				cityWhere.raw(streetFilter.asString());
			}
			// A customer matches when the distributor is its own distributor_id or is listed for
			// it in tblCustomerAssignedDistributor.
			if ((correctFilter.distributorId != null) && Setting.getCustomerAssignedDistributorsEnabled()) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();

				String distributorWhere = "(distributor_id = '" + correctFilter.distributorId + "'";
				String subQuery = " OR id IN (SELECT customer_id FROM tblCustomerAssignedDistributor WHERE customer_distributor_id = '"
						+ correctFilter.distributorId + "')";
				String fullWhere = distributorWhere + subQuery + ")";
				queryPart.raw(fullWhere);
			}

			// Loads the chosen type and keeps customers whose type hierarchy_path starts with that
			// type's path, so the type and every type below it match. The segment, chain and
			// network blocks work the same way.
			if (correctFilter.typeId != null) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();

				CustomerType type = SfaApp.getInstance().getDao(CustomerType.class).load(correctFilter.typeId);
				queryPart.raw("(EXISTS (SELECT 1 FROM tblCustomerType WHERE hierarchy_path LIKE '"
						+ type.getHierarchyPath() + "%' AND type_id=id))");
			}

			if (correctFilter.segmentId != null) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();

				CustomerSegment segment = SfaApp.getInstance().getDao(CustomerSegment.class).load(correctFilter.segmentId);
				queryPart.raw("(EXISTS (SELECT 1 FROM tblCustomerSegment WHERE hierarchy_path LIKE '"
						+ segment.getHierarchyPath() + "%' AND segment_id=id))");
			}

			if (correctFilter.chainId != null) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();

				CustomerChain chain = SfaApp.getInstance().getDao(CustomerChain.class).load(correctFilter.chainId);
				queryPart.raw("(EXISTS (SELECT 1 FROM tblCustomerChain WHERE hierarchy_path LIKE '"
						+ chain.getHierarchyPath() + "%' AND chain_id=id))");
			}

			if (correctFilter.networkId != null) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();

				CustomerNetwork network = SfaApp.getInstance().getDao(CustomerNetwork.class).load(correctFilter.networkId);
				queryPart.raw("(EXISTS (SELECT 1 FROM tblCustomerNetwork WHERE hierarchy_path LIKE '"
						+ network.getHierarchyPath() + "%' AND network_id=id))");
			}

			// A customer matches on its main area_id, or on an active link to the area in
			// tblCustomerArea.
			if (correctFilter.areaId != null) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();
				queryPart.raw("((tblCustomer.area_id = '" + correctFilter.areaId
						+ "') OR (tblCustomer.id IN ( SELECT customer_uid FROM tblCustomerArea WHERE area_uid ='"
						+ correctFilter.areaId + "' AND state = '" + EntityState.Active.getValue() + "' )))");
			}
			
			// True keeps customers whose area is one of the current user's org units, false keeps
			// the others, and null leaves area ownership out entirely.
			if (correctFilter.OwnArea != null) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();
				
				if (correctFilter.OwnArea) {
					String queryPartStr = "(tblCustomer.area_id IN (SELECT id FROM [tblOrgUnit] WHERE [tblOrgUnit].[is_for_current_user] = 1))";
					queryPart.raw(queryPartStr);
				} else {
					String queryPartStr = "(tblCustomer.area_id NOT IN (SELECT id FROM [tblOrgUnit] WHERE [tblOrgUnit].[is_for_current_user] = 1))";
					queryPart.raw(queryPartStr);
				}
			}
			
			// A customer matches when it carries at least one of the given tags.
			if ((correctFilter.entityTagIds != null) && (correctFilter.entityTagIds.size() > 0)) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();
				
				String queryPartStr = "(tblCustomer.id IN ( SELECT customer_id FROM tblCustomerEntityTag WHERE entity_tag_id IN ("
						+ FilterUtils.getInFilterValues(correctFilter.entityTagIds) + ")))";
				
				queryPart.raw(queryPartStr);
			}
			
			// Customer ids come from a select that SqlSelectGenerator builds from a
			// CustomerScopeDefinitionFilterClause. That clause is given the server type of
			// Scenario and an owner_id equal to the chosen scenario.
			if (correctFilter.scenarioId != null) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();
				
				SqlSelectGenerator generator = new SqlSelectGenerator();
				
				String tblCustomer = "tblCustomer";
				String oskId = "id";
				String scenarioId = SfaApp.getInstance().getServerType(Scenario.class);
				
				String tableSelect = generator.getSelect(
						new FromClause(tblCustomer),
						new ColumnClause(tblCustomer, oskId),
						new CustomerScopeDefinitionFilterClause(scenarioId,
											new EqualFilter("owner_id", correctFilter.scenarioId))
				);
				
				String queryPartStr = "(tblCustomer.id" + " IN (" + tableSelect + "))";
				queryPart.raw(queryPartStr);
			}
			
			// Keeps main customers of an active store-check catalogue valid today that holds an
			// active, currently valid item for the SKU. A null valid_from or valid_to counts as
			// open, so an item with no end date that began today matches.
			if (correctFilter.subscribedSkuId != null) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();
				
				SqlSelectGenerator generator = new SqlSelectGenerator();
				String tblSkuCatalogue = "tblSkuCatalogue";

				SfaDate today = SfaDate.getToday();
				
				String tableSelect = generator.getSelect(
						new FromClause(tblSkuCatalogue),
						new ColumnClause(tblSkuCatalogue, "main_customer_id"),
						new EqualFilter("state", EntityState.Active),
						new EqualFilter("type", SkuCatalogueType.DETERMINED_BY_STORE_CHECK),
						new OrFilter(new LessThanOrEqualFilter("valid_from", today), new IsNullFilter("valid_from")),
						new OrFilter(new GreaterThanOrEqualFilter("valid_to", today), new IsNullFilter("valid_to")),
						new SubQueryFilter<SkuCatalogueItem>(
							"id", 
							((SfaDao<SkuCatalogueItem>) SfaApp.getInstance().getDao(SkuCatalogueItem.class)).getDbDao(),
							"sku_catalogue_id",
							new FilterClause[] {
                            new EqualFilter("sku_id", correctFilter.subscribedSkuId),
                            new EqualFilter("state", EntityState.Active),
                            new OrFilter(new LessThanOrEqualFilter("valid_from", today), new IsNullFilter("valid_from")),
                            new OrFilter(new GreaterThanOrEqualFilter("valid_to", today), new IsNullFilter("valid_to"))
							}
				)
				);
				
				String queryPartStr = "(tblCustomer.id" + " IN (" + tableSelect + "))";
				queryPart.raw(queryPartStr);
			}

			// Uses the same catalogue select as the subscribed case, negated with NOT IN, so
			// customers with no such catalogue for the SKU are kept.
			if (correctFilter.notSubscribedSkuId != null) {
				if (queryPart == null)
					queryPart = builder.where();
				else
					queryPart.and();

				SqlSelectGenerator generator = new SqlSelectGenerator();
				String tblSkuCatalogue = "tblSkuCatalogue";

				SfaDate today = SfaDate.getToday();

				String tableSelect = generator.getSelect(
						new FromClause(tblSkuCatalogue),
						new ColumnClause(tblSkuCatalogue, "main_customer_id"),
						new EqualFilter("state", EntityState.Active),
						new EqualFilter("type", SkuCatalogueType.DETERMINED_BY_STORE_CHECK),
						new OrFilter(new LessThanOrEqualFilter("valid_from", today), new IsNullFilter("valid_from")),
 						new OrFilter(new GreaterThanOrEqualFilter("valid_to", today), new IsNullFilter("valid_to")),
						new SubQueryFilter<SkuCatalogueItem>(
								"id",
								((SfaDao<SkuCatalogueItem>) SfaApp.getInstance().getDao(SkuCatalogueItem.class)).getDbDao(),
								"sku_catalogue_id",
								new FilterClause[] {
								new EqualFilter("sku_id", correctFilter.notSubscribedSkuId),
								new EqualFilter("state", EntityState.Active),
								new OrFilter(new LessThanOrEqualFilter("valid_from", today), new IsNullFilter("valid_from")),
								new OrFilter(new GreaterThanOrEqualFilter("valid_to", today), new IsNullFilter("valid_to"))
								}
						)
				);

				String queryPartStr = "(tblCustomer.id" + " NOT IN (" + tableSelect + "))";
				queryPart.raw(queryPartStr);
			}

			// VISIT mode adds no ORDER BY here, so rows come back in whatever order the database
			// returns them.
			if (!correctFilter.sortingMode.equals(CustomerSortingMode.VISIT)) {
				builder.orderByRaw(correctFilter.sortingMode.getRawOrderBy());
			}

			// The prepared SQL is logged at info level just before the query runs.
			Log.i("SFA.CustomerDao", builder.prepareStatementString());
			List<Customer> result = dao.query(builder.prepare());

			// keep only customers whose visit frequency is (or is not) exceeded
			if(correctFilter.AfterFrequency != null) {
				// This filter runs on loaded rows because isFrequencyOver is evaluated in Java,
				// not in SQL. True keeps rows for which it returns true; false keeps the rest.
				List<Customer> correctedResult = new ArrayList<Customer>();
				for(Customer c : result) {
					if(correctFilter.AfterFrequency) {
						if (c.isFrequencyOver())
							correctedResult.add(c);
					} else {
						if (!c.isFrequencyOver())
							correctedResult.add(c);
					}
				}
				result = correctedResult;
			}
			return result;
		} catch (Exception e) {
			LogMessage.logException(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the where chain on first use and appends AND after that, so callers need not track
	 * whether a condition already exists.
	 */
	private Where<Customer, UUID> preparedWhere(QueryBuilder<Customer, UUID> builder, Where<Customer, UUID> queryPart) {
		return (queryPart == null) ? builder.where() : queryPart.and();
	}

	/**
	 * Returns ids of allowed, fully loaded customers in the active, new, undecided or potential
	 * state that have at least one planned activity with a realization date of today or later.
	 */
	public HashSet<String> getCustomersWithPlannedActivityIds() throws SQLException
	{

		GenericRawResults<String[]> results =
				DbAdapter.getInstance().getDb().getDao(Customer.class)
						.queryRaw(String.format("select id  from tblCustomer c where  (c.state IN ('%1$s', '%2$s', '%3$s', '%4$s')) AND (c.row_is_allowed = 1) AND (c.row_full_content_loaded = 1)"
										+ "  AND c.id in (Select distinct tA.customer_id from tblActivitySfa tA where tA.State = '%5$s' AND tA.realization_date >= %6$s)",
								CustomerState.ACTIVE.getValue(),
								CustomerState.NEW.getValue(),
								CustomerState.UNDECIDED.getValue(),
								CustomerState.POTENTIAL.getValue(),
								ActivityState.PLANNED.getValue(),
								SfaDate.getToday().toString()));
		// All rows are read into a list before the raw results are closed. Column 0 of each row is
		// the id, and the set drops duplicates.
		List<String[]> items = results.getResults();
		results.close();
		HashSet<String> customerIds = new HashSet<String>();

		for (String[] item : items) {
			customerIds.add(item[0]);
		}

		return customerIds;
	}

	/**
	 * Returns ids of allowed, fully loaded customers in the same four states that have no planned
	 * activity from today on and no realized or started activity still inside their visit
	 * frequency window.
	 */
	public HashSet<String> getCustomersWithNoPlannedByFrequencyActivityIds() throws SQLException
	{

		// Format indices are 5 planned, 6 realized, 7 started and 8 today. An activity stays
		// inside the window while realization_begin plus visit_frequency days is later than
		// date('now'), SQLite's current UTC date as text. Example: an activity that began at 10:00
		// on day D with a frequency of 14 gives day D+14 at 10:00. As text this sorts after the
		// bare date D+14, so the customer stays excluded through day D+14 and is returned from day
		// D+15.
		GenericRawResults<String[]> results =
				DbAdapter.getInstance().getDb().getDao(Customer.class)
						.queryRaw(String.format("select id  from tblCustomer c where"
										+ "  (c.state IN ('%1$s', '%2$s', '%3$s', '%4$s')) AND (c.row_is_allowed = 1) AND (c.row_full_content_loaded = 1) "
										+ " AND c.id not in (Select distinct tA.customer_id from tblActivitySfa tA where tA.State = '%5$s' AND tA.realization_date >= %8$s)"
										+ " AND NOT EXISTS (Select tA.customer_id from tblActivitySfa tA where tA.state in ('%6$s', '%7$s') AND tA.customer_id = c.id" +
										" AND datetime(tA.realization_begin, '+' ||cast(c.visit_frequency as text)|| ' days') > date('now'))",
								CustomerState.ACTIVE.getValue(),
								CustomerState.NEW.getValue(),
								CustomerState.UNDECIDED.getValue(),
								CustomerState.POTENTIAL.getValue(),
								ActivityState.PLANNED.getValue(),
								ActivityState.REALIZED.getValue(),
								ActivityState.STARTED.getValue(),
								SfaDate.getToday().toString()));
		List<String[]> items = results.getResults();
		results.close();
		HashSet<String> customerIds = new HashSet<String>();

		for (String[] item : items) {
			customerIds.add(item[0]);
		}

		return customerIds;
	}
}
