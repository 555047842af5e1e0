/*
 * Drives the cancellation of one receipt as a resumable sequence of steps: validate, authorize,
 * confirm, then cancel. A step that needs user input reports this to the listener and stops. The
 * UI later calls setAuthorized or setConfirmed, which records the answer and restarts cancel from
 * validation. The listener is transient and also supplies the Context, so it must be set again
 * before cancel runs on a deserialized instance. The receipt is reloaded by id from the DAO at
 * each step rather than held.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.job.IPrintingJob;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.IReceiptCancellationListener;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptCancellation;
import cz.solmetro.sfa.printing.vanselling.CancellingReceiptFiscalPrintJob;
import cz.solmetro.sfa.printing.vanselling.ReceiptCopyPrintTemplate;
import cz.solmetro.sfa.printing.vanselling.TemplatePrintingJob;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.Callable;

public abstract class ReceiptCancellationBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient IReceiptCancellationListener _listener;
	private boolean _isAuthorized;
	private boolean _isConfirmed;
	private final UUID _receiptId;

	public ReceiptCancellationBase(UUID receiptId)
	{
		this._receiptId = receiptId;
	}

	public void setListener(IReceiptCancellationListener listener)
	{
		this._listener = listener;
	}

	/**
	 * Subclasses override this to return true; the default skips authorization and, through
	 * resolveConfirmation, asks for confirmation instead.
	 */
	protected boolean isAuthorizationRequired()
	{
		return false;
	}

	public void setAuthorized()
	{
		this._isAuthorized = true;
		this.cancel();
	}

	public void setConfirmed()
	{
		this._isConfirmed = true;
		this.cancel();
	}

	/**
	 * Any exception thrown by the steps is logged and reported to the listener as a generic
	 * unknown error; nothing is rethrown to the caller.
	 */
	public void cancel()
	{
		try
		{
			if (!this.validate())
				return;

			if (!this.resolveAuthorization())
				return;

			if (!this.resolveConfirmation())
				return;

			this.cancelReceipt();
		}
		catch (Exception e)
		{
			LogMessage.logException("ReceiptCancellationBase", e);
			String text = this.getContext().getString(R.string.unknown_error);
			this._listener.onError(this.getConcrete(), text);
		}
	}

	private boolean validate()
	{
		ResultCollection result = this.getReceipt().getCancelValidation(this.getContext());
		if (result.isSuccess())
			return true;
		this._listener.onError(this.getConcrete(), result.getDescriptions());
		return false;
	}

	/**
	 * Returns true once authorized; when authorization is not required the flag is set here, so
	 * later restarts pass this step directly.
	 */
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
	 * Confirmation is requested only when authorization is not required; when authorization is
	 * required, passing the authorization step counts as confirmation.
	 */
	private boolean resolveConfirmation()
	{
		if (!this._isConfirmed)
		{
			if (!this.isAuthorizationRequired())
			{
				this._listener.onConfirmationRequired(this.getConcrete());
				return false;
			}
			this._isConfirmed = true;
		}
		return this._isConfirmed;
	}

	/**
	 * With mandatory printing, the cancellation is handed to the fiscal print job and no database
	 * change is made here. Otherwise receipt.cancel runs inside a database transaction, and the
	 * cancelling receipt is printed only when that succeeds.
	 */
	private void cancelReceipt() throws Exception
	{
		final Receipt receipt = this.getReceipt();
		if (receipt.getCashRegister().isPrintingMandatory())
			this.cancelFiscalReceipt();
		else
		{
			ResultCollection rs = DbAdapter.getInstance().getDb().doTransaction(new Callable<ResultCollection>()
			{
				@Override
				public ResultCollection call() throws Exception
				{
					return receipt.cancel(getContext());
				}
			});
			if (rs.isSuccess())
				printCancellingReceipt();
			else
				_listener.onError(this.getConcrete(), rs.getDescriptions());
		}
	}

	private void printCancellingReceipt()
	{
		Receipt receipt = this.getReceipt();
		// Prints nothing when the cancellation produced no cancelling receipt; the copy is printed
		// with the copy text turned off.
		if (receipt.getCancellingReceipt() != null)
		{
			String title = this.getContext().getString(R.string.receipt) + " " + receipt.getCancellingReceipt().getDocumentNumber();
			ReceiptCopyPrintTemplate template = new ReceiptCopyPrintTemplate(receipt.getCancellingReceipt().getId());
			template.setTextCopyPrinted(false);
			this.startPrintingActivity(new TemplatePrintingJob(template, title, null, true));
		}
	}

	private void cancelFiscalReceipt()
	{
		Receipt receipt = this.getReceipt();
		startPrintingActivity(new CancellingReceiptFiscalPrintJob(receipt.getId()));
	}

	private void startPrintingActivity(IPrintingJob printingJob)
	{
		final Context context = this.getContext();
		Intent intent = new PrintingActivity.IntentBuilder().setContext(context).setPrintingJob(printingJob).build();
		context.startActivity(intent);
	}

	private Receipt getReceipt()
	{
		return SfaApp.getInstance().getDao(Receipt.class).load(this._receiptId);
	}

	private Context getContext()
	{
		return this._listener.getContext(this.getConcrete());
	}

	/**
	 * Because of this cast, callbacks work only for ReceiptCancellation instances; any other
	 * subclass throws ClassCastException here.
	 */
	private ReceiptCancellation getConcrete()
	{
		return (ReceiptCancellation) this;
	}

	@Override
	public String toString()
	{
		return new ToStringHelper(this).add("ReceiptId", this._receiptId).add("IsAuthorized", this._isAuthorized).toString();
	}
}
