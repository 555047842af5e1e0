/*
 * Supplies the SecondaryPlacement that a component reads through its getter.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.SecondaryPlacement;

public interface ISecondaryPlacementProvider
{
  SecondaryPlacement getSecondaryPlacement();
}
