/*
 * Supplies a step's display-items type; implementations may throw any exception.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import cz.solmetro.sfa.entities.DisplayItemsType;

public interface SecondaryPlacementStepArgumentsData {

    DisplayItemsType displayItems() throws Exception;
}
