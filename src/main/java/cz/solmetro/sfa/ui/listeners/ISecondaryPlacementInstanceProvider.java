/*
 * Supplies the SecondaryPlacementInstance that a component reads through its getter.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.SecondaryPlacementInstance;

public interface ISecondaryPlacementInstanceProvider
{
  SecondaryPlacementInstance getSecondaryPlacementInstance();
}
