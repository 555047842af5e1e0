/*
 * Queries the items of one catalogue on a background loader and returns them as a collection of
 * list items.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.data.DataProvider;
import cz.solmetro.sfa.data.SkuCatalogueItemListItem;

import java.sql.SQLException;
import java.util.UUID;

final class SkuCatalogueItemListLoader extends ResultLoaderBase<CollectionBase<SkuCatalogueItemListItem>>
{
	private final UUID skuCatalogueId;

	SkuCatalogueItemListLoader(Context context, UUID skuCatalogueId)
	{
		super(context);
		this.skuCatalogueId = skuCatalogueId;
	}

	@Override
	protected CollectionBase<SkuCatalogueItemListItem> loadInBackgroundSafe() throws SQLException
	{
		// The cursor is closed as soon as the collection is built, so the collection has to read
		// its rows in its constructor; a SQLException propagates to the base class.
		try (Cursor cursor = new DataProvider(new SkuCatalogueItemListItem.ItemClauseProvider().getSelectClauses(skuCatalogueId), null).load())
		{
			return new CollectionBase<SkuCatalogueItemListItem>(cursor, new SkuCatalogueItemListItem.CursorConverter());
		}
	}
}
