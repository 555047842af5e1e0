/*
 * Builds query clauses that select stock movement reasons by code, state, purpose, store types,
 * internal kind and two flags, with a name sort last. Each store type column can be matched both
 * by id and by a Boolean passed to NullableFilter, and both clauses go into the array together.
 * The sort field is public, so callers can assign the descending name sort before calling
 * getFilter.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class SkuMovementReasonFilter implements IDaoFilter {

	public String code;
	public EntityState state;
	public UUID PurposeId;
	public UUID SourceStoreTypeId;
	public Boolean SourceStoreTypeNull;
	public String InternalKind;
	public Boolean IsCanceling;
	public Boolean IsForManualUsage;
	public UUID TargetStoreTypeId;
	public Boolean TargetStoreTypeNull;

	/**
	 * Starts as ascending by name through getDefaultSorting.
	 */
	public SortingClause sorting = getDefaultSorting();

	public static SortingClause getDefaultSorting() {
		return getSortByName();
	}

	public static SortingClause getSortByName() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}

	/**
	 * Alternative to the default ascending order, ready to assign to sorting.
	 */
	public static SortingClause getSortByNameDesc() {
		return new LocalizedColumnSorting("name", SortingDirection.DESC);
	}

    @Override
    public IClause[] getFilter() {
        return new IClause[] {
            new EqualFilter("code", code),
            new EqualFilter("state", state),
            new EqualFilter("purpose_id", PurposeId),
            new EqualFilter("source_store_type_id", SourceStoreTypeId),
			new EqualFilter("target_store_type_id", TargetStoreTypeId),
			new NullableFilter("source_store_type_id", SourceStoreTypeNull),
			new NullableFilter("target_store_type_id", TargetStoreTypeNull),
			new EqualFilter("internal_kind", InternalKind),
			new EqualFilter("is_canceling", IsCanceling),
			new EqualFilter("is_for_manual_usage", IsForManualUsage),
            sorting
        };
    }
	
}
