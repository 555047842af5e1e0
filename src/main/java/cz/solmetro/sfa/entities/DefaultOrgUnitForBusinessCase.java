/*
 * Chooses the org unit for a customer's business case. It loads the customer's Active area links,
 * then returns the first area from AreasForCurrentUser that the customer is linked to. If none
 * matches, it tries OwnedAreas the same way. If that also fails, it returns the first owned area
 * regardless of the customer.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.CustomerAreaFilter;

import java.util.List;
import java.util.UUID;

public class DefaultOrgUnitForBusinessCase implements Value<UUID> {

    private final UUID customerId;

    public DefaultOrgUnitForBusinessCase(UUID customerId) {
        this.customerId = customerId;
    }

    @Override
    public UUID value() throws Exception {

        CustomerAreaFilter filter = new CustomerAreaFilter();
        filter.state = EntityState.Active;
        filter.customerUid = customerId;
        List<CustomerArea> customerAreas = SfaApp.getInstance().getDao(CustomerArea.class).getByFilter(filter);

        // The area collection is the outer loop, so its iteration order, not the link order,
        // decides which match wins.
        for (OrgUnit orgUnit : new AreasForCurrentUser()) {
            for (CustomerArea custArea : customerAreas) {
                if (custArea.getAreaUid().equals(orgUnit.getId())) return orgUnit.getId();
            }
        }

        for (OrgUnit orgUnit : new OwnedAreas()) {
            for (CustomerArea custArea : customerAreas) {
                if (custArea.getAreaUid().equals(orgUnit.getId())) return orgUnit.getId();
            }
        }

        // With no owned areas, next() throws NoSuchElementException.
        return new OwnedAreas().iterator().next().getId();
    }
}
