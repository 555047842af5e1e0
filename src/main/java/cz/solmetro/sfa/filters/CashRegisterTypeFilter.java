package cz.solmetro.sfa.filters;

import cz.solmetro.amber.filters.CodeTableBaseFilter;

/**
 * Filter for Cash register type.
 */
public class CashRegisterTypeFilter extends CodeTableBaseFilter {
}
