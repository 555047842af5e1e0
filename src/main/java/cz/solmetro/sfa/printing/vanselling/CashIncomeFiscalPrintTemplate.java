/*
 * Builds the fiscal print sections for a cash-income deposit from one stored receipt. The
 * constructor keeps only the receipt id and rejects null. On each call, getPrintSections loads the
 * receipt through its DAO and, if the receipt is a cancelling one, also finds the receipt it
 * cancels. Both receipts then feed a date/time section and a deposit section, and the template
 * reports type FISKAL.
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

public class CashIncomeFiscalPrintTemplate extends PrintTemplateBase implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final UUID _receiptId;
	
	public CashIncomeFiscalPrintTemplate(UUID receiptId) {
		_receiptId = receiptId;
		checkParameters();
	}

	@Override
	public TemplateType getTemplateType() {
		return TemplateType.FISKAL;
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		final Receipt receipt = getReceipt();
		// Cancelling receipts take the type's cancelling title resource, and every other kind
		// takes its ordinary resource.
		final String title = receipt.getKind() == ReceiptKind.CANCELLING ? context.getString(receipt.getType().getCancellingResourceId()) : context.getString(receipt.getType().getResourceId());
		// Only this number goes through doubleSizeForPegas; the cancelled receipt's number below
		// is printed unchanged.
		final String documentNumber = Utils.doubleSizeForPegas(receipt.getDocumentNumber());
		// Stays null for non-cancelling receipts or when no receipt names this one as its
		// canceller, and is passed on to ReceiptSectionCustomFields as is.
		final Receipt cancelledReceipt = getCancelledReceiptOf(receipt);
		final ReceiptSectionCustomFields fiscalFields = new ReceiptSectionCustomFields(receipt, cancelledReceipt);
		final List<String> additionalInfo = new ArrayList<String>();
		additionalInfo.add(context.getString(R.string.document_number) + ": " + documentNumber);
		// The info block ends up with one, two or three lines: the document number, then the
		// cancelled number, then the cancelled fiscal code if it is non-empty.
		if (cancelledReceipt != null) {
			additionalInfo.add("(" + context.getString(R.string.cancelled_receipt_number) + " " + cancelledReceipt.getDocumentNumber() + ")");
			if (!TextUtils.isEmpty(cancelledReceipt.getFiscalCode())) {
				additionalInfo.add("(" + context.getString(R.string.cancelled_receipt_fiscal_code) + " " + cancelledReceipt.getFiscalCode() + ")");
			}
		}
		
		final List<IPrintSection> sections = new ArrayList<IPrintSection>();
		// The date/time section is added before the deposit section, so it comes first in the
		// returned list.
		sections.add(new SetDateTimeSection());
		// The deposit amount is the rounded VAT-inclusive total, and the fifth constructor
		// argument is passed as null.
		sections.add(
				new DepositWithdrawalSection(
			DepositWithdrawalSection.Type.DEPOSIT,
			receipt.getTotalPriceWithVatRounded(),
			title,
			additionalInfo.toArray(new String[additionalInfo.size()]),
			null,
			fiscalFields
			)
		);
		return sections;
	}
	
	private void checkParameters() {
		if (_receiptId == null) {
			// A null id fails when the template is constructed rather than later when sections are
			// built.
			throw new RuntimeException();
		}
	}
	
	private Receipt getReceipt() {
		// Loads the receipt fresh on every call, so changes made after construction appear in the
		// print.
		return SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);
	}
	
	/**
	 * Only CANCELLING receipts are searched, using a filter on cancellingReceiptId equal to this
	 * receipt's id; if several receipts match, the first in the collection is returned.
	 */
	private Receipt getCancelledReceiptOf(Receipt cancellingReceipt) {
		if (cancellingReceipt.getKind() == ReceiptKind.CANCELLING) {
			final ReceiptFilter filter = new ReceiptFilter();
			filter.cancellingReceiptId = cancellingReceipt.getId();
			final EntityCollection<Receipt> receipts = new EntityCollection<Receipt>(Receipt.class, filter);
			if (receipts.size() > 0) {
				return receipts.get(0);
			}
		}
		return null;
	}
}
