/*
 * Builds one SELECT string from parts collected by the add and set methods, and createQuery joins
 * them in fixed clause order. Joins are stored as ready-made text, so the first join entry has to
 * be the base table, because it follows FROM directly. Where clauses stay objects until
 * createQuery, which drops the undefined ones and ANDs the rest. createQuery only reads the lists,
 * so more parts can be added and the query built again.
 */
package cz.solmetro.amber.dao;

import android.util.Log;

import cz.solmetro.amber.utils.IStringModificator;

import java.util.ArrayList;
import java.util.List;

public class SelectCommand
{
    /**
     * Parts are emitted in the order they were added; limit stays null until setLimit, meaning no
     * LIMIT clause.
     */
    private boolean distinct = false;
    private List<ISelectClause> selectColumns;
    private List<String> joins;
    private List<IWhereClause> wheres;
    private List<String> orders;
    private List<String> groups;
    private Long limit = null;

    public SelectCommand()
    {
        this.selectColumns = new ArrayList<ISelectClause>();
        this.joins = new ArrayList<String>();
        this.wheres = new ArrayList<IWhereClause>();
        this.orders = new ArrayList<String>();
        this.groups = new ArrayList<String>();
    }
    
    public void setWhere(List<IWhereClause> l)
    {
    	// The given list is kept, not copied, so later addWhere calls add to the caller's list.
    	this.wheres = l;
    }
    
    /// TableName,columnName,columnAlias,list of string modificators
    public void addColumn(String tn, String cn, String ca, IStringModificator...ad)
    {
    	// An empty or null alias leaves the column unnamed, as SelectClause.toSql shows.
    	this.selectColumns.add(new SelectClause(tn, cn, ca, ad));
    }

    public void addColumn(ISelectClause sc)
    {
    	this.selectColumns.add(sc);
    }
    
    public void addJoin(String s)
    {
        // The text is stored unchanged; the first entry added serves as the FROM table.
        this.joins.add(s);
    }

    
    public void addJoin(String s, List<IWhereClause> wheres)
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append(s);

        // Each defined clause is added with a leading AND, extending the join condition; e.g. JOIN
        // b ON b.id = a.bid with x defined gives JOIN b ON b.id = a.bid AND x. Undefined clauses
        // are left out.
        if(wheres.size() > 0)
        {
        	boolean any = false;
            for (IWhereClause wc : wheres)
            {
                if (wc.isDefined())
                {
                	any = true;
                }
            }

            if (any)
            {
            	for (IWhereClause wc : wheres)
                {
                    if (!wc.isDefined())
                    {
                        continue;
                    }

                    sb.append(" AND ");
                    
                    sb.append(wc.toSql());
                }
            }
        }

