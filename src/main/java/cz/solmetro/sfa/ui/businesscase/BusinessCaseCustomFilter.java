/*
 * Groups the six criteria of a business-case list filter: open-only, owner, segment, a set of
 * phases and a closed-from/closed-to pair, each wrapped in its own filter value object. The
 * accessors return those objects themselves, so callers read and change criteria through them, and
 * isChanged asks each one whether it reports a change. The class is Serializable, so the whole
 * filter can be passed wherever a Serializable is accepted.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.entities.SfaDate;

import java.io.Serializable;
import java.util.UUID;

final class BusinessCaseCustomFilter implements Serializable {

    /**
     * Defaults: open-only gets 1 in both constructor slots and every other criterion gets null in
     * both, so a fresh filter starts from these six values.
     */
    public BusinessCaseCustomFilter() {
        this(
                new BusinessCaseFilterContent<>(1, 1),
                new BusinessCaseFilterContent<>(null, null),
                new BusinessCaseFilterContent<>(null, null),
                new BusinessCaseFilterContent<>(null, null),
                new BusinessCaseFilterContent<>(null, null),
                new BusinessCaseFilterContent<>(null, null));
    }

    private BusinessCaseCustomFilter(
            BusinessCaseFilterValue<Integer> openOnly,
            BusinessCaseFilterValue<UUID> ownerId,
            BusinessCaseFilterValue<UUID> segmentId,
            BusinessCaseFilterValue<Iterable<UUID>> phaseId,
            BusinessCaseFilterValue<SfaDate> closedFrom,
            BusinessCaseFilterValue<SfaDate> closedTo) {
        this.openOnly = openOnly;
        this.ownerId = ownerId;
        this.segmentId = segmentId;
        this.phaseId = phaseId;
        this.closedFrom = closedFrom;
        this.closedTo = closedTo;
    }

    /**
     * Evaluates left to right and stops at the first criterion reporting a change; returns false
     * only when all six report none.
     */
    public boolean isChanged() throws Exception {

        return
            this.openOnly.isChanged()
            || this.ownerId.isChanged()
            || this.segmentId.isChanged()
            || this.phaseId.isChanged()
            || this.closedFrom.isChanged()
            || this.closedTo.isChanged();
    };

    public BusinessCaseFilterValue<Integer> openOnly() throws Exception {
        return this.openOnly;
    }

    public BusinessCaseFilterValue<UUID> ownerId() throws Exception {
        return this.ownerId;
    }

    public BusinessCaseFilterValue<UUID> segmentId() throws Exception {
        return this.segmentId;
    }

    public BusinessCaseFilterValue<Iterable<UUID>> phaseId() throws Exception {
        return this.phaseId;
    }

    public BusinessCaseFilterValue<SfaDate> closedFrom() throws Exception {
        return this.closedFrom;
    }

    public BusinessCaseFilterValue<SfaDate> closedTo() throws Exception {
        return this.closedTo;
    }

    /**
     * Final references fixed by the constructor; any change happens inside the value objects they
     * point to.
     */
    private final BusinessCaseFilterValue<Integer> openOnly;
    private final BusinessCaseFilterValue<UUID> ownerId;
    private final BusinessCaseFilterValue<UUID> segmentId;
    private final BusinessCaseFilterValue<Iterable<UUID>> phaseId;
    private final BusinessCaseFilterValue<SfaDate> closedFrom;
    private final BusinessCaseFilterValue<SfaDate> closedTo;
}
