/*
 * Loads the list items of one complaint in the background, keyed by the complaint's UUID. Because
 * CustomerComplaintItem is registered as an observed class, the loader base is told which entity
 * changes concern this result.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.data.ComplaintItemListItem;
import cz.solmetro.sfa.data.DataProvider;
import cz.solmetro.sfa.entities.CustomerComplaintItem;

import java.sql.SQLException;
import java.util.UUID;

/**
 * Loads the Complaint items.
 */
final class ComplaintItemListLoader extends ResultLoaderBase<CollectionBase<ComplaintItemListItem>>
{
    private final UUID complaint;

    /**
     * Initializes a new instance of the {@link ComplaintItemListLoader} class.
     * 
     * @param context
     *            The context.
     * @param complaint
     *            The complaint.
     */
    ComplaintItemListLoader(Context context, UUID complaint) {
        super(context);

        this.complaint = complaint;
        // CustomerComplaintItem is registered as the observed entity class, so changes to
        // complaint items concern this loader's result.
        setObservedClasses(CustomerComplaintItem.class);
    }

    /*
     * @see cz.solmetro.amber.ui.base.ResultLoaderBase#loadInBackgroundSafe()
     */
    @Override
    protected CollectionBase<ComplaintItemListItem> loadInBackgroundSafe() throws SQLException
    {
        // The select clauses are built from the complaint UUID by the list item's clause provider,
        // and no second argument is passed to DataProvider.
        DataProvider provider = new DataProvider(new ComplaintItemListItem.ItemClauseProvider().getSelectClauses(this.complaint), null);
        // try-with-resources closes the cursor as soon as the collection has been built, including
        // when construction throws.
        try (Cursor cursor = provider.load()) {
            return new CollectionBase<ComplaintItemListItem>(cursor, new ComplaintItemListItem.CursorConverter());
        }
    }
}
