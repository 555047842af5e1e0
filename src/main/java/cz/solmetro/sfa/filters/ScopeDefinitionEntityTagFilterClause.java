/*
 * An AND clause that keeps rows whose id column value appears among the entity_tag_id values of
 * CustomerEntityTag rows for one customer. The customer is given either as a loaded entity,
 * compared by its id, or as a table and column name, compared against that column of an outer
 * query. When the entity is null, or either name is empty, the constructor sets no clauses beyond
 * those of the no-argument base constructor.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.EqualToColumnFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerEntityTag;

public class ScopeDefinitionEntityTagFilterClause extends AndFilter {

    public ScopeDefinitionEntityTagFilterClause(String idOrPathToThisIdColumn, SfaEntity customerForDuplicateDetection){
        super();
        if (customerForDuplicateDetection != null){
            this.setClauses(getFilter(idOrPathToThisIdColumn, getEqualFilterForEntity(customerForDuplicateDetection)));
        }
    }

    public ScopeDefinitionEntityTagFilterClause(String idOrPathToThisIdColumn, String tableName, String columnName){
        super();
        if ( !TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(columnName)){
            this.setClauses(getFilter(idOrPathToThisIdColumn, getEqualFilterForColumn(tableName, columnName)));
        }
    }

    /**
     * Wraps the customer condition in a subquery: the given id column must be in the entity_tag_id
     * values of CustomerEntityTag rows that match the condition.
     */
    private FilterClause[] getFilter(String idOrPathToThisIdColumn, FilterClause whereCauseInCustomerEntityScope){
       return new FilterClause[] {
                new SubQueryFilter<>(idOrPathToThisIdColumn, SfaApp.getInstance().getDao(CustomerEntityTag.class).getDbDao(), "entity_tag_id", new FilterClause[] {
                        whereCauseInCustomerEntityScope
                })
        };
    }

    private FilterClause getEqualFilterForEntity(SfaEntity equalEntity) {
        return new EqualFilter("customer_id", equalEntity.getId());
    }

    private FilterClause getEqualFilterForColumn(String table, String column) {
        // Column-to-column comparison, so customer_id follows whatever row the outer query is on
        // instead of a fixed id.
        return new EqualToColumnFilter("customer_id", table, column);
    }
}
