/*
 * Supplies the PromoAction that a component reads through getPromoAction.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.PromoAction;

public interface IPromoActionProvider
{
  PromoAction getPromoAction();
}
