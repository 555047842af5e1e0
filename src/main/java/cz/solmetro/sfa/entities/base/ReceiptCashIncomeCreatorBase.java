/*
 * Creates a cash-income receipt on the current cash register through a resumable sequence:
 * validate the register, authorize, obtain an amount, then create and print. A step that needs
 * input notifies the listener and returns. setAuthorized and setAmount store the answer and rerun
 * create from the beginning. The transient listener provides the Context and all feedback, so it
 * must be set before create is called.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.job.IPrintingJob;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.IReceiptCashIncomeCreatorListener;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptCashIncomeCreator;
import cz.solmetro.sfa.printing.vanselling.CashIncomeFiscalPrintJob;
import cz.solmetro.sfa.printing.vanselling.CashIncomeNonFiscalPrintJob;

import java.io.Serializable;
import java.util.concurrent.Callable;

public abstract class ReceiptCashIncomeCreatorBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient IReceiptCashIncomeCreatorListener _listener;
	private boolean _isAuthorized;
	private SfaDecimal _amount;

	public void setListener(IReceiptCashIncomeCreatorListener listener)
	{
		this._listener = listener;
	}

	protected boolean isAuthorizationRequired()
	{
		return false;
	}

	public void setAuthorized()
	{
		this._isAuthorized = true;
		this.create();
	}

	/**
	 * Setting the amount always restarts the whole sequence, so validation and authorization are
	 * checked again.
	 */
	public void setAmount(SfaDecimal amount)
	{
		this._amount = amount;
		this.create();
	}

	/**
	 * A failure in any step is logged and reported to the listener as an unknown error instead of
	 * being thrown.
	 */
	public void create()
	{
		try
		{
			if (!this.validate())
				return;

			if (!this.resolveAuthorization())
				return;

			if (!this.resolveAmount())
				return;

			this.createReceipt();
		}
		catch (Exception e)
		{
			LogMessage.logException("ReceiptCashIncomeCreatorBase", e);
			String text = this.getContext().getString(R.string.unknown_error);
			this._listener.onError(this.getConcrete(), text);
		}
	}

	private boolean validate()
	{
		ResultCollection result = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister().getCashIncomeValidation(this.getContext());
		if (result.isSuccess())
			return true;
		this._listener.onError(this.getConcrete(), result.getDescriptions());
		return false;
	}

	private boolean resolveAuthorization()
	{
		if (!this._isAuthorized)
		{
			if (this.isAuthorizationRequired())
			{
				this._listener.onAuthorizationRequired(this.getConcrete());
				return false;
			}
			this._isAuthorized = true;
		}
		return this._isAuthorized;
	}

	/**
	 * A null amount makes the listener ask for one; any non-null amount, zero included, passes
	 * this step.
	 */
	private boolean resolveAmount()
	{
		if (this._amount == null)
		{
			this._listener.onAmountRequired(this.getConcrete());
			return false;
		}
		return this._amount != null;
	}

	/**
	 * The cash register is read from the app configuration on each call. With mandatory printing,
	 * the fiscal print job receives only the amount and no Receipt is built here. Otherwise the
	 * Receipt is constructed inside a transaction and then printed as a non-fiscal document.
	 */
	private void createReceipt() throws Exception
	{
		final CashRegister cashRegister = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
		if (cashRegister.isPrintingMandatory())
			this.createFiscalReceipt();
		else
		{
			Receipt rs = DbAdapter.getInstance().getDb().doTransaction(new Callable<Receipt>()
			{
				@Override
				public Receipt call() throws Exception
				{
					return createReceiptInternal(cashRegister);
				}
			});
			this.printReceipt(rs);
		}
	}

	private Receipt createReceiptInternal(CashRegister cashRegister) throws Exception
	{
		return new Receipt(cashRegister, this._amount);
	}

	private void printReceipt(Receipt receipt)
	{
		startPrintingActivity(new CashIncomeNonFiscalPrintJob(receipt.getId()));
	}

	private void createFiscalReceipt()
	{
		startPrintingActivity(new CashIncomeFiscalPrintJob(this._amount));
	}

	private void startPrintingActivity(IPrintingJob printingJob)
	{
		final Context context = this.getContext();
		Intent intent = new PrintingActivity.IntentBuilder().setContext(context).setPrintingJob(printingJob).build();
		context.startActivity(intent);
	}

	private Context getContext()
	{
		return this._listener.getContext(this.getConcrete());
	}

	/**
	 * Works only on ReceiptCashIncomeCreator instances; any other subclass throws
	 * ClassCastException on its first listener callback.
	 */
	private ReceiptCashIncomeCreator getConcrete()
	{
		return (ReceiptCashIncomeCreator) this;
	}

	@Override
	public String toString()
	{
		return new ToStringHelper(this).add("IsAuthorized", this._isAuthorized).add("Amount", this._amount).toString();
	}
}
