/*
 * Supplies the Merchandiser that a component reads through getMerchandiser.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.Merchandiser;

public interface IMerchandiserProvider
{
  Merchandiser getMerchandiser();
}
