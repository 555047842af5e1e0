/*
 * Background loader that fetches one Sale by id through the application's DAO and returns its
 * active items, declaring Sale as the class it observes.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleItem;

import java.sql.SQLException;
import java.util.UUID;

public class SaleItemListLoader extends ResultLoaderBase<EntityCollection<SaleItem>> {
    private final UUID _saleId;
    
    public SaleItemListLoader(Context context, UUID saleId) {
        super(context);
        
        setObservedClasses(Sale.class);
        
        _saleId = saleId;
    }

    @Override
    protected EntityCollection<SaleItem> loadInBackgroundSafe() throws SQLException {
        // The whole Sale is loaded, but only the collection from getActiveItems is returned.
        Sale sale = SfaApp.getInstance().getDao(Sale.class).load(_saleId);
        
        return sale.getActiveItems();
    }
}
