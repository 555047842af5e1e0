/*
 * Sorting clause that always passes true as SortingClause's third constructor argument.
 */
package cz.solmetro.amber.dao.queryclauses;

public class LocalizedColumnSorting extends SortingClause {

	private static final long serialVersionUID = 5633065249013518233L;

	public LocalizedColumnSorting(String columnName, SortingDirection direction) {
		super(columnName, direction, true);
	}

}
