/*
 * Adds no criteria of its own; its clauses are whatever DaoFilterBase contributes.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;

public class PromotionModeFilter extends DaoFilterBase {
}
