/*
 * Serializable holder for a step definition name and entity state, with no clause-building of its
 * own.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;

public class ScenarioStepDefinitionFilter implements Serializable {

    private static final long serialVersionUID = 1873601810273442268L;

    public String Name;
    public EntityState State;
}
