/*
 * Gives access to the business request an implementer currently has selected.
 */
package cz.solmetro.sfa.ui.businessrequest;

import cz.solmetro.sfa.entities.BusinessRequest;

public interface IBusinessRequestProvider {
    BusinessRequest getBusinessRequest();
}
