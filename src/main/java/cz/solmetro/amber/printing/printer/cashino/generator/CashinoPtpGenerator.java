package cz.solmetro.amber.printing.printer.cashino.generator;

import android.content.Context;

import cz.solmetro.amber.common.text.RepeatedText;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.PageLengthConfig;
import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.section.BarCodePrintSection;
import cz.solmetro.amber.printing.section.CharLinePrintSection;
import cz.solmetro.amber.printing.section.CharsPrintSection;
import cz.solmetro.amber.printing.section.DayBeginSection;
import cz.solmetro.amber.printing.section.DepositWithdrawalCopySection;
import cz.solmetro.amber.printing.section.DepositWithdrawalSection;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.IPrintSection;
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
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CashinoPtpGenerator implements IPrintGenerator<Commands> {

	private final Context context;
	private final PageLengthConfig length;

	public CashinoPtpGenerator(Context context, PageLengthConfig length) {
		this.context = context;
		this.length = length;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public Commands generate(IPrintTemplate template) {
		Commands commands = new Commands();
		commands.add(new InitializePrinter());
		commands.add(new SetChineseCharacterPattern());
		commands.add(
				new SelectChineseCodeFormat(new SelectChineseCodeFormat.UTF8()));

		List<IPrintSection> printSections = template.getPrintSections(getContext());
		for (IPrintSection printSection : printSections) {
			printSection.receive(this, commands);
		}

		if(printSections.size() > 0) {
			PrintAndLineFeed paf = new PrintAndLineFeed();
			for (int i = 0; i < 5; i++) {
				commands.add(paf);
			}
		}

		return commands;

	}

	@Override
	public void generateSection(BarCodePrintSection section, Commands generated) {

	}

	@Override
	public void generateSection(CharsPrintSection section, Commands commands) {
		commands.add(new Chars(section.getText(getContext()).toString()));
		commands.add(new PrintAndLineFeed());
	}

	@Override
	public void generateSection(CharLinePrintSection section, Commands commands) {
		commands.add(new Chars(new RepeatedText(section.getSymbol(), length.value())));
		commands.add(new PrintAndLineFeed());
	}

	@Override
	public void generateSection(DayBeginSection section, Commands generated) {

	}

	@Override
	public void generateSection(DepositWithdrawalCopySection section, Commands generated) {

	}

	@Override
	public void generateSection(DepositWithdrawalSection section, Commands generated) {

	}

	@Override
	public void generateSection(GetVariableSection section, Commands generated) {

	}

	@Override
	public void generateSection(ImagePrintSection section, Commands generated) {

	}

	@Override
	public void generateSection(JournalDownloadSection section, Commands generated) {

	}

	@Override
	public void generateSection(PrintIntervalFPDSection section, Commands generated) {

	}

	@Override
	public void generateSection(ReceiptCopySection section, Commands commands) {
		String copyCaption = getContext().getString(R.string.print_copy);
		if (section.isTextCopyPrinted()) {
			commands.add(new Chars(copyCaption));
			commands.add(new PrintAndLineFeed());
		}

		section.getCustomFiscalTemplate().receive(this, commands);

		if (section.isTextCopyPrinted()) {
			commands.add(new Chars(copyCaption));
			commands.add(new PrintAndLineFeed());
		}
	}

	@Override
	public void generateSection(ReceiptSection section, Commands generated) {

	}

	@Override
	public void generateSection(ReportCopySection section, Commands commands) {
		String copyCaption = getContext().getString(R.string.print_copy);
		commands.add(new Chars(copyCaption));
		commands.add(new PrintAndLineFeed());

		section.getCustomFiscalTemplate().receive(this, commands);

		commands.add(new Chars(copyCaption));
		commands.add(new PrintAndLineFeed());
	}

	@Override
	public void generateSection(ReportSection section, Commands generated) {

	}

	@Override
	public void generateSection(SeparatorPrintSection section, Commands commands) {
		section.getType().generateSeparator(this, section, commands);
	}

	@Override
	public void generateSection(SetDateTimeSection section, Commands generated) {

	}

	@Override
	public void generateSection(StateRestorationPrintSection section, Commands generated) {

	}

	@Override
	public void generateSection(TablePrintSection section, Commands commands) {
		commands.add(new Chars(new RepeatedText('-', length.value())));

		printTableData(section
			, commands
		);

		commands.add(new Chars(new RepeatedText('-', length.value())));
	}

	@Override
	public void generateThinSeparator(SeparatorPrintSection section, Commands commands) {
		commands.add(new Chars(new RepeatedText('-', length.value())));
	}

	@Override
	public void generateThickSeparator(SeparatorPrintSection section, Commands commands) {
		commands.add(new Chars(new RepeatedText('=', length.value())));
	}

	private void printTableData(TablePrintSection section
			, Commands commands
	) {
		final char emptyChar = section.getEmptyChar();
		int columnsCount = section.lineCount();
		List<Integer> widths = section.totalRelativeWidth(length.value());
		List<List<Integer>> values = new ArrayList<List<Integer>>();
		for (int l = 0; l < columnsCount; l++) {
			values.add(new AbsoluteValues(widths.get(l), length.value(), section.getColumns(l)).values());
		}

		if (section.getPrintTitles()) {
			for (int l = 0; l < columnsCount; l++) {
				StringBuilderEx sb = new StringBuilderEx();
				for (int c = 0; c < section.getColumns(l).size(); c++) {
					int columnWidth = values.get(l).get(c);
					String title =
							section
									.getColumns(l).get(c)
									.getTitle().toString()
						  	.replaceAll("<size=[^>]+>|</size>","");
					if (title.length() > columnWidth) {
						title = title.substring(0, columnWidth - 1) + "#";
					}
					int charsCount = columnWidth - title.length();
					TextAlignment valAlignment = section
							.getColumns(l).get(c)
							.getTextAlignment();

					switch (valAlignment) {
						case LEFT:
							sb.append(title);
							sb.append(TextUtils.repeat(emptyChar, charsCount));
							break;
						case CENTER:
							int charsCountId = charsCount / 2;

							sb.append(TextUtils.repeat(emptyChar, charsCountId));
							sb.append(title);
							sb.append(TextUtils.repeat(emptyChar, charsCount - charsCountId));
							break;
						case RIGHT:
							sb.append(TextUtils.repeat(emptyChar, charsCount));
							sb.append(title);
							break;
					}
					if (c < section.getColumns(l).size() - 1) {
						float relativeModule = 1.0f / (
								widths.get(l) /
										(float) length.value());
						int spaceCount = Math.round(relativeModule);
						spaceCount = spaceCount == 0 ? 1 : spaceCount;
						sb.append(TextUtils.repeat(' ', spaceCount));
					}

				}
				commands.add(new Chars(sb.toString()));
				commands.add(new PrintAndLineFeed());
			}

			commands.add(new Chars(new RepeatedText('-', length.value())));
			commands.add(new PrintAndLineFeed());
		}

		for (TablePrintSection.TableRow row : section.getRows()) {

			for (int l = 0; l < columnsCount; l++) {
				StringBuilderEx sb = new StringBuilderEx();
				for (int c = 0; c < section.getColumns(l).size(); c++) {
					int columnWidth = values.get(l).get(c);
					String value = section.getRowValues(row.getValues(), l).get(c)
							.toString().replaceAll("<size=[^>]+>|</size>","");

					if (value.length() > columnWidth) {
						value = value.substring(0, columnWidth - 1) + "#";
					}

					int charsCount = columnWidth - value.length();
					TextAlignment valAlignment = section
							.getColumns(l).get(c)
							.getTextAlignment();

					switch (valAlignment) {
						case LEFT:
							sb.append(value);
							sb.append(TextUtils.repeat(emptyChar, charsCount));
							break;
						case CENTER:
							int charsCountId = charsCount / 2;

							sb.append(TextUtils.repeat(emptyChar, charsCountId));
							sb.append(value);
							sb.append(TextUtils.repeat(emptyChar, charsCount - charsCountId));
							break;
						case RIGHT:
							sb.append(TextUtils.repeat(emptyChar, charsCount));
							sb.append(value);
							break;
					}
					if (c < section.getColumns(l).size() - 1) {
						float relativeModule = 1.0f / (
								widths.get(l) /
										(float) length.value());
						int spaceCount = Math.round(relativeModule);
						spaceCount = spaceCount == 0 ? 1 : spaceCount;
						sb.append(TextUtils.repeat(' ', spaceCount));
					}

				}
				commands.add(new Chars(sb.toString()));
				commands.add(new PrintAndLineFeed());
			}
		}
	}

	/**
	 * Splits an absolute width among columns in proportion to their relative widths,
	 * handing out the remaining characters by the largest fractional parts.
	 */
	private static final class AbsoluteValues {

		private final int relative;
		private final int absolute;
		private final List<TablePrintSection.TableColumn> values;

		public AbsoluteValues(int relative, int absolute, List<TablePrintSection.TableColumn> values) {
			this.relative = relative;
			this.absolute = absolute;
			this.values = values;
		}

		public List<Integer> values() {
			List<AbsoluteValue> addValues = new ArrayList<AbsoluteValue>();
			for (int i = 0; i < this.values.size(); i++) {
				double value = ((double) this.values.get(i).getRelativeWidth() * this.absolute)
						/ this.relative;
				AbsoluteValue av = new AbsoluteValue();
				av.index = i;
				av.absolute = (int) Math.floor(value);
				av.reminder = value - Math.floor(value);
				addValues.add(av);
			}
			double sum = this.values.size() - 1;
			for (AbsoluteValue cab : addValues) {
				sum += cab.absolute;
			}

			if (this.absolute > sum) {
				Collections.sort(addValues, new Comparator<AbsoluteValue>() {
					public int compare(AbsoluteValue o1, AbsoluteValue o2) {
						return Double.compare(o2.reminder, o1.reminder);
					}
				});

				int index = 0;
				for (int i = 0; i < this.absolute - sum; i++) {
					addValues.get(index).absolute++;
					index++;
					if (index == addValues.size()) {
						index = 0;
					}
				}
			}

			Collections.sort(addValues, new Comparator<AbsoluteValue>() {
				public int compare(AbsoluteValue o1, AbsoluteValue o2) {
					return Double.compare(o1.index, o2.index);
				}
			});

			List<Integer> result = new ArrayList<Integer>();
			for (AbsoluteValue cab : addValues) {
				result.add(cab.absolute);
			}

			return result;
		}
	}

	private static final class AbsoluteValue {
		public int index;
		public int absolute;
		public double reminder;
	}
}
