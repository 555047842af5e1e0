/*
 * Contract for entities with an SKU, serial number and particular-item flag.
 */
package cz.solmetro.sfa.entities;

public interface IPosEntity {
    Sku getSku();

    String getSerialNumber();

    boolean getIsParticularItem();
}