        this.joins.add(sb.toString());
    }
    
    public void addJoin(String jt, String jc, String ft, String fc)
    {
        // jt is both the joined table and the qualifier of its column, e.g. (b, id, a, bid) gives
        // JOIN b ON b.id = a.bid.
        this.addJoin("JOIN " + jt + " ON " 
                + getTableColumn(jt, jc) +
                " = " + getTableColumn(ft, fc)
        );
    }

    public void addJoin(String jt, String jc, String ft, String fc, List<IWhereClause> wheres)
    {
        this.addJoin("JOIN " + jt + " ON " 
                + getTableColumn(jt, jc) +
                " = " + getTableColumn(ft, fc),
                wheres
        );
    }
    
    public void addJoin(String jt, String jc, String ft, String fc, String ad)
    {
        // The extra text ad follows the condition after one space, unchanged, so it can hold
        // further conditions such as AND x.
        this.addJoin("JOIN " + jt + " ON " 
                + getTableColumn(jt, jc) +
                " = " + getTableColumn(ft, fc)
        + " " + ad);
    }

    public void addJoinWithAlias(String as, String jt, String jc, String ft, String fc)
    {
        // With an alias, the joined column is qualified by the alias rather than the table name,
        // e.g. (p, person, id, o, pid) gives JOIN person p ON p.id = o.pid. This lets one table be
        // joined more than once.
        this.addJoin("JOIN " + jt + " " + as + " ON " 
                + getTableColumn(as, jc) +
                " = " + getTableColumn(ft, fc)
        );
    }

    public void addJoinWithAlias(String as, String jt, String jc, String ft, String fc, List<IWhereClause> wheres)
    {
        this.addJoin("JOIN " + jt + " " + as + " ON " 
                + getTableColumn(as, jc) +
                " = " + getTableColumn(ft, fc),
                wheres
        );
    }

    public void addJoinWithAlias(String as, String jt, String jc, String ft, String fc, String ad)
    {
        this.addJoin("JOIN " + jt + " " + as + " ON " 
                + getTableColumn(as, jc) +
                " = " + getTableColumn(ft, fc)
        + " " + ad);
    }
    
    public void addLeftJoin(String jt, String jc, String ft, String fc)
    {
        // Same shapes as the inner joins but with LEFT JOIN, so rows of the earlier tables stay
        // when no match exists.
        this.addJoin("LEFT JOIN " + jt + " ON " 
                + getTableColumn(jt, jc) +
                " = " + getTableColumn(ft, fc)
        );
    }

    public void addLeftJoin(String jt, String jc, String ft, String fc, List<IWhereClause> wheres)
    {
        this.addJoin("LEFT JOIN " + jt + " ON " 
                + getTableColumn(jt, jc) +
                " = " + getTableColumn(ft, fc),
                wheres
        );
    }
    
    public void addLeftJoin(String jt, String jc, String ft, String fc, String ad)
    {
        this.addJoin("LEFT JOIN " + jt + " ON " 
                + getTableColumn(jt, jc) +
                " = " + getTableColumn(ft, fc)
        + " " + ad);
    }

    public void addLeftJoinWithAlias(String as, String jt, String jc, String ft, String fc)
    {
        // The alias qualifies the joined column, as in addJoinWithAlias.
        this.addJoin("LEFT JOIN " + jt + " " + as + " ON " 
                + getTableColumn(as, jc) +
                " = " + getTableColumn(ft, fc)
        );
    }

    public void addLeftJoinWithAlias(String as, String jt, String jc, String ft, String fc, List<IWhereClause> wheres)
    {
        this.addJoin("LEFT JOIN " + jt + " " + as + " ON " 
                + getTableColumn(as, jc) +
                " = " + getTableColumn(ft, fc),
                wheres
        );
    }

    public void addLeftJoinWithAlias(String as, String jt, String jc, String ft, String fc, String ad)
    {
        this.addJoin("LEFT JOIN " + jt + " " + as + " ON " 
                + getTableColumn(as, jc) +
                " = " + getTableColumn(ft, fc)
        + " " + ad);
    }
    
    public void addWhere(IWhereClause where)
    {
    	wheres.add(where);
    }
    
    public void addWhere(String tn, String on, WhereClause.Operator op, Object val)
    {
    	// Turned into SQL by WhereClause.toSql only when createQuery runs.
    	wheres.add(new WhereClause(tn, on, op, val));
    }
    
    public void addWhere(String tn, String on, WhereClause.Operator op, Object val, Class<?> typeHint)
    {
    	wheres.add(new WhereClause(tn, on, op, val, typeHint));
    }

    public void addWhere(String s)
    {
    	// Null text is stored but counts as undefined, so createQuery skips it.
    	this.wheres.add(new RawWhereClause(s));
    }
    
    public void addGroup(String s)
    {
        this.groups.add(s);
    }

    public void addOrder(String s)
    {
        this.orders.add(s);
    }

    public void addOrder(String tn, String cn, String order)
    {
        // order is appended after a space, e.g. (o, date, DESC) gives o.date DESC.
        this.addOrder(getTableColumn(tn, cn) + " " + order);
    }
    
    public void setLimit(Long l)
    {
        this.limit = l;
    }
    
    public void setDistinct()
    {
    	this.distinct = true;
    }

    public String createQuery()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT ");

        if(distinct)
        {
            sb.append("DISTINCT ");
        }
        
        // Columns are comma separated in the order added.
        boolean first = true;
        for(ISelectClause s : this.selectColumns)
        {
            if(!first)
            {
                sb.append(", ");
            }
            else
            {
                first = false;
            }
            sb.append(s.toSql());
        }
        
        
        sb.append(" FROM ");

        first = true;
        // Join entries are separated by single spaces, so the first one, the base table, reads as
        // FROM table.
        for(String s : this.joins)
        {
            if(! first)
            {
                sb.append(" ");
            }
            else
            {
                first = false;
            }
            sb.append(s);
        }
        
        if(wheres.size() > 0)
        {
        	// A first pass checks whether any clause is defined, so that a list holding only
        	// undefined clauses adds no WHERE keyword.
        	boolean any = false;
            for (IWhereClause wc : wheres)
            {
                if (wc.isDefined())
                {
                	any = true;
                }
            }

            if (any)
            {
                sb.append(" WHERE ");
                
                first = true;
                // Defined clauses are joined with AND; an OrWhereClause brings its own
                // parentheses, so mixing AND and OR keeps the grouping.
                for (IWhereClause wc : wheres)
                {
                    if(!wc.isDefined())
                    {
                        continue;
                    }

                    if(!first)
                    {
                        sb.append(" AND ");
                    }
                    else
                    {
                        first = false;
                    }
                    
                    sb.append(wc.toSql());
                }
            }
        }

        // Group and order entries are raw text joined by commas, added only when their list is not
        // empty.
        if(groups.size() > 0)
        {
            sb.append(" GROUP BY ");
            
            first = true;
            for(String s : this.groups)
            {
                if(!first)
                {
                    sb.append(", ");
                }
                else
                {
                    first = false;
                }
                
                sb.append(s);
            }
        }

        if(orders.size() > 0)
        {
            sb.append(" ORDER BY ");

            first = true;
            for(String s : this.orders)
            {
                if(!first)
                {
                    sb.append(", ");
                }
                else
                {
                    first = false;
                }
                
                sb.append(s);
            }
        }
        
        // The limit is written with Long.toString, e.g. 10 gives LIMIT 10.
        if(this.limit != null)
        {
            sb.append(" LIMIT ");
            sb.append(this.limit.toString());
        }
        
        String sql = sb.toString();
        
        // Every built query is logged at info level under the tag SFA before it is returned.
        Log.i("SFA", sql);
        return sql;
    }

    public static String getTableColumn(String tn, String cn)
    {
        // Plain dot join with no quoting, e.g. (a, id) gives a.id.
        return tn + "." + cn;
    }
}
