/*
 * Loads the rows of the customer list off the UI thread as CustomerListItem objects. When the
 * filter names a scenario, it builds its own SQL that keeps only customers covered by that
 * scenario's scope definitions. Otherwise the item's clause provider builds the query from the
 * filter. Either way the SQL runs as one cursor, and CustomerListItem.CursorConvertor turns each
 * row into an item.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.GroupByClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.dao.queryclauses.JoinOperator;
import cz.solmetro.amber.dao.queryclauses.RawColumnClause;
import cz.solmetro.amber.dao.queryclauses.RawJoinClause;
import cz.solmetro.amber.dao.queryclauses.RawSortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.dao.queryclauses.TableClauseCollection;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerScopeDefinitionFilterClause;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomersLoader extends AsyncTaskLoaderBase<List<CustomerListItem>>
{
	/**
	 * The filter is fixed for the loader's whole life and read on the background thread in every
	 * load, so a different filter needs a new loader.
	 */
	private final CustomerFilter _filter;

	public CustomersLoader(Context context, CustomerFilter filter)
	{
		super(context);

		_filter = filter;

		// Customer is the only entity class handed to the base loader's observation list.
		setObservedClasses(Customer.class);
	}

	@Override
	public List<CustomerListItem> loadInBackground()
	{
		try
		{
			String select;

			// A scenario id switches to the hand-built scoped query, and the filter's own clause
			// provider is then not used at all.
			if(_filter.scenarioId != null)
			{
				select = getSelectByScenario(_filter.scenarioId);
			}
			else
			{
				select = new SqlSelectGenerator().getSelect(new CustomerListItem.ClauseProvider().getSelectClauses(_filter));
			}

			// The cursor is closed by try-with-resources as soon as the CollectionBase constructor
			// returns, so the returned list must not read from it afterward.
			try(Cursor cursor = DbAdapter.getInstance().getDb().getCursor(select, StatementBuilder.StatementType.SELECT))
			{
				return new CollectionBase<>(cursor, new CustomerListItem.CursorConvertor());
			}
		}
		catch (SQLException e)
		{
			// loadInBackground cannot declare SQLException, so a database failure reaches the
			// loader framework as an unchecked exception.
			throw new RuntimeException(e);
		}
    }

	/**
	 * Builds one SELECT of list columns that inner-joins the scenario's scope definitions
	 * (owner_type 'SFA;Scenario', owner_id the given id) and groups by customer, so each customer
	 * appears at most once. A customer matching no definition is dropped by the inner join. A
	 * customer matching any definition with excluding set is dropped by HAVING MAX(CSD.excluding)
	 * = 0. For example, a customer hit by a global include (0) and a type exclusion (1) has MAX 1
	 * and is removed.
	 */
	private String getSelectByScenario(UUID scenarioId) throws SQLException
    {
        List<IClause> filterWithoutCSD = new ArrayList<>();

        for (IClause filterClause : _filter.getFilter())
        {
            // Scope-definition clauses are left out because the inner join below applies the
            // scenario's scope itself, and sorting clauses are left out because ordering comes
            // only from the RawSortingClause at the end.
            if(!(filterClause instanceof CustomerScopeDefinitionFilterClause) && !(filterClause instanceof SortingClause))
            {
            	filterWithoutCSD.add(filterClause);
            }
        }

		JoinClause customerTypeListColorJoin = null;
		IClause customerTypeListColorClause;
		// The customer-list point mode setting picks the column aliased CustomerColor. Only the
		// relation mode needs an extra join, so customerTypeListColorJoin stays null in every
		// other mode and is still passed to getSelect.
		switch (Setting.getCustomerListPointMode())
		{
			case CUSTOMER_TYPE:
				customerTypeListColorClause = new ColumnClause("tblCustomerType", "color", "CustomerColor");
				break;
			case CUSTOMER_SEGMENT:
				customerTypeListColorClause = new ColumnClause("tblCustomerSegment", "color", "CustomerColor");
				break;
			case CUSTOMER_RELATION:
				customerTypeListColorJoin = new JoinClause(JoinOperator.LEFT, "tblCustomerRelation", "id", "tblCustomer", "customer_relation_id");
				customerTypeListColorClause = new ColumnClause("tblCustomerRelation", "color", "CustomerColor");
				break;
			case CUSTOMER_IS_DIRECT_ORDER_ALLOWED:
				// In this mode the colour does not come from any table; it is computed per row
				// from the boolean flag.
				customerTypeListColorClause = new RawColumnClause("CASE WHEN tblCustomer.is_direct_order_allowed THEN '#d80073' ELSE '#0050ef' END AS CustomerColor");
				break;
			default:
				// Any other mode gives every row the same constant colour.
				customerTypeListColorClause = new RawColumnClause("'#ffffff' AS CustomerColor");
				break;
		}

        // Hierarchy matches use LIKE on the path: if a type's hierarchy_path is '/3/7/' and a
        // definition's type_hierarchy_index is 3, the pattern '%/3/%' matches, so a definition on
        // node 3 also covers its descendants. The relation column and its OR condition are
        // switched by the same setting, so the ON clause never names a column the subquery did not
        // select. The remaining filter clauses are scoped to tblCustomer.
        return new SqlSelectGenerator().getSelect(
                new ColumnClause("tblCustomer", "id", "Id"),
                new ColumnClause("tblCustomer", "name", "Name"),
				new ColumnClause("tblCustomer", "street", "AddressStreet"),
				new ColumnClause("tblCustomer", "address_land_registry_number", "AddressLandRegistryNumber"),
				new ColumnClause("tblCustomer", "address_house_number", "AddressHouseNumber"),
				new ColumnClause("tblCustomer", "city", "AddressCity"),
                new ColumnClause("tblCustomer", "contact_name", "ContactName"),
                new ColumnClause("tblCustomer", "phone", "Phone"),
                new ColumnClause("tblCustomerSegment", "name", "SegmentName"),
                new ColumnClause("tblCustomerType", "name", "TypeName"),
                new ColumnClause("tblCustomerOptimization", "last_activity_date_for_list", "LastActivityDateForList"),
                new ColumnClause("tblCustomer", "visit_frequency", "VisitFrequency"),
				customerTypeListColorClause,
				new FromClause("tblCustomer"),

				new RawJoinClause(JoinOperator.LEFT, "tblCustomerType TYPE ON TYPE.id = tblCustomer.type_id"),
				new RawJoinClause(JoinOperator.LEFT, "tblCustomerSegment SEGMENT ON SEGMENT.id = tblCustomer.segment_id"),
				new RawJoinClause(JoinOperator.LEFT, "tblCustomerChain CHAIN ON CHAIN.id = tblCustomer.chain_id"),
				new RawJoinClause(JoinOperator.LEFT, "tblCustomerNetwork NETWORK ON NETWORK.id = tblCustomer.network_id"),
				new RawJoinClause(JoinOperator.LEFT, "tblCustomerHierarchyNode HIERARCHY ON HIERARCHY.customer_id = tblCustomer.id"),
				new RawJoinClause(JoinOperator.LEFT, "tblCustomerEntityTag ENTITY_TAG ON ENTITY_TAG.customer_id = tblCustomer.id"),
				new RawJoinClause(JoinOperator.LEFT, "tblComputedGroupMember COMP_GROUP ON COMP_GROUP.member_id = tblCustomer.id"),

				new JoinClause(JoinOperator.LEFT, "tblCustomerOptimization", "customer_id", "tblCustomer", "id"),
				new JoinClause(JoinOperator.LEFT, "tblCustomerSegment", "id", "tblCustomer", "segment_id"),
				new JoinClause(JoinOperator.LEFT, "tblCustomerType", "id", "tblCustomer", "type_id"),
				customerTypeListColorJoin,

				new RawJoinClause(
						JoinOperator.INNER,
						"(\n" +
						"    SELECT\n" +
						"      INNER_CSD.excluding AS excluding,\n" +
						"      INNER_CSD.is_global AS is_global,\n" +
						"      INNER_CSD.customer_id AS customer_id,\n" +
						"      INNER_TYPE.hierarchy_index AS type_hierarchy_index,\n" +
						"      INNER_SEGMENT.hierarchy_index AS segment_hierarchy_index,\n" +
						"      INNER_CHAIN.hierarchy_index AS chain_hierarchy_index,\n" +
						"      INNER_NETWORK.hierarchy_index AS network_hierarchy_index,\n" +
						"      INNER_HIERARCHY.hierarchy_index AS hierarchy_hierarchy_index,\n" +
						(Setting.getCustomersScopeDefRelationEnabled() ? "      INNER_CSD.relation_id AS relation_id,\n" : "") +
						"      INNER_CSD.distributor_id AS distributor_id,\n" +
						"      INNER_CSD.discount_group_id AS discount_group_id,\n" +
						"      INNER_CSD.entity_tag_id AS entity_tag_id,\n" +
						"      INNER_CSD.group_id AS group_id\n" +
						"    FROM tblCustomerScopeDefinition INNER_CSD\n" +
						"      LEFT JOIN tblCustomerType INNER_TYPE ON INNER_TYPE.id = INNER_CSD.type_id\n" +
	                    "      LEFT JOIN tblCustomerSegment INNER_SEGMENT ON INNER_SEGMENT.id = INNER_CSD.segment_id\n" +
	                    "      LEFT JOIN tblCustomerChain INNER_CHAIN ON INNER_CHAIN.id = INNER_CSD.chain_id\n" +
	                    "      LEFT JOIN tblCustomerNetwork INNER_NETWORK ON INNER_NETWORK.id = INNER_CSD.network_id\n" +
						"      LEFT JOIN tblCustomerHierarchyNode INNER_HIERARCHY ON INNER_HIERARCHY.id = INNER_CSD.hierarchy_node_id\n" +
						"    WHERE\n" +
						"      INNER_CSD.owner_type = 'SFA;Scenario'\n" +
						"      AND INNER_CSD.owner_id = '" + scenarioId + "'\n" +
						"  ) CSD ON\n" +
						"      CSD.is_global = 1\n" +
						"      OR tblCustomer.id = CSD.customer_id\n" +
	                    "      OR TYPE.hierarchy_path LIKE '%/' || CSD.type_hierarchy_index || '/%'\n" +
	                    "      OR SEGMENT.hierarchy_path LIKE '%/' || CSD.segment_hierarchy_index || '/%'\n" +
	                    "      OR CHAIN.hierarchy_path LIKE '%/' || CSD.chain_hierarchy_index || '/%'\n" +
	                    "      OR NETWORK.hierarchy_path LIKE '%/' || CSD.network_hierarchy_index || '/%'\n" +
						"      OR HIERARCHY.hierarchy_path LIKE '%/' || CSD.hierarchy_hierarchy_index || '/%'\n" +
						(Setting.getCustomersScopeDefRelationEnabled() ? "      OR tblCustomer.customer_relation_id = CSD.relation_id\n" : "") +
						"      OR tblCustomer.distributor_id = CSD.distributor_id\n" +
						"      OR tblCustomer.discount_group_id = CSD.discount_group_id\n" +
						"      OR CSD.entity_tag_id = ENTITY_TAG.entity_tag_id\n" +
						"      OR CSD.group_id = COMP_GROUP.group_id"
                ),
				new GroupByClause("tblCustomer.id\nHAVING MAX(CSD.excluding) = 0"),
                new TableClauseCollection("tblCustomer", filterWithoutCSD.toArray(new IClause[0])),
                new RawSortingClause(_filter.sortingMode.getRawOrderBy())
        );
	}
}
