/*
 * An AND clause that keeps rows whose id column value appears among the group_id values of
 * ComputedGroupMember rows for one member. The member is given either as a loaded entity, compared
 * by its id, or as a table and column name, compared against that column of an outer query. When
 * the entity is null, or either name is empty, the constructor sets no clauses beyond those of the
 * no-argument base constructor.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.EqualToColumnFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.ComputedGroupMember;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;

public class ScopeDefinitionGroupMemberFilterClause extends AndFilter {

    public ScopeDefinitionGroupMemberFilterClause(String idOrPathToThisIdColumn, SfaEntity customerForDuplicateDetection){
        super();
        if (customerForDuplicateDetection != null){
            this.setClauses(getFilter(idOrPathToThisIdColumn, getEqualFilterForEntity(customerForDuplicateDetection)));
        }
    }

    public ScopeDefinitionGroupMemberFilterClause(String idOrPathToThisIdColumn, String tableName, String columnName){
        super();
        if ( !TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(columnName)){
            this.setClauses(getFilter(idOrPathToThisIdColumn, getEqualFilterForColumn(tableName, columnName)));
        }
    }

    /**
     * Wraps the member condition in a subquery: the given id column must be in the group_id values
     * of ComputedGroupMember rows that match the condition.
     */
    private FilterClause[] getFilter(String idOrPathToThisIdColumn, FilterClause whereCauseInCustomerEntityScope){
       return new FilterClause[] {
                new SubQueryFilter<>(idOrPathToThisIdColumn, SfaApp.getInstance().getDao(ComputedGroupMember.class).getDbDao(), "group_id", new FilterClause[] {
                        whereCauseInCustomerEntityScope
                })
        };
    }

    private FilterClause getEqualFilterForEntity(SfaEntity equalEntity) {
        return new EqualFilter("member_id", equalEntity.getId());
    }

    private FilterClause getEqualFilterForColumn(String table, String column) {
        // Column-to-column comparison, so member_id follows whatever row the outer query is on
        // instead of a fixed id.
        return new EqualToColumnFilter("member_id", table, column);
    }
}
