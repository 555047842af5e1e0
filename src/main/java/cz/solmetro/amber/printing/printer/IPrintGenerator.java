/*
 * Defines a generator that turns a print template into a printer-specific output of type PARAM.
 * The generate method takes the template and returns a PARAM. Each section class has its own
 * generateSection overload that works on a PARAM passed in, and separators have extra thin and
 * thick hooks. Every implementation must cover every section type listed here.
 */
package cz.solmetro.amber.printing.printer;

import android.content.Context;

import cz.solmetro.amber.printing.section.BarCodePrintSection;
import cz.solmetro.amber.printing.section.CharLinePrintSection;
import cz.solmetro.amber.printing.section.CharsPrintSection;
import cz.solmetro.amber.printing.section.DayBeginSection;
import cz.solmetro.amber.printing.section.DepositWithdrawalCopySection;
import cz.solmetro.amber.printing.section.DepositWithdrawalSection;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.ImagePrintSection;
import cz.solmetro.amber.printing.section.JournalDownloadSection;
import cz.solmetro.amber.printing.section.PrintIntervalFPDSection;
import cz.solmetro.amber.printing.section.ReceiptCopySection;
import cz.solmetro.amber.printing.section.ReceiptSection;
import cz.solmetro.amber.printing.section.ReportCopySection;
import cz.solmetro.amber.printing.section.ReportSection;
import cz.solmetro.amber.printing.section.SeparatorPrintSection;
import cz.solmetro.amber.printing.section.SetDateTimeSection;
import cz.solmetro.amber.printing.section.StateRestorationPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.template.IPrintTemplate;

public interface IPrintGenerator<PARAM>
{
	public Context getContext();

	PARAM generate(IPrintTemplate printBlock);

	/**
	 * Java picks an overload by the static type of its argument at compile time, so a caller has
	 * to hold the concrete section class to reach the matching method.
	 */
	void generateSection(ReceiptSection section, PARAM param);
	void generateSection(ReportSection section, PARAM param);
	void generateSection(ReceiptCopySection section, PARAM param);
	void generateSection(ReportCopySection section, PARAM param);

	void generateSection(ImagePrintSection section, PARAM param);

	void generateSection(SeparatorPrintSection section, PARAM param);
	void generateSection(CharLinePrintSection section, PARAM param);
	void generateSection(CharsPrintSection section, PARAM param);

	void generateSection(TablePrintSection section, PARAM param);

	/**
	 * These take the same SeparatorPrintSection as the generic separator overload and give two
	 * separate variants for it.
	 */
	void generateThinSeparator(SeparatorPrintSection section, PARAM param);
	void generateThickSeparator(SeparatorPrintSection section, PARAM param);
	
	void generateSection(BarCodePrintSection section, PARAM param);
	void generateSection(DayBeginSection section, PARAM param);
	void generateSection(StateRestorationPrintSection section, PARAM param);
	
	/**
	 * Sections that are not layout sections are also routed through this generator.
	 */
	void generateSection(GetVariableSection section, PARAM param);
	void generateSection(DepositWithdrawalSection section, PARAM param);
	void generateSection(DepositWithdrawalCopySection section, PARAM param);
	void generateSection(PrintIntervalFPDSection section, PARAM param);
	void generateSection(SetDateTimeSection section, PARAM param);
	void generateSection(JournalDownloadSection section, PARAM param);
}
