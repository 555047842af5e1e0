/*
 * Loads in the background the SKU list items of one customer complaint, narrowed by a custom
 * filter. The complaint id and the filter are fixed when the loader is constructed, so a different
 * filter needs a new loader. The query runs through a DataProvider and its rows are converted into
 * a CollectionBase.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.data.ComplaintSkuListItem;
import cz.solmetro.sfa.data.DataProvider;
import cz.solmetro.sfa.entities.CustomerComplaintItem;

import java.sql.SQLException;
import java.util.UUID;

final class ComplaintSkuListLoader extends ResultLoaderBase<CollectionBase<ComplaintSkuListItem>> {
    private final UUID complaint;
    private final ComplaintSkuCustomFilter filter;

    ComplaintSkuListLoader(Context context, UUID complaint, ComplaintSkuCustomFilter filter) {
        super(context);
        this.complaint = complaint;
        this.filter = filter;
        // Registers complaint items as the entity class the base loader observes.
        setObservedClasses(CustomerComplaintItem.class);
    }

    @Override
    protected CollectionBase<ComplaintSkuListItem> loadInBackgroundSafe() throws SQLException {
        // try-with-resources closes the cursor as soon as the collection is built, so the
        // collection cannot read from it afterwards.
        try (Cursor cursor = new DataProvider(new ComplaintSkuListItem.ItemClauseProvider().getSelectClauses(complaint), filter).load()) {
            return new CollectionBase<>(cursor, new ComplaintSkuListItem.CursorConverter());
        }
    }
}
