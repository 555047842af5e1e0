/*
 * Exposes one SkuMovement to whatever component holds an implementation.
 */
package cz.solmetro.sfa.ui.store;

import cz.solmetro.sfa.entities.SkuMovement;

public interface ISkuMovementProvider {

    SkuMovement getSkuMovement();
}
