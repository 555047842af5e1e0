/*
 * Builds query clauses for the items of stock movements. It combines equality matches on item
 * columns with two hand-written SQL subqueries against the movement table. getFilter always puts
 * nine clauses in the array, and the two raw clauses carry null strings when their ids are unset.
 * The raw SQL embeds the id text between quotes and depends on the table name tblSkuMovement and
 * its column names matching the schema.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class SkuMovementItemFilter implements IDaoFilter {

    public Boolean IsParticularItem;
    public String SerialNumber;
    public UUID SkuMovementId;
    public UUID SkuId;
    public UUID SourceStoreItemId;
    public UUID TargetStoreItemId;
    public EntityState State;
    public UUID TargetStoreId;
    public UUID CreatedInActivityId;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("is_particular_item", IsParticularItem),
                new EqualFilter("serial_number", SerialNumber),
                new EqualFilter("sku_movement_id", SkuMovementId),
                new EqualFilter("sku_id", SkuId),
                new EqualFilter("source_store_item_id", SourceStoreItemId),
                new EqualFilter("target_store_item_id", TargetStoreItemId),
                new EqualFilter("state", State),
                new RawFilter(getCreatedInActivityRaw()), // using subquery
                new RawFilter(getTargetStoreRaw()) // using subquery
        };
    }

    /**
     * Despite the field name, this matches items whose movement has the store as either target or
     * source. It also requires that movement's type to be M and its state to be S or F. Returns
     * null when TargetStoreId is unset.
     */
    private String getTargetStoreRaw() {
        return TargetStoreId == null ? null :
                "sku_movement_id" + " IN ( " +
                        " SELECT " + "id" + " FROM " + "tblSkuMovement" + " WHERE " +
                        "(" + "target_store_id" + " = '" + TargetStoreId.toString() + "'" +
                        " OR " + "source_store_id" + " = '" + TargetStoreId.toString() + "') AND " +
                        "type" + " = '" + "M" + "' AND " +
                        "state" + " IN ('" + "S" + "','" + "F" + "')" +
                        ")";

    }

    /**
     * Restricts results to items whose movement was created in the given activity, using an IN
     * subquery over tblSkuMovement wrapped in outer parentheses; returns null when the id is
     * unset.
     */
    private String getCreatedInActivityRaw() {
        return CreatedInActivityId == null ? null :
                "(" + "sku_movement_id" + " IN (" +
                        "SELECT " + "id" + " FROM " +
                        "tblSkuMovement" + " WHERE " +
                        "created_in_activity_id" + " = '" +
                        CreatedInActivityId.toString() + "' ))";
    }
}
