/*
 * Supplies the DisplayItemsType a promo action step should show, and an implementation may throw
 * while working it out.
 */
package cz.solmetro.sfa.ui.promoaction;

import cz.solmetro.sfa.entities.DisplayItemsType;

public interface PromoActionStepArgumentsData {
    DisplayItemsType displayItems() throws Exception;
}
