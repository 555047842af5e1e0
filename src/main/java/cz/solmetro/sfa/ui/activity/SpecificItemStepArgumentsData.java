/*
 * Contract for step arguments that may target one specific item.
 */
package cz.solmetro.sfa.ui.activity;

public interface SpecificItemStepArgumentsData<T> {
    boolean isStepForSpecificItem() throws Exception;

    T specificItem() throws Exception;
}
