/*
 * Says whether placement detail was opened for a customer or from an activity.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

public enum  SecondaryPlacementDetailMode {
    CUSTOMER,
    ACTIVITY
}
