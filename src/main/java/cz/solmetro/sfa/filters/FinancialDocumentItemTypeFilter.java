/*
 * Applies CodeTableBaseFilter's criteria unchanged to financial document item types, adding no
 * members of its own.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.filters.CodeTableBaseFilter;

public class FinancialDocumentItemTypeFilter extends CodeTableBaseFilter
{
  
}
