/*
 * Builds the fiscal print sections for a cash withdrawal from a stored receipt. getPrintSections
 * loads the receipt and signs its rounded total by the receipt kind. It collects text rows about
 * the receipt and, for a cancelling receipt, about the receipt it cancels. It returns a date-time
 * section followed by one withdrawal section. Both CashDispensingFiscalPrintJob and
 * CancellingReceiptFiscalPrintJob (for CASH_INCOME cancelling receipts) print through it.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.printing.section.DepositWithdrawalSection;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.SetDateTimeSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.amber.printing.text.Utils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.filters.ReceiptFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CashDispensingFiscalPrintTemplate extends PrintTemplateBase implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Only the id is kept. The receipt is loaded from the DAO each time sections are built.
	 */
	private final UUID _receiptId;

	public CashDispensingFiscalPrintTemplate(UUID receiptId)
	{
		_receiptId = receiptId;
		// A null id is rejected here with a RuntimeException, before any sections are requested.
		checkParameters();
	}

	@Override
	public TemplateType getTemplateType()
	{
		return TemplateType.FISKAL;
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context)
	{
		Receipt receipt = getReceipt();
		int multiplier;
		String documentTypeDescr;
		// A cancelling receipt prints its total as stored (multiplier 1) with the type's
		// cancelling description. Any other kind is negated, so a total of -1500 is withdrawn as
		// 1500.
		if (receipt.getKind() == ReceiptKind.CANCELLING)
		{
			documentTypeDescr = context.getString(receipt.getType().getCancellingResourceId());
			multiplier = 1;
		}
		else
		{
			documentTypeDescr = context.getString(receipt.getType().getResourceId());
			multiplier = -1;
		}
		String documentNumber = Utils.doubleSizeForPegas(receipt.getDocumentNumber());

		Receipt cancelledReceipt = getCancelledReceiptOf(receipt);

		ReceiptSectionCustomFields customFields = new ReceiptSectionCustomFields(receipt, cancelledReceipt);

		List<String> customRows = new ArrayList<String>();
		customRows.add(context.getString(R.string.document_number) + ": " + documentNumber);
		// Rows about the cancelled receipt appear only when one is found. Its fiscal code row
		// appears only when that code is not empty.
		if (cancelledReceipt != null)
		{
			customRows.add("(" + context.getString(R.string.cancelled_receipt_number) + " " + cancelledReceipt.getDocumentNumber() + ")");
			if (!TextUtils.isEmpty(cancelledReceipt.getFiscalCode()))
			{
				customRows.add("(" + context.getString(R.string.cancelled_receipt_fiscal_code) + " " + cancelledReceipt.getFiscalCode() + ")");
			}
		}

		List<IPrintSection> sections = new ArrayList<IPrintSection>();
		sections.add(new SetDateTimeSection());
		sections.add(new DepositWithdrawalSection(DepositWithdrawalSection.Type.WITHDRAWAL, receipt.getTotalPriceWithVatRounded().multiply(multiplier), documentTypeDescr,
				customRows.toArray(new String[customRows.size()]), null, customFields));
		return sections;
	}

	private void checkParameters()
	{
		if (_receiptId == null)
		{
			throw new RuntimeException();
		}
	}

	private Receipt getReceipt()
	{
		return SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);
	}

	/**
	 * Finds the receipt whose cancellingReceiptId points at the given one. It returns null for a
	 * null or non-cancelling receipt or when nothing matches, and the first match when several do.
	 */
	private Receipt getCancelledReceiptOf(Receipt cancellingReceipt)
	{
		if (cancellingReceipt != null && cancellingReceipt.getKind() == ReceiptKind.CANCELLING)
		{
			ReceiptFilter filter = new ReceiptFilter();
			filter.cancellingReceiptId = cancellingReceipt.getId();
			EntityCollection<Receipt> receipts = new EntityCollection<Receipt>(Receipt.class, filter);
			if (receipts.size() > 0)
			{
				return receipts.get(0);
			}
		}
		return null;
	}

}
