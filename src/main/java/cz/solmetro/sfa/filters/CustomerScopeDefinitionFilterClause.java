/*
 * Builds an AND of two scope-definition conditions for customers. One condition covers
 * CustomerScopeDefinition rows whose excluding column is false, the other covers rows where it is
 * true, and each also passes that flag on to its sub-query or exists clause. The customer
 * constructors compare definition columns with one given customer's own ids. The FilterClause
 * constructor compares them with columns of tblCustomer, so the check runs for each customer row
 * of the outer query. Either way a definition matches when it is global or when at least one of
 * its targeting columns matches.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.EqualToColumnFilter;
import cz.solmetro.amber.dao.queryclauses.ExistsFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.HierarchyColumnFilter;
import cz.solmetro.amber.dao.queryclauses.HierarchyWithParentsFilter;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.MultiHierarchyWithParentsFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.Setting;

import java.util.Arrays;

public class CustomerScopeDefinitionFilterClause extends AndFilter
{

    /**
     * Convenience form for a single owner type; it wraps the type in a one-element array and
     * delegates to the array constructor.
     */
    public CustomerScopeDefinitionFilterClause(final String name, final String ownerType, final Customer customer)
    {
        this(name, new String[] { ownerType }, customer);
    }

    public CustomerScopeDefinitionFilterClause(String name, String[] ownerTypes, Customer customer)
    {
        super();

        // With a null customer no clauses are set, so the filter keeps whatever the no-argument
        // AndFilter constructor leaves, and the customer getters in generateSubQuery are never
        // reached.
        if (customer != null) {
            setClauses(new FilterClause[] {
                generateSubQuery(name, ownerTypes, customer, false),
                generateSubQuery(name, ownerTypes, customer, true) });
        }
    }

    /**
     * Selects owner_id from CustomerScopeDefinition rows that meet three conditions: owner_type is
     * one of ownerTypes, excluding equals the flag, and at least one OR branch matches the
     * customer. Here name is the first argument handed to SubQueryFilter, and the flag is passed
     * to it a second time at the end.
     */
    private SubQueryFilter<CustomerScopeDefinition> generateSubQuery(String name, String[] ownerTypes, Customer customer, boolean excluding)
    {
        // The relation_id branch is present only when the relation setting is on; otherwise that
        // OrFilter slot is null. Each hierarchy column is paired with its table and the customer's
        // single id, while hierarchy nodes take the customer's whole list of node ids.
        return new SubQueryFilter<CustomerScopeDefinition>(name, SfaApp.getInstance().getDao(CustomerScopeDefinition.class).getDbDao(), "owner_id", new FilterClause[] {
            new InFilter("owner_type", Arrays.asList(ownerTypes)),
            new EqualFilter("excluding", excluding),
            new OrFilter(
                new EqualFilter("is_global", true),
                new EqualFilter("customer_id", customer.getId()),
                new HierarchyWithParentsFilter("type_id", "tblCustomerType", customer.getTypeId()),
                new HierarchyWithParentsFilter("segment_id", "tblCustomerSegment", customer.getSegmentId()),
                new HierarchyWithParentsFilter("chain_id", "tblCustomerChain", customer.getChainId()),
                new HierarchyWithParentsFilter("network_id", "tblCustomerNetwork", customer.getNetworkId()),
                new MultiHierarchyWithParentsFilter("hierarchy_node_id", "tblCustomerHierarchyNode", customer.getCustomerHierarchyNodeIds()),
                new EqualFilter("distributor_id", customer.getDistributorUid()),
                new InFilter("entity_tag_id", customer.getEntityTagIds()),
                new ScopeDefinitionGroupMemberFilterClause("group_id", customer),
                Setting.getCustomersScopeDefRelationEnabled() == true ? new EqualFilter("relation_id", customer.getRelationId()) : null, 
                new EqualFilter("discount_group_id", customer.getDiscountGroupId()))
        }, excluding);
    }


    /**
     * Variant for queries that already range over tblCustomer: instead of one customer it takes an
     * extra clause that each matching definition must also meet. It sets nothing when
     * FilterClause.isFilterDefined rejects that clause, and here name is the owner_type value
     * rather than a sub-query name.
     */
    public <ENTITY extends SfaEntity> CustomerScopeDefinitionFilterClause(String name, FilterClause clause)
    {
        super();

        if (FilterClause.isFilterDefined(clause)) {
            setClauses(new FilterClause[] {
                generateExists(name, clause, false),
                generateExists(name, clause, true) });
        }
    }

    /**
     * Builds an EXISTS over CustomerScopeDefinition that ties each OR branch to the outer row by
     * column, for example customer_id against tblCustomer.id and relation_id against
     * tblCustomer.customer_relation_id. Entity tags and group membership go through their own
     * clause classes keyed on tblCustomer.id, and the relation branch again depends on the
     * setting.
     */
    private <ENTITY extends SfaEntity> ExistsFilter<CustomerScopeDefinition> generateExists(String name, FilterClause clause, boolean excluding)
    {            
        return new ExistsFilter<CustomerScopeDefinition>(SfaApp.getInstance().getDao(CustomerScopeDefinition.class).getDbDao(), new FilterClause[] {
            new EqualFilter("owner_type", name),
            new EqualFilter("excluding", excluding),
            clause,
            new OrFilter(
                new EqualFilter("is_global", true),
                new EqualToColumnFilter("customer_id", "tblCustomer", "id"),
                new HierarchyColumnFilter("type_id", "tblCustomer", "type_id", "tblCustomerType"),
                new HierarchyColumnFilter("segment_id", "tblCustomer", "segment_id", "tblCustomerSegment"),
                new HierarchyColumnFilter("chain_id", "tblCustomer", "chain_id", "tblCustomerChain"),
                new HierarchyColumnFilter("network_id", "tblCustomer", "network_id", "tblCustomerNetwork"),
                new EqualToColumnFilter("distributor_id", "tblCustomer", "distributor_id"),
                new ScopeDefinitionEntityTagFilterClause("entity_tag_id", "tblCustomer", "id"),
                new ScopeDefinitionGroupMemberFilterClause("group_id", "tblCustomer", "id"),
                Setting.getCustomersScopeDefRelationEnabled() == true ? new EqualToColumnFilter("relation_id", "tblCustomer", "customer_relation_id") : null, 
                new EqualToColumnFilter("discount_group_id", "tblCustomer", "discount_group_id"))
        }, excluding);
    }

}
