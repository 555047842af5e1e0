/*
 * A typed collection of issue reasons, built empty, from an existing list, or by querying the
 * PosIssueReason DAO with a PosIssueReasonFilter through the shared application instance.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PosIssueReason;
import cz.solmetro.sfa.filters.PosIssueReasonFilter;

import java.util.List;

public class PosIssueReasonCollectionBase extends EntityCollection<PosIssueReason> {

    public PosIssueReasonCollectionBase() {
    }

    public PosIssueReasonCollectionBase(List<PosIssueReason> posIssueReasons) {
        super(posIssueReasons);
    }

    public PosIssueReasonCollectionBase(PosIssueReasonFilter filter) {
        super(SfaApp.getInstance().getDao(PosIssueReason.class), filter);
    }
}
