/*
 * Lets fragments ask their host which detail mode applies.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

public interface  SecondaryPlacementDetailModeProvider {

        SecondaryPlacementDetailMode mode();
}
