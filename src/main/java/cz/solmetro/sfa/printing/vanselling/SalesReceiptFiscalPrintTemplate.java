/*
 * Builds the print sections that send one receipt to a fiscal printer: set date and time, print
 * the receipt with items and footer lines, then read the E11 and E21 variables back. The receipt
 * is loaded by id when sections are requested, not at construction. For a cancelling receipt, the
 * template looks up the receipt it cancels, adds that receipt's numbers to the footer and prints
 * item amounts and totals negated. A non-fiscal template for the same receipt is attached as the
 * custom print template.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.printing.printer.pegas.statement.Variable;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.ReceiptSection;
import cz.solmetro.amber.printing.section.SetDateTimeSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.amber.printing.text.Utils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.ReceiptFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class SalesReceiptFiscalPrintTemplate extends PrintTemplateBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private final UUID _receiptId;
	
	public SalesReceiptFiscalPrintTemplate(UUID receiptId){
		_receiptId = receiptId;
		
		// A null id fails here with a bare RuntimeException instead of later when sections are
		// built.
		checkParameters();
	}
	
	@Override
	public TemplateType getTemplateType() {
		return TemplateType.FISKAL;
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		Receipt receipt = SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);
		String receiptNumber = Utils.doubleSizeForPegas(receipt.getDocumentNumber());
		// Stays empty when the receipt has no customer, so the footer line added below then reads
		// "()".
		String idText = "";
		if (receipt.getCustomer() != null) {
			idText = receipt.getCustomerExternalCode();
		}
		
		SalesReceiptNonFiscalPrintTemplate noFiscalTemplate = new SalesReceiptNonFiscalPrintTemplate(_receiptId);
		Receipt cancelledReceiptOf = getCancelledReceiptOf(receipt);
		ReceiptSectionCustomFields customFields = new ReceiptSectionCustomFields(receipt, cancelledReceiptOf);
		
		ReceiptSection.Builder receiptSection = new ReceiptSection.Builder();
		receiptSection.setCustomFields(customFields)
						.setTotalPrice(receipt.getTotalPriceWithVat())
						.setCustomPrintTemplate(noFiscalTemplate)
						.setPaymentDescription(context.getString(R.string.sale_receipt_payment_description))
						.addPostLine(context.getString(R.string.document_number) + ": " + receiptNumber);
		// Only a cancelling receipt whose cancelled receipt was found gets these lines. The fiscal
		// code line is skipped when that receipt's code is empty.
		if (cancelledReceiptOf != null){
			receiptSection.addPostLine("(" + context.getString(R.string.cancelled_receipt_number) + " " + cancelledReceiptOf.getDocumentNumber() + ")");
			if (!TextUtils.isEmpty(cancelledReceiptOf.getFiscalCode())){
				receiptSection.addPostLine("(" + context.getString(R.string.cancelled_receipt_fiscal_code) + " " + cancelledReceiptOf.getFiscalCode() + ")");
			}
		}
		
		receiptSection.addPostLine("(" + idText + ")");
		// The thank-you line appears only on valid receipts, never on cancelling ones.
		if (receipt.getKind() == ReceiptKind.VALID){
			receiptSection.addPostLine(context.getString(R.string.thank_you_for_your_purchase));
		}
		
		// The multiplier is -1 for CANCELLING and 1 otherwise. For example, an item with amount 3
		// and total 45 on a cancelling receipt prints as -3 and -45. Price per unit is not
		// negated.
		addItemsToSection(receiptSection, receipt.getKind().getReceiptSectionItemType(), receipt.getKind()== ReceiptKind.CANCELLING ? -1: 1, receipt.getActiveItems());
		
		List<IPrintSection> sections = new ArrayList<IPrintSection>();
		sections.add(new SetDateTimeSection());
		sections.add(receiptSection.build());
		// Kept after the receipt section. OriginalExecutor in the fiscal job reads E11 and E21
		// from this output to build the returned fiscal code.
		sections.add(new GetVariableSection(Variable.E11.getCode(), Variable.E21.getCode()));
		
		return sections;
	}
	
	private void addItemsToSection(ReceiptSection.Builder receiptSection, ReceiptSection.Item.ItemType itemType, int multiplier , EntityCollection<ReceiptItem> items) {		
		// Sorts the given collection in place, ascending by each SKU's position compared as a
		// double, so items print in that order.
		Collections.sort(items, new Comparator<ReceiptItem>() {
			@Override
			public int compare(ReceiptItem lhs, ReceiptItem rhs) {
				return Double.compare(lhs.getSku().getPosition(), rhs.getSku().getPosition());
			}
		});		
		
		for (ReceiptItem item : items) {
			ReceiptSection.Item i = new ReceiptSection.Item.Builder()
				.setType(itemType)
				.setReceiptItemId(item.getId())
				.setSaleItemId(item.getSaleItemId())
				.setSkuId(item.getSku().getId())
				.setItemTypeId(item.getTypeId())
				.setName(item.getSku().getName())
				.setPricePerUnit(item.getPricePerUnit())
				.setAmount(item.getAmount().multiply(multiplier))
				.setUnit(item.getSkuPackageUnit().getName())
				.setTotalPrice(item.getTotalPriceWithVat().multiply(multiplier))
				.setVatSymbol(item.getVATSymbol())
				.setVatRate(item.getVatRate())
				.setCurrency(Setting.getDefaultCurrency())
				.build();
			
			receiptSection.addItem(i);
		}	
	}

	private void checkParameters() {
		if (_receiptId == null)	throw new RuntimeException();
	}
	
	/**
	 * Matches the receipt whose cancellingReceiptId equals this receipt's id. Returns null for
	 * non-cancelling receipts or when nothing matches, and takes the first match if several exist.
	 */
	private Receipt getCancelledReceiptOf(Receipt receipt) {
		if (receipt.getKind() == ReceiptKind.CANCELLING){
			ReceiptFilter filter = new ReceiptFilter();
			filter.cancellingReceiptId = receipt.getId();
			EntityCollection<Receipt> cancelledRecieptCollection = new EntityCollection<Receipt>(Receipt.class, filter);
			if (cancelledRecieptCollection.size() > 0){
				return cancelledRecieptCollection.get(0);
			}
		}

		return null;
	}
}
