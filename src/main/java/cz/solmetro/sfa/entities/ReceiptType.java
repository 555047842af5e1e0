/*
 * Enumerates receipt types with a label, a cancelling label, cancel and allow flags, a sign
 * multiplier, a customer flag, a document number prefix and a sequence generator for numbering.
 * Each numbered type also supplies a listener that writes a newly generated number back into the
 * matching last-number field of the cash register, so a constant's generator and listener belong
 * together. NOT_SET and INVOICE have no generator and return a null listener, so callers must
 * check for null.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IAllowableEnum;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SequenceGenerator;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.base.CashRegisterBase;

public enum ReceiptType implements ISfaEnum, IAllowableEnum, IContextNameProvider, INameProvider
{
	/**
	 * After the two label ids, the constructor takes isCancellable, isAllowed, multiplier,
	 * isForCustomer, prefix and generator; isCancellable comes before isAllowed, the reverse of
	 * the field order.
	 */
	NOT_SET('-', R.string._none_, R.string._none_, false, false, 0, false, "", null)
	{

		@Override
		public CashRegisterBase.INewNumberListener getNewNumberListener()
		{
			return null;
		}
	},
	/**
	 * Cash income carries multiplier 1 and the "DC" prefix; its listener updates the register's
	 * last cash income number.
	 */
	CASH_INCOME('I', R.string.receipt_type_cash_income, R.string.receipt_type_cash_income_cancelling, true, true, 1, false, "DC",
			Receipt.CASH_INCOME_NUMBER_SEQUENCE_GENERATOR)
	{

		@Override
		public CashRegisterBase.INewNumberListener getNewNumberListener()
		{
			return new CashRegisterBase.INewNumberListener()
			{
				@Override
				public void onNewNumberGenerated(CashRegister cashRegister, int newNumber)
				{
					cashRegister.setLastCashIncomeNumber(newNumber);
				}
			};
		}
	},
	/**
	 * Cash dispensing carries multiplier -1, the opposite sign to cash income, and its listener
	 * updates the register's last cash dispensing number.
	 */
	CASH_DISPENSING('C', R.string.receipt_type_cash_dispensing, R.string.receipt_type_cash_dispensing_cancelling, true, true, -1, false,
			"CW", Receipt.CASH_DISPENSING_NUMBER_SEQUENCE_GENERATOR)
	{

		@Override
		public CashRegisterBase.INewNumberListener getNewNumberListener()
		{
			return new CashRegisterBase.INewNumberListener()
			{
				@Override
				public void onNewNumberGenerated(CashRegister cashRegister, int newNumber)
				{
					cashRegister.setLastCashDispensingNumber(newNumber);
				}
			};
		}
	},
	/**
	 * The only type that is both for the customer and numbered by a generator; its cancelling
	 * label is the _none_ resource.
	 */
	SALES_RECEIPT('S', R.string.receipt_type_sales_receipt, R.string._none_, true, true, 1, true, "RN",
			Receipt.SALES_RECEIPT_NUMBER_SEQUENCE_GENERATOR)
	{

		@Override
		public CashRegisterBase.INewNumberListener getNewNumberListener()
		{
			return new CashRegisterBase.INewNumberListener()
			{
				@Override
				public void onNewNumberGenerated(CashRegister cashRegister, int newNumber)
				{
					cashRegister.setLastReceiptNumber(newNumber);
				}
			};
		}
	},
	/**
	 * Invoice is allowed but not cancellable, has multiplier 0, an empty prefix and no number
	 * sequence.
	 */
	INVOICE('F', R.string.receipt_type_invoice, R.string._none_, false, true, 0, true, "", null)
	{

		@Override
		public CashRegisterBase.INewNumberListener getNewNumberListener()
		{
			return null;
		}
	};

	private final char		_value;
	private final int		_resourceId;
	private final int		_cancellingResourceId;
	private final boolean	_isAllowed;
	private final int		_multiplier;
	private final boolean	_isForCustomer;
	private final String	_documentNumberPrefix;
	private final boolean	_isCancellable;
	private final SequenceGenerator _sequenceGenerator;

	ReceiptType(char value, int resourceId, int cancellingResourceId, boolean isCancellable, boolean isAllowed, int multiplier, boolean isForCustomer, String documentNumberPrefix, SequenceGenerator sequenceGenerator)
	{
		_value = value;
		_resourceId = resourceId;
		_cancellingResourceId = cancellingResourceId;
		_isAllowed = isAllowed;
		_multiplier = multiplier;
		_isForCustomer = isForCustomer;
		_documentNumberPrefix = documentNumberPrefix;
		_isCancellable = isCancellable;
		_sequenceGenerator = sequenceGenerator;
	}

	@Override
	public char getValue()
	{
		return _value;
	}

	public int getResourceId()
	{
		return _resourceId;
	}

	/**
	 * Numbered types return a new listener instance on each call; types without numbering return
	 * null.
	 */
	public abstract CashRegisterBase.INewNumberListener getNewNumberListener();

	public int getCancellingResourceId()
	{
		return _cancellingResourceId;
	}

	public boolean isCancellable()
	{
		return _isCancellable;
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.IContextNameProvider#getName(android.content.Context) */
	@Override
	public String getName(Context context)
	{
		return context.getString(_resourceId);
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.IAllowableEnum#isAllowed() */
	@Override
	public boolean isAllowed()
	{
		return _isAllowed;
	}

	public int getMultiplier()
	{
		return _multiplier;
	}

	public boolean isForCustomer()
	{
		return _isForCustomer;
	}

	public String getDocumentNumberPrefix()
	{
		return _documentNumberPrefix;
	}

	public SequenceGenerator getSequenceGenerator()
	{
		return _sequenceGenerator;
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.INameProvider#getName() */
	@Override
	public String getName()
	{
		return getName(SfaApp.getContext());
	}
}
