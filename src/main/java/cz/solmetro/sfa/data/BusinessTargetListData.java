/*
 * Describes business targets for a list. `ClauseProvider` supplies the FROM and the aliased
 * columns of `tblBusinessTarget`, and `CursorConvertor` turns each resulting row into an immutable
 * item by reading those aliases by name. The two classes must stay in step, since the convertor
 * reads exactly the aliases the provider declares.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessTargetType;

import java.util.UUID;

public class BusinessTargetListData {
    public static class ClauseProvider {
        /**
         * No filter, join or ordering clause is returned here, only the table and six columns.
         */
        public IClause[] getSelectClauses() {
            return new IClause[]{
                    new FromClause("tblBusinessTarget"),
                    new ColumnClause("tblBusinessTarget", "id", "Id"),
                    new ColumnClause("tblBusinessTarget", "name", "Name"),
                    new ColumnClause("tblBusinessTarget", "comment", "Comment"),
                    new ColumnClause("tblBusinessTarget", "target_type", "TargetType"),
                    new ColumnClause("tblBusinessTarget", "requested_date", "RequestedDate"),
                    new ColumnClause("tblBusinessTarget", "target_value", "TargetValue")
            };
        }
    }

    public static class CursorConvertor implements ICursorConvertor<BusinessTargetListData> {
        @Override
        public BusinessTargetListData convert(Cursor pCursor) {
            // `Id` and `TargetType` are read without null checks. Only `RequestedDate` may be
            // null; otherwise it is read as a long and wrapped in `SfaDate`.
            UUID id = UUID.fromString(pCursor.getString(pCursor.getColumnIndex("Id")));
            String name = pCursor.getString(pCursor.getColumnIndex("Name"));
            String comment = pCursor.getString(pCursor.getColumnIndex("Comment"));
            BusinessTargetType targetType = EnumUtils.valueToEnum(BusinessTargetType.class, pCursor.getString(pCursor.getColumnIndex("TargetType")));
            // The enum is resolved at once to a display name through the app context, so the item
            // keeps only that text and not the enum value.
            String targetTypeName = targetType.getName(SfaApp.getContext());
            SfaDate requestedDate = pCursor.isNull(pCursor.getColumnIndex("RequestedDate"))
                    ? null
                    : new SfaDate(pCursor.getLong(pCursor.getColumnIndex("RequestedDate")));
            String targetValue = pCursor.getString(pCursor.getColumnIndex("TargetValue"));
            return new BusinessTargetListData(id, name, comment, targetTypeName, requestedDate, targetValue);
        }
    }

    public BusinessTargetListData(UUID id, String name, String comment, String targetTypeName, SfaDate requestedDate, String targetValue) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.targetTypeName = targetTypeName;
        this.requestedDate = requestedDate;
        this.targetValue = targetValue;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getTargetTypeName() {
        return targetTypeName;
    }

    public SfaDate getRequestedDate() {
        return requestedDate;
    }

    public String getTargetValue() {
        return targetValue;
    }

    /**
     * All fields are final and set once in the constructor, and they are exposed only through the
     * getters above.
     */
    private final UUID id;
    private final String name;
    private final String comment;
    private final String targetTypeName;
    private final SfaDate requestedDate;
    private final String targetValue;
}
