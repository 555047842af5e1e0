/*
 * Concrete class for ReceiptCashIncomeCreatorBase, adding only a serialization version id.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.ReceiptCashIncomeCreatorBase;

public class ReceiptCashIncomeCreator extends ReceiptCashIncomeCreatorBase
{
	private static final long serialVersionUID = 1L;
}
