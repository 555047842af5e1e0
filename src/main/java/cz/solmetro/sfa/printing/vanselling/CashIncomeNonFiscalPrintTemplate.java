/*
 * Lays out the non-fiscal cash-income slip for one receipt. The slip has a header, a title with
 * the document number and a no-argument text section. Property lines follow for the cash register
 * code, the cancelled receipt number on cancelling receipts only, the enlarged rounded total, the
 * creation time, the seller and the print time. The receipt is loaded by id on each
 * getPrintSections call, and a null id fails in the constructor.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.PropertyPrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.base.PrintReportBase;
import cz.solmetro.sfa.entities.base.ReceiptBase;
import cz.solmetro.sfa.printing.HeaderTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CashIncomeNonFiscalPrintTemplate extends PrintTemplateBase implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private final UUID _receiptId;
	
	public CashIncomeNonFiscalPrintTemplate(UUID receiptId) {
		_receiptId = receiptId;
		checkParameters();
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		final Receipt receipt = SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);

		final List<IPrintSection> sections = new ArrayList<IPrintSection>();
		sections.add(new HeaderTemplate(receipt.getHeaderSetting()));
		final String title = context.getString(R.string.receipt_type_cash_income) + " " + receipt.getDocumentNumber();
		sections.add(new TitlePrintTemplate(title));
		sections.add(new TextPrintSection());
		sections.add(new PropertyPrintSection(ReceiptBase.Properties.CASH_REGISTER_CODE, receipt.getCashRegisterCode()));
		if (receipt.getKind() == ReceiptKind.CANCELLING) {
			// Only cancelling receipts get this line, so the section count differs by one between
			// kinds.
			sections.add(new PropertyPrintSection(ReceiptBase.Properties.CANCELLED_RECEIPT_NUMBER, receipt.getCancelledReceiptDocumentNumber()));
		}
		PropertyPrintSection priceSection = new PropertyPrintSection<>(ReceiptBase.Properties.TOTAL_PRICE_INCLUDE_VAT_ROUNDED_CASH_INCOME, receipt.getTotalPriceWithVatRounded());
		// Only the total uses font size 2; the other property lines keep their default size.
		priceSection.setFontSize(2);
		sections.add(priceSection);
		sections.add(new PropertyPrintSection(ReceiptBase.Properties.CREATE_DATETIME, receipt.getCreateDatetime()));
		sections.add(new PropertyPrintSection(ReceiptBase.Properties.CREATED_BY, receipt.getSeller()));
		// The current time is taken when the sections are built, so it differs from the receipt's
		// creation time.
		sections.add(new PropertyPrintSection(PrintReportBase.Properties.PRINT_DATE_TIME, new Date()));
		
		return sections;
	}
	
	private void checkParameters() {
		if (_receiptId == null) {
			throw new RuntimeException();
		}
	}

}
