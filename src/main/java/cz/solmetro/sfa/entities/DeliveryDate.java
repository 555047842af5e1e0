/*
 * Yields a delivery date as an SfaDate; Source lets a Chest supply instances keyed by UUID.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.entities.SfaDate;

import java.util.UUID;

public interface DeliveryDate {
    SfaDate date() throws Exception;

    interface Source extends Chest.Source<DeliveryDate, UUID> {}

}
