/*
 * Lists the customer sort orders a user can pick, each with a string resource for its label and
 * two equivalent forms of the same order: a SortingClause for the DAO query builder and a raw
 * ORDER BY fragment. NAME, CODE and CITY qualify their raw columns with tblCustomer and use
 * COLLATE LOCALIZED. VISIT orders by a column of tblCustomerOptimization instead, so its raw form
 * works only in queries that include that table.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;

import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.sfa.R;

public enum CustomerSortingMode implements IContextNameProvider
{
    NAME(R.string.name)
    {
        @Override
        public SortingClause getClause()
        {
            return new SortingClause(new SortingDefinition("name", true), new SortingDefinition("city", true), new SortingDefinition("street", true));
        }

        @Override
        public String getRawOrderBy()
        {
            return "tblCustomer.name COLLATE LOCALIZED, tblCustomer.city COLLATE LOCALIZED, tblCustomer.street COLLATE LOCALIZED";
        }
    },
    CODE(R.string.code)
    {
        @Override
        public SortingClause getClause()
        {
            return new SortingClause(new SortingDefinition("code", true));
        }

        @Override
        public String getRawOrderBy()
        {
            return "tblCustomer.code COLLATE LOCALIZED";
        }
    },
    CITY(R.string.city)
    {
        @Override
        public SortingClause getClause()
        {
            return new SortingClause(new SortingDefinition("city", true), new SortingDefinition("name", true), new SortingDefinition("street", true));
        }

        @Override
        public String getRawOrderBy()
        {
            return "tblCustomer.city COLLATE LOCALIZED, tblCustomer.name COLLATE LOCALIZED, tblCustomer.street COLLATE LOCALIZED";
        }
    },
    VISIT(R.string.visit)
    {
        @Override
        public SortingClause getClause()
        {
            // Unlike the other constants this definition names its table, because the column lives
            // outside tblCustomer.
            return new SortingClause(new SortingDefinition("tblCustomerOptimization", "last_realized_visit_date"));
        }

        @Override
        public String getRawOrderBy()
        {
            return "tblCustomerOptimization.last_realized_visit_date";
        }
    };

    private int _resourceId;


    private CustomerSortingMode(int resourceId)
    {
        this._resourceId = resourceId;
    }

    public int getResourceId()
    {
        return this._resourceId;
    }

    @Override
    public String getName(Context context)
    {
        // Resolves the label through the given Context, so the text comes from that context's
        // string resources.
        return context.getString(this._resourceId);
    }

    /**
     * Each constant overrides this and getRawOrderBy together; changing one without the other
     * makes the two forms of the order disagree.
     */
    public abstract SortingClause getClause();

    public abstract String getRawOrderBy();

}
