package cz.solmetro.sfa.ui.vanselling.sale;

import java.util.UUID;

/**
 * Interface for listeners reacting on changed Sale list selection.
 */
public interface ISaleListListener {
    /**
     * Called with the id of the sale chosen in the list.
     */
    void onSaleSelected(UUID saleId);
}
