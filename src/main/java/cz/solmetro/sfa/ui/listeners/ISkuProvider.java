/*
 * Supplies the Sku that a component reads through getSku.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.Sku;

public interface ISkuProvider
{
  Sku getSku();
}
