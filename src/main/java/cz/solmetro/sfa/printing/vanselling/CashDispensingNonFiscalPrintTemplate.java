/*
 * Builds the non-fiscal printout of a cash dispensing receipt as a list of sections. The list
 * holds the header from the receipt's header setting, a title with the document number, and a
 * TextPrintSection. Property rows follow for the cash register code, the cancelled receipt number
 * (cancelling receipts only), the rounded total, the creation time, the seller and the time of
 * printing.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDecimal;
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

public class CashDispensingNonFiscalPrintTemplate extends PrintTemplateBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only the id is held. The receipt is loaded when sections are built, so they show its stored
	 * state at that moment.
	 */
	private final UUID _receiptId;

	public CashDispensingNonFiscalPrintTemplate(UUID receiptId)
	{
		_receiptId = receiptId;
		// A null id fails here with a RuntimeException instead of later during printing.
		checkParameters();
	}

	@Override
	public List<IPrintSection> getPrintSections(Context ctx)
	{
		Receipt receipt = SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);

		List<IPrintSection> sections = new ArrayList<IPrintSection>();
		sections.add(new HeaderTemplate(receipt.getHeaderSetting()));
		sections.add(new TitlePrintTemplate(ctx.getString(R.string.receipt_type_cash_dispensing) + " " + receipt.getDocumentNumber()));
		sections.add(new TextPrintSection());
		sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.CASH_REGISTER_CODE, receipt.getCashRegisterCode()));
		// Only cancelling receipts get the cancelled receipt number row.
		if (receipt.getKind() == ReceiptKind.CANCELLING)
		{
			sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.CANCELLED_RECEIPT_NUMBER,
					receipt.getCancelledReceiptDocumentNumber()));
		}

		PropertyPrintSection<SfaDecimal> section;
		// The total is printed as stored, without the sign change the fiscal template applies, and
		// with font size 2.
		section = new PropertyPrintSection<SfaDecimal>(ReceiptBase.Properties.TOTAL_PRICE_INCLUDE_VAT_ROUNDED_CASH_DISPENSING,
				receipt.getTotalPriceWithVatRounded());
		section.setFontSize(2);
		sections.add(section);
		sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.CREATE_DATETIME, receipt.getCreateDatetime()));
		sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.CREATED_BY, receipt.getSeller()));
		// The print time is taken when the sections are built, separately from the receipt's
		// creation time.
		sections.add(new PropertyPrintSection<>(PrintReportBase.Properties.PRINT_DATE_TIME, new Date()));

		return sections;
	}

	private void checkParameters()
	{
		if (_receiptId == null)
		{
			throw new RuntimeException();
		}
	}
}
