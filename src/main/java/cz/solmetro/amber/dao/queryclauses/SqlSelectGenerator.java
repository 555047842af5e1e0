/*
 * Builds a SQLite SELECT string from clause objects by double dispatch. getSelect resets the
 * per-query lists and calls receive on each defined clause, and each clause calls back the
 * matching add overload. That overload appends a SQL fragment to the column, join, where, group or
 * order list, or sets the limit. createQuery then joins the lists in SELECT, FROM, WHERE, GROUP
 * BY, ORDER BY, LIMIT order and ANDs together every top-level where fragment. Exists and sub-query
 * filters build their inner SELECT with a fresh generator. _tempTable is a default table name that
 * is set only while a TableClauseCollection's children are processed.
 */
package cz.solmetro.amber.dao.queryclauses;

import android.util.Log;

import com.j256.ormlite.table.DatabaseTableConfig;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqlSelectGenerator implements ISelectGenerator<String> {
	private List<String> _selectColumns;
	/**
	 * Holds the FROM table name and the JOIN fragments in arrival order; createFromPart
	 * space-joins them after FROM, so the FromClause must be received before any join clause.
	 */
	private List<String> _joins;
	private List<String> _wheres;
	private List<String> _orders;
	private List<String> _groups;
	/**
	 * Null means no LIMIT clause is emitted.
	 */
	private Long _limit;
	/**
	 * Empty except during add(TableClauseCollection); convertTableName substitutes it for empty
	 * table names.
	 */
	private String _tempTable;

	/**
	 * Adds DISTINCT after SELECT when true.
	 */
	private boolean _distinct = false;

	@Override
	public String getSelect(IClause... clauses) throws SQLException {
		// All state is reset on each call, so one instance can be reused for sequential queries.
		// It can't be shared across threads.
		_selectColumns = new ArrayList<String>();
		_limit = null;
		_joins = new ArrayList<String>();
		_wheres = new ArrayList<String>();
		_orders = new ArrayList<String>();
		_groups = new ArrayList<String>();

		// Reset as well, so a default table left by an earlier call that threw inside a
		// TableClauseCollection does not leak into this query.
		_tempTable = "";
		if (clauses != null) {
			for (IClause clause : clauses) {
				// Null and undefined clauses are skipped, so callers can pass optional clauses
				// without checking them first.
				if (clause != null && clause.isDefined()) {
					clause.receive(this);
				}
			}
		}

		return createQuery();
	}

	@Override
	public void add(ColumnClause clause) throws SQLException {
		String _alias = clause.getAlias();
		// An empty alias adds nothing; otherwise, for example, alias total gives "o.amount AS
		// total".
		_alias = _alias.isEmpty() ? _alias : " AS " + _alias;
		_selectColumns.add(clause.getFullName() + _alias);
	}

	@Override
	public void add(RawColumnClause clause) throws SQLException {
		_selectColumns.add(clause.getSql());
	}

	@Override
	public void add(CountColumnClause clause) throws SQLException {
		String _alias = clause.getAlias();
		_alias = _alias.isEmpty() ? _alias : " AS " + _alias;
		_selectColumns.add("COUNT(*)" + _alias);
	}

	@Override
	public void add(SumColumnClause clause) throws SQLException {
		String _alias = clause.getAlias();
		_alias = _alias.isEmpty() ? _alias : " AS " + _alias;
		_selectColumns.add(String.format("SUM(%s)%s", clause.getFullName(), _alias));
	}

	@Override
	public void add(FormattedDateColumnClause clause) throws SQLException {
		String _alias = clause.getAlias();
		_alias = _alias.isEmpty() ? _alias : " AS " + _alias;
		// For example, format %Y, column t.d and alias y give strftime('%Y', t.d) AS y.
		_selectColumns.add(String.format("strftime('%s', %s)%s", clause.getFormat(), clause.getFullName(), _alias));
	}

	@Override
	public void add(FromClause clause) throws SQLException {
		_joins.add(clause.getTableName());
	}

	@Override
	public void add(JoinClause clause) throws SQLException {
		// Column1 names the joined table and column2 a column already in the query, giving for
		// example LEFT JOIN b ON b.aid = a.id.
		_joins.add(
		        (clause.getOperator() == JoinOperator.LEFT ? "LEFT " : "") + "JOIN " + clause.getColumn1().getTableNameWithAlias() + " ON " +
		                clause.getColumn1().getFullAliasName() + " = " + clause.getColumn2().getFullName());
	}

	@Override
	public void add(RawJoinClause clause) throws SQLException {
		_joins.add((clause.getOperator() == JoinOperator.LEFT ? "LEFT " : "") + "JOIN " + clause.getRaw());
	}

	@Override
	public void add(EqualFilter filter) throws SQLException {
		// All plain comparison filters go through the private add(ColumnValueFilter, String) and
		// differ only in the operator passed.
		add(filter, "=");
	}

	@Override
	public void add(NotEqualFilter filter) throws SQLException {
		add(filter, "<>");
	}

	@Override
	public void add(EqualToColumnFilter filter) throws SQLException {
		// convertTableName returns either "table." or "", so the column name is appended directly;
		// the second table gets its own dot here.
		String tableName = convertTableName(filter.getTableName());
		_wheres.add(tableName + filter.getColumnName() + " = " + filter.getSecondTableName() + "." +
		        filter.getSecondColumnName());
	}

	@Override
	public void add(LikeFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		// The value is first placed into the filter's format (format %%%s%% and value ab give
		// %ab%), then quoted and escaped by convertValueToSql.
		_wheres.add(tableName + filter.getColumnName() + " LIKE " +
		        convertValueToSql(String.format(filter.getFormat(), filter.getValue())));
	}

	@Override
	public void add(NotLikeFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		_wheres.add(tableName + filter.getColumnName() + " NOT LIKE " +
		        convertValueToSql(String.format(filter.getFormat(), filter.getValue())));
	}

	@Override
	public void add(GreaterThanFilter filter) throws SQLException {
		add(filter, ">");
	}

	@Override
	public void add(GreaterThanOrEqualFilter filter) throws SQLException {
		add(filter, ">=");
	}

	@Override
	public void add(LessThanFilter filter) throws SQLException {
		add(filter, "<");
	}

	@Override
	public void add(LessThanOrEqualFilter filter) throws SQLException {
		add(filter, "<=");
	}

	@Override
	public void add(InFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		// Each non-null list value becomes a SQL literal through convertListToSql; null entries
		// are dropped.
		_wheres.add(tableName + filter.getColumnName() + " IN " +
		        convertListToSql(filter.getValues()));
	}

	@Override
	public void add(NotInFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		_wheres.add(tableName + filter.getColumnName() + " NOT IN " +
		        convertListToSql(filter.getValues()));
	}

	@Override
	public void add(InRawFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		_wheres.add(tableName + filter.getColumnName() + " IN " + "(" + filter.getInnerSql() + ")");
	}

	@Override
	public <U extends SfaEntity> void add(ExistsFilter<U> filter) throws SQLException {
		// A separate generator keeps the subquery's lists apart from this query's half-built
		// lists.
		SqlSelectGenerator generator = new SqlSelectGenerator();
		String tableName = DatabaseTableConfig.extractTableName(filter.getSubDao().getDataClass());

		// The inner query selects * from the sub-DAO's table with the filter's clauses as its
		// conditions.
		String subSelect = generator.getSelect(
		        new FromClause(tableName),
		        new ClauseCollection(filter.getClauses()));

		String exists = filter.getGenerateAsNotExists() ? "NOT" : "";
		_wheres.add(exists + " EXISTS (" + subSelect + ")");
	}

	@Override
	public <U extends SfaEntity> void add(SubQueryFilter<U> filter) throws SQLException {
		SqlSelectGenerator generator = new SqlSelectGenerator();
		String tableName = DatabaseTableConfig.extractTableName(filter.getSubDao().getDataClass());

		// The inner query returns the one selected column, giving for example a.cid NOT IN (SELECT
		// c.id FROM c WHERE ...) when the not-exists flag is set.
		String subSelect = generator.getSelect(
		        new ColumnClause(tableName, filter.getSelectColumnName()),
		        new FromClause(tableName),
		        new ClauseCollection(filter.getClauses()));

		String tableName2 = convertTableName(filter.getTableName());
		String notInClause = filter.getGenerateAsNotExists() ? " NOT" : "";
		_wheres.add(tableName2 + filter.getColumnName() + notInClause + " IN " + "(" + subSelect + ")");
	}

	@Override
	public void add(IsNullFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		// A true value yields IS NULL and false yields IS NOT NULL; IsNotNullFilter below maps the
		// flag the other way round.
		_wheres.add(tableName + filter.getColumnName() + " IS" + (filter.getValue() ? "" : " NOT") + " NULL");
	}

	@Override
	public void add(IsNotNullFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		_wheres.add(tableName + filter.getColumnName() + " IS" + (filter.getValue() ? " NOT" : "") + " NULL");
	}

	@Override
	public void add(NullableFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		_wheres.add(tableName + filter.getColumnName() + " IS" + (filter.getValue() == true ? "" : " NOT") + " NULL");
	}

	@Override
	public void add(LogicOperatorFilter filter) throws SQLException {
		// generate filters
		int count = 0;

		// Each defined child appends its fragment to _wheres through the same visitor path, so a
		// nested logic filter with two or more children has already collapsed to one entry by the
		// time count is read.
		for (FilterClause clause : filter.getClauses()) {
			// check if clause is defined
			if (!FilterClause.isFilterDefined(clause)) {
				continue;
			}

			// get filter and get sql string
			clause.receive(this);
			count++;
		}

		// A single child's fragment stays as it is. With two or more, the last count entries are
		// joined with the operator name and replaced by one parenthesized entry. For example, a =
		// 1 and b = 2 under OR become (a = 1 OR b = 2).
		if (count > 1) {
			int start = _wheres.size() - count;
			int end = _wheres.size() - 1;

			// concatenate string
			StringBuilderEx sb = new StringBuilderEx();
			sb.setSeparator(" " + filter.getOperator().name() + " ");

			// move filters
			for (int i = start; i <= end; i++) {
				sb.append(_wheres.get(i));
			}

			// cleaning - remove filters from filters collection
			for (int i = end; i >= start; i--) {
				_wheres.remove(i);
			}

			_wheres.add("(" + sb.toString() + ")");
		}
	}

	@Override
	public void add(HierarchyColumnFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		// Keeps rows whose second-table column is in the subtree of the node named by the first
		// column, matched by prefixing that node's hierarchy_path to '%'.
		_wheres.add(filter.getSecondTableName() + "." + filter.getSecondColumnName() +
		        " IN (SELECT HT1.id FROM " + filter.getHierarchyTableName() +
		        " HT1 WHERE HT1.hierarchy_path LIKE (SELECT HT2.hierarchy_path ||'%' FROM " +
		        filter.getHierarchyTableName() + " HT2 WHERE HT2.id = " + tableName + filter.getColumnName() + "))");
	}

	@Override
	public void add(HierarchyWithChildrenFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		// Selects the given node and its descendants, whose hierarchy_path starts with the node's
		// path; the node id is quoted as a string literal.
		_wheres.add(tableName + filter.getColumnName() + " IN (SELECT HT1.id FROM " +
		        filter.getHierarchyTableName() +
		        " HT1 WHERE HT1.hierarchy_path LIKE (SELECT HT2.hierarchy_path ||'%' FROM " +
		        filter.getHierarchyTableName() + " HT2 WHERE HT2.id = " + quoteLiteral(filter.getValue().toString()) + "))");
	}

	@Override
	public void add(HierarchyWithParentsFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		// Selects the ancestors: HT1 rows whose hierarchy_index appears as a /index/ segment of
		// the given node's path. For example, path /1/4/9/ matches indexes 1, 4 and 9.
		_wheres.add(tableName + filter.getColumnName() + " IN (SELECT HT1.id FROM " +
		        filter.getHierarchyTableName() + " HT1 WHERE (SELECT HT2.hierarchy_path FROM " +
		        filter.getHierarchyTableName() + " HT2 WHERE HT2.id = " + quoteLiteral(filter.getValue().toString()) +
		        ") LIKE '%/' || HT1.hierarchy_index || '/%')");
	}

	@Override
	public void add(MultiHierarchyWithChildrenFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		StringBuilder ids = new StringBuilder();
		for (Object id : filter.getList()) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(quoteLiteral(String.valueOf(id)));
		}
		// An empty id list becomes '' so that the IN list stays syntactically valid SQL.
		if (ids.length() == 0) {
			ids.append("''");
		}
		_wheres.add(tableName + filter.getColumnName() +
		        " IN (SELECT HT1.id FROM " + filter.getHierarchyTableName() +
		        " HT1 WHERE EXISTS (SELECT 1 FROM " +
		        filter.getHierarchyTableName() + " HT2 WHERE HT2.id IN  (" +
		        ids.toString() + ") AND HT1.hierarchy_path LIKE HT2.hierarchy_path ||'%'))");
	}

	@Override
	public void add(MultiHierarchyWithParentsFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		StringBuilder ids = new StringBuilder();
		for (Object id : filter.getList()) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(quoteLiteral(String.valueOf(id)));
		}
		if (ids.length() == 0) {
			ids.append("''");
		}
		// Same ancestor match as the single-node form, but against any of the listed nodes through
		// EXISTS.
		_wheres.add(tableName + filter.getColumnName() +
		        " IN (SELECT HT1.id FROM " + filter.getHierarchyTableName() +
		        " HT1 WHERE EXISTS (SELECT 1 FROM " +
		        filter.getHierarchyTableName() + " HT2 WHERE HT2.id IN (" +
		        ids.toString() + ")" +
		        " AND HT2.hierarchy_path LIKE '%/' || HT1.hierarchy_index || '/%'))");
	}

	@Override
	public void add(RawFilter filter) throws SQLException {
		_wheres.add(filter.getFilter());
	}

	@Override
	public void add(GroupByClause clause) throws SQLException {
		_groups.add(clause.getRaw());
	}

	@Override
	public void add(LimitRows rows) throws SQLException {
		// Each LimitRows overwrites the previous one, so only the last one received takes effect.
		_limit = rows.getLimit();
	}

	@Override
	public void add(SortingClause clause) throws SQLException {
		for (SortingDefinition sorting : clause.getDefinitions()) {
			if (sorting != null && sorting.isDefined()) {
				String tableName = convertTableName(sorting.getTableName());
				// A null value sorts by the column itself. True sorts by the 0/1 expression "col
				// IS NULL" and false by "col IS NOT NULL", each followed by the direction.
				Boolean isNullable = sorting.isNullable();
				// COLLATE LOCALIZED is Android SQLite's locale-aware collation.
				String collate = sorting.isLocalized() ? " COLLATE LOCALIZED" : "";

				String nullableClause = "";
				nullableClause = isNullable != null ? sorting.isNullable() ? " IS NULL" : " IS NOT NULL" : "";

				String commandText =
				        tableName +
				                sorting.getColumnName() +
				                nullableClause +
				                collate +
				                " " +
				                sorting.getDirection().getDatabaseText();
				_orders.add(commandText);
			}
		}
	}
	@Override
	public void add(RawSortingClause clause) throws SQLException {
		_orders.add(clause.getSql());
	}

	@Override
	public void add(ClauseCollection clause) throws SQLException {
		for (IClause item : clause.getClauses()) {
			if (item != null && item.isDefined()) {
				// Children are dispatched in order, so their fragments land in the lists exactly
				// as if they had been passed to getSelect directly.
				item.receive(this);
			}
		}
	}

	@Override
	public void add(TableClauseCollection clause) throws SQLException {
		// During the nested add, children with an empty table name resolve to this table;
		// afterwards the default is cleared to empty.
		_tempTable = clause.getTableName();
		// The cast selects the ClauseCollection overload; calling add(clause) without it would
		// re-enter this method.
		add((ClauseCollection) clause);
		_tempTable = "";
	}

	@Override
	public void add(FullTextFilter filter) throws SQLException {
		String tableName = convertTableName(filter.getTableName());
		try {
			// Building the fragment is delegated to the sql package's FullTextFilter; any failure
			// is logged and rethrown as an unchecked exception.
			_wheres.add(new cz.solmetro.amber.dao.sql.FullTextFilter(tableName + filter.getColumnName(), filter.getValue().toString()).asString());
		} catch (Exception e) {
			LogMessage.logException(e);
			throw new RuntimeException(e);
		}
	}

	private void add(ColumnValueFilter filter, String clauseOperator) {
		String columnName = convertTableName(filter.getTableName()) + filter.getColumnName();
		// For SfaDecimal values the column is cast to decimal before comparing, for example
		// CAST(t.price AS decimal) > followed by the value's literal.
		if (filter.getValue() instanceof SfaDecimal) {
			columnName = "CAST(" + columnName + " AS decimal)";
		}
		_wheres.add(columnName + " " + clauseOperator + " " + convertValueToSql(filter.getValue()));
	}

	/**
	 * FROM is always appended, so getSelect needs a FromClause to produce valid SQL; the remaining
	 * parts are added only when they are non-empty.
	 */
	private String createQuery() {
		StringBuilderEx sb = new StringBuilderEx();
		sb.setSeparator(" ");
		sb.append(createSelectPart());
		sb.append(createFromPart());
		if (_wheres.size() > 0)
			sb.append(createWherePart());
		if (_groups.size() > 0)
			sb.append(createGroupByPart());
		if (_orders.size() > 0)
			sb.append(createOrderByPart());
		if (_limit != null)
			sb.append(createLimitPart());

		String result = sb.toString();
		// Each generated statement goes to the Android debug log, tagged with the class name.
		Log.d(SqlSelectGenerator.class.getSimpleName(), result);
		return result;
	}

	private String createSelectPart() {
		StringBuilderEx sb = new StringBuilderEx();
		sb.setSeparator(", ");

		for (String column : _selectColumns) {
			sb.append(column);
		}

		// With no select columns this yields SELECT *.
		return "SELECT " + (_distinct ? "DISTINCT " : "") + (sb.length() == 0 ? "*" : sb.toString());
	}

	private String createFromPart() {
		// Seeded with FROM, so the entries follow it separated by spaces, for example FROM a JOIN
		// b ON b.aid = a.id.
		StringBuilderEx sb = new StringBuilderEx("FROM");
		sb.setSeparator(" ");

		for (String join : _joins) {
			sb.append(join);
		}

		return sb.toString();
	}

	private String createWherePart() {
		StringBuilderEx sb = new StringBuilderEx();
		// OR groups reach this point only as single parenthesized entries built by the
		// LogicOperatorFilter handler.
		sb.setSeparator(" AND ");

		for (String where : _wheres) {
			sb.append(where);
		}

		return "WHERE " + sb.toString();
	}

	private String createGroupByPart() {
		StringBuilderEx sb = new StringBuilderEx();
		sb.setSeparator(", ");

		for (String group : _groups) {
			sb.append(group);
		}

		return "GROUP BY " + sb.toString();
	}

	private String createOrderByPart() {
		StringBuilderEx sb = new StringBuilderEx();
		sb.setSeparator(", ");
		for (String order : _orders) {
			sb.append(order);
		}

		return "ORDER BY " + sb.toString();
	}

	private String createLimitPart() {
		return "LIMIT " + _limit;
	}

	private String convertTableName(String tableName) {
		// An explicit table name always wins, and the temporary table only fills empty names. For
		// example, "" inside a collection for table orders gives "orders.", while "" outside any
		// collection gives "" and the bare column.
		if (tableName.isEmpty() && !_tempTable.isEmpty()) {
			tableName = _tempTable;
		}
		return tableName + (tableName.isEmpty() ? "" : ".");
	}

	/**
	 * The type decides the literal form. Integer and SfaDate (through toLong) are unquoted, Date
	 * is quoted SQLite date text from the database, enums are their quoted value and Boolean is 1
	 * or 0. Anything else becomes a quoted string with single quotes doubled, so O'Neil becomes
	 * 'O''Neil'.
	 */
	private String convertValueToSql(Object value) {
		if (value instanceof Integer) {
			return Integer.toString(((Integer) value).intValue());
		} else if (value instanceof SfaDate) {
			return String.valueOf(((SfaDate) value).toLong());
		} else if (value instanceof Date) {
			return "'" + DbAdapter.getInstance().getDb().getSqliteDate((Date) value) + "'";
		} else if (value instanceof ISfaEnum) {
			return "'" + ((ISfaEnum) value).getValue() + "'";
		} else if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		// escape quotes inside the literal
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Applies the same quote doubling as the default branch of convertValueToSql, for values that
	 * are always treated as text.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	private String convertListToSql(List<?> list) {
		StringBuilderEx sb = new StringBuilderEx();
		sb.setSeparator(", ");

		for (Object clause : list) {
			if (clause != null)
				sb.append(convertValueToSql(clause), ",");
		}

		return "(" + sb.toString() + ")";
	}

}
