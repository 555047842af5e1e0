/*
 * Answers whether a business case may be edited; it returns true for every id without reading the
 * case.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.Function;

import java.util.UUID;

public class IsBusinessCaseEditable implements Function<UUID, Boolean> {
    @Override
    public Boolean apply(UUID id) throws Exception {
        return true;
    }
}
