/*
 * Lets an implementor supply its tenant setup definition map on request.
 */
package cz.solmetro.sfa.ui.sync;

import cz.solmetro.amber.sync.setup.definition.TenantSetupDefinitionMap;

public interface ITenantSetupDefinitionProvider {
    TenantSetupDefinitionMap getTenantSetupDefinitions();
}
