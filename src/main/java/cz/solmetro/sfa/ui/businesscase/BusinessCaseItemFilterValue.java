package cz.solmetro.sfa.ui.businesscase;

/**
 * A field of the business case item filter: a serializable, mutable value that can report whether
 * it differs from its default (the same contract as the business case filter's values).
 */
interface BusinessCaseItemFilterValue<T> extends BusinessCaseFilterValue<T> {
}
