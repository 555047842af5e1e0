/*
 * Background loader for the customer-sorted report. It asks ClauseProvider for select clauses
 * built from the stored kind and SortType.CUSTOMER. DataProvider runs those clauses, and
 * CursorConverter turns each cursor row into a ReservationReportItem inside a CollectionBase.
 */
package cz.solmetro.sfa.ui.report;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.data.DataProvider;
import cz.solmetro.sfa.data.ReservationReportItem;
import cz.solmetro.sfa.data.ReservationReportItem.ClauseProvider;
import cz.solmetro.sfa.data.ReservationReportItem.ClauseProvider.SkuMovementKind;
import cz.solmetro.sfa.data.ReservationReportItem.ClauseProvider.SortType;

import java.sql.SQLException;

public class ReservationsByCustomerLoader extends ResultLoaderBase<CollectionBase<ReservationReportItem>> {

    /**
     * Fixed at construction from the fragment arguments; RESERVATION or MOVEMENT picks which
     * records are queried.
     */
    private SkuMovementKind kind;

    public ReservationsByCustomerLoader(Context context, SkuMovementKind kind) {
        super(context);

        this.kind = kind;
    }

    @Override
    protected CollectionBase<ReservationReportItem> loadInBackgroundSafe() throws SQLException {
        ClauseProvider clauseProvider = new ClauseProvider(kind, SortType.CUSTOMER);
        IClause[] clauses = clauseProvider.getSelectClauses();

        // try-with-resources closes the cursor once the CollectionBase constructor returns, so the
        // collection must not read from the cursor afterwards.
        try (Cursor c = new DataProvider(clauses, null).load()) {
            return new CollectionBase<ReservationReportItem>(c, new ReservationReportItem.CursorConverter());
        }
    }
}
