/*
 * Enumerates phase outcomes, each with a one-character code returned by getValue and an
 * acquisition result reason type: in progress maps to NOT_SET, won to SUCCESS, and both lost and
 * canceled to FAILURE. Because lost and canceled share FAILURE, the reason type alone cannot tell
 * those two phases apart.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum BusinessCasePhaseType implements ISfaEnum {

    IN_PROGRESS('I', AcquisitionResultReasonType.NOT_SET), WON('W',
            AcquisitionResultReasonType.SUCCESS), LOST('L',
            AcquisitionResultReasonType.FAILURE), CANCELED('C',
            AcquisitionResultReasonType.FAILURE);

    // #region members
    private final char value;
    private final AcquisitionResultReasonType reasonType;

    // #endregion

    // #region constructor
    private BusinessCasePhaseType(char value,
            AcquisitionResultReasonType reasonType) {
        this.value = value;
        this.reasonType = reasonType;
    }

    // #endregion

    // #region properties
    @Override
    public char getValue() {
        return value;
    }

    public AcquisitionResultReasonType getReasonType() {
        return reasonType;
    }
    // #endregion
}
