/*
 * Supplies the PromoActionInstanceSku that a component reads through its getter.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.PromoActionInstanceSku;

public interface IPromoActionInstanceSkuProvider
{
  PromoActionInstanceSku getPromoActionInstanceSku();
}
