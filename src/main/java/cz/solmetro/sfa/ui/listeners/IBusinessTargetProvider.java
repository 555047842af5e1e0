/*
 * Supplies the BusinessTarget that a component reads through getBusinessTarget.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.BusinessTarget;

public interface IBusinessTargetProvider
{
  BusinessTarget getBusinessTarget();
}
