/*
 * Supplies the ActivitySfa that a component reads through getActivitySfa.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.ActivitySfa;

public interface IActivityProvider
{
  ActivitySfa getActivitySfa();
}
