/*
 * Contract exposing a code and a name, with nothing else required.
 */
package cz.solmetro.sfa.entities;

public interface IPromoActionSkuAssignable {

    String getCode();

    String getName();
}
