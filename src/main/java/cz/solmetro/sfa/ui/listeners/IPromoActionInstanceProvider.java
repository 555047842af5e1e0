/*
 * Supplies the PromoActionInstance that a component reads through its getter.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.PromoActionInstance;

public interface IPromoActionInstanceProvider
{
  PromoActionInstance getPromoActionInstance();
}
