package cz.solmetro.sfa.entities.emco;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.iterable.IterableWrap;
import cz.solmetro.sfa.SfaApp;

/**
 * Iterable wrapper, which returns iterator for all active inventory statuses for order
 */
public class InventoryStatusesForOrder extends IterableWrap<InventoryStatus> {

	/**
	 * Iterates over active inventory statuses, ordered by position.
	 */
	public InventoryStatusesForOrder()
	{
		// The query sits inside Value.value, so it runs only when value is called, not when the
		// wrapper is built.
		super(new Value<Iterable<InventoryStatus>>() {
			@Override
			public Iterable<InventoryStatus> value() {
				// Name and then id break ties between equal positions, so the order is the same on
				// every run.
				IClause[] clauses = {
						new EqualFilter("state", EntityState.Active),
						new SortingClause(
								new SortingDefinition(InventoryStatus.Fields.POSITION),
								new SortingDefinition("name"),
								new SortingDefinition("id")
						)
				};
				return SfaApp.getInstance().getDao(InventoryStatus.class).getByFilter(clauses);
			}
		});
	}
}
