/*
 * Turns a print template into plain text fitted to a fixed number of characters per line,
 * appending everything to one StringBuilder. generate takes the template's sections in order and
 * calls receive on each, which calls back the generateSection overload for that section type.
 * Separators call back the thin or thick variant. Receipt, report and deposit sections pass this
 * generator to their inner templates, so all output lands in the same builder. Markup tags are
 * stripped, long text is hard-wrapped, and tables get proportional column widths.
 */
package cz.solmetro.amber.printing.printer.textprinter;

import android.content.Context;

import cz.solmetro.amber.common.text.RepeatedText;
import cz.solmetro.amber.printing.R;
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
import cz.solmetro.amber.utils.ToStringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings({"ClassExplicitlyExtendsObject", "ImplicitNullAnnotation", "DoubleNegation"})
public class TextPrintGenerator implements IPrintGenerator<StringBuilder> {
    // Characters per line. Full-width lines, the wrap limit and the table width all use it, and it
    // must be positive for the text wrap loop to end.
    private int _charCount;
    private Context _context;

    public TextPrintGenerator(Context context, int charCount) {
        _charCount = charCount;
        _context = context;
    }

    @Override
    public Context getContext() {
        return _context;
    }

    @Override
    public StringBuilder generate(IPrintTemplate template) {
        StringBuilder sb = new StringBuilder();
        for (IPrintSection printSection : template.getPrintSections(_context))
            printSection.receive(this, sb);
        return sb;
    }

    @Override
    public void generateSection(CharsPrintSection section, StringBuilder sb) {
        // Carriage returns and the bold and size tags are removed before the text is split on line
        // feeds. String.split drops trailing empty strings, so blank lines at the end of the text
        // produce no output.
        String[] strSplit = section.getText(getContext()).toString().replaceAll("\\r", "").replaceAll("<bold>|</bold>|<size=[^>]+>|</size>", "").split("\\n");
        for (String s : strSplit) {
            // A hard wrap with no regard for word boundaries: at 5 characters per line,
            // abcdefghijkl becomes abcde, fghij and kl, each ending in a newline.
            while (s.length() > _charCount) {
                sb.append(s.substring(0, _charCount) + "\n");
                s = s.substring(_charCount);
            }
            sb.append(s + "\n");
        }
    }

    @Override
    public void generateSection(CharLinePrintSection section, StringBuilder sb) {
        sb.append(getLineOfChars(section.getSymbol()));
    }

    @Override
    public void generateSection(SeparatorPrintSection section, StringBuilder sb) {
        // The separator's type picks the style and calls back generateThinSeparator or
        // generateThickSeparator.
        section.getType().generateSeparator(this, section, sb);
    }

    @Override
    public void generateSection(TablePrintSection section, StringBuilder sb) {
        // The frame lines above and below the data appear only when the section asks for them.
        printTableLine(section, sb);
        printTableData(section, sb);
        printTableLine(section, sb);
    }

    @Override
    public void generateSection(BarCodePrintSection section, StringBuilder sb) {
        // A bar code can't be drawn as text, so a bracketed line with its code is written in its
        // place.
        sb.append("[BarCode: " + section.getCode() + "]\n");
    }

    @Override
    public void generateSection(ImagePrintSection section, StringBuilder sb) {
        sb.append("[Image]\n");
    }

    @Override
    public void generateSection(DepositWithdrawalSection section, StringBuilder sb) {
        // The inner template is visited with this same generator and builder, so its sections
        // follow inline.
        section.getCustomPrintTemplate().receive(this, sb);
    }

    @Override
    public void generateSection(ReportSection section, StringBuilder sb) {
        section.getCustomPrintTemplate().receive(this, sb);
    }

    @Override
    public void generateSection(ReceiptSection section, StringBuilder sb) {
        section.getCustomPrintTemplate().receive(this, sb);
    }

    @Override
    public void generateSection(ReceiptCopySection section, StringBuilder sb) {
        // The copy marker goes both above and below the inner fiscal template, but only when the
        // section asks for it. A report copy always gets both.
        if (section.isTextCopyPrinted())
            sb.append(getContext().getString(R.string.print_copy) + "\n");

        section.getCustomFiscalTemplate().receive(this, sb);

        if (section.isTextCopyPrinted())
            sb.append(getContext().getString(R.string.print_copy) + "\n");
    }

    @Override
    public void generateSection(ReportCopySection section, StringBuilder sb) {
        sb.append(getContext().getString(R.string.print_copy) + "\n");
        section.getCustomFiscalTemplate().receive(this, sb);
        sb.append(getContext().getString(R.string.print_copy) + "\n");
    }

    @Override
    public void generateThinSeparator(SeparatorPrintSection section, StringBuilder sb) {
        sb.append(getLineOfChars('-'));
    }

    @Override
    public void generateThickSeparator(SeparatorPrintSection section, StringBuilder sb) {
        sb.append(getLineOfChars('='));
    }

    // These sections write nothing to the text output.
    @Override
    public void generateSection(DepositWithdrawalCopySection section, StringBuilder sb) {

    }

    @Override
    public void generateSection(PrintIntervalFPDSection section, StringBuilder sb) {

    }

    @Override
    public void generateSection(DayBeginSection section, StringBuilder sb) {

    }

    @Override
    public void generateSection(SetDateTimeSection section, StringBuilder sb) {

    }

    @Override
    public void generateSection(JournalDownloadSection section, StringBuilder sb) {

    }

    @Override
    public void generateSection(GetVariableSection section, StringBuilder sb) {

    }

    @Override
    public void generateSection(StateRestorationPrintSection section, StringBuilder sb) {

    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("CharCount", _charCount)
                .toString();
    }

    private void printTableLine(TablePrintSection section, StringBuilder sb) {
        if (section.getPrintLines())
            sb.append(getLineOfChars('-'));
    }

    // Each index i below is a group of columns printed as its own text line, so every table row
    // becomes columnCount lines. relativeValues holds one relative total per group, and
    // AbsoluteValues turns that group's column widths into character counts.
    private void printTableData(TablePrintSection section, StringBuilder sb) {
        char emptyChar = section.getEmptyChar();
        int columnCount = section.lineCount();
        List<Integer> relativeValues = section.totalRelativeWidth(_charCount);

        List<List<Integer>> innerAbsoluteValues = new ArrayList<>();
        for (int i = 0; i < columnCount; ++i)
            innerAbsoluteValues.add(new AbsoluteValues(relativeValues.get(i), _charCount, section.getColumns(i)).values());

        // Titles follow the same truncation, alignment and gap rules as the data rows. They are
        // followed by a full-width dash line, drawn whatever the frame-line setting is.
        if (section.getPrintTitles()) {
            for (int i = 0; i < columnCount; ++i) {
                StringBuilderEx line = new StringBuilderEx();
                for (int j = 0; j < section.getColumns(i).size(); ++j) {
                    int expectedLength = innerAbsoluteValues.get(i).get(j);
                    String text = section.getColumns(i).get(j).getTitle().toString().replaceAll("<bold>|</bold>|<size=[^>]+>|</size>", "");
                    // Text that is too long keeps expectedLength minus one characters plus a #
                    // marker, so the cell stays exactly expectedLength wide: at width 5, Quantity
                    // becomes Quan#.
                    if (text.length() > expectedLength)
                        text = text.substring(0, expectedLength - 1) + "#";
                    int lengthDiff = expectedLength - text.length();
                    TextAlignment textAlignment = section.getColumns(i).get(j).getTextAlignment();
                    switch (textAlignment) {
                        case LEFT:
                            line.append(text);
                            line.append(TextUtils.repeat(emptyChar, lengthDiff));
                            break;
                        case CENTER:
                            // An odd padding character goes to the right: a difference of 5 gives
                            // 2 fill characters before the text and 3 after.
                            int leftPartLength = lengthDiff / 2;
                            line.append(TextUtils.repeat(emptyChar, leftPartLength));
                            line.append(text);
                            line.append(TextUtils.repeat(emptyChar, lengthDiff - leftPartLength));
                            break;
                        case RIGHT:
                            line.append(TextUtils.repeat(emptyChar, lengthDiff));
                            line.append(text);
                            break;
                    }
                    if (j < section.getColumns(i).size() - 1) {
                        // The gap after every column but the last is _charCount divided by the
                        // group's relative total, rounded: a total of 40 on 40 characters gives 1
                        // space, and 20 gives 2. A total above twice _charCount rounds to 0, which
                        // is raised to 1.
                        int cc = Math.round(1f / ((float) relativeValues.get(i) / _charCount));
                        if (cc == 0) cc = 1;
                        line.append(TextUtils.repeat(' ', cc));
                    }
                }
                sb.append(line.toString());
                sb.append("\n");
            }

            // RepeatedText.asString declares IOException. It is caught and printed, so the data
            // rows still follow, just without the underline.
            try {
                sb.append(new RepeatedText('-', _charCount).asString());
                sb.append("\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Each row reads its cell values group by group through getRowValues and formats them like
        // the titles.
        for (TablePrintSection.TableRow row : section.getRows()) {
            for (int i = 0; i < columnCount; ++i) {
                StringBuilderEx line = new StringBuilderEx();
                for (int j = 0; j < section.getColumns(i).size(); ++j) {
                    int expectedLength = innerAbsoluteValues.get(i).get(j);
                    String text = section.getRowValues(row.getValues(), i).get(j).toString().replaceAll("<bold>|</bold>|<size=[^>]+>|</size>", "");
                    if (text.length() > expectedLength)
                        text = text.substring(0, expectedLength - 1) + "#";
                    int lengthDiff = expectedLength - text.length();
                    TextAlignment textAlignment = section.getColumns(i).get(j).getTextAlignment();
                    switch (textAlignment) {
                        case LEFT:
                            line.append(text);
                            line.append(TextUtils.repeat(emptyChar, lengthDiff));
                            break;
                        case CENTER:
                            int leftPartLength = lengthDiff / 2;
                            line.append(TextUtils.repeat(emptyChar, leftPartLength));
                            line.append(text);
                            line.append(TextUtils.repeat(emptyChar, lengthDiff - leftPartLength));
                            break;
                        case RIGHT:
                            line.append(TextUtils.repeat(emptyChar, lengthDiff));
                            line.append(text);
                            break;
                    }
                    if (j < section.getColumns(i).size() - 1) {
                        int cc = Math.round(1f / ((float) relativeValues.get(i) / _charCount));
                        if (cc == 0) cc = 1;
                        line.append(TextUtils.repeat(' ', cc));
                    }
                }
                sb.append(line.toString());
                sb.append("\n");
            }
        }
    }

    private String getLineOfChars(char c) {
        return TextUtils.repeat(c, _charCount) + "\n";
    }


    // Splits absolute characters among a group's columns in proportion to each column's relative
    // width over the relative total. One character is kept for each gap between columns, and
    // leftover characters go out by largest remainder.
    private static final class AbsoluteValues {
        private final int relative;
        private final int absolute;
        private final List<TablePrintSection.TableColumn> values;

        public AbsoluteValues(final int relative, final int absolute, final List<TablePrintSection.TableColumn> values) {
            this.relative = relative;
            this.absolute = absolute;
            this.values = values;
        }


        public List<Integer> values() {
            List<AbsoluteValue> temp = new ArrayList<>();

            for (int i = 0; i < values.size(); ++i) {
                // This is the ideal width before rounding: widths 3, 3 and 4 with a total of 10 on
                // 40 characters give 12, 12 and 16.
                double av = ((double) values.get(i).getRelativeWidth() * (double) absolute / (double) relative);

                AbsoluteValue item = new AbsoluteValue();
                item.index = i;
                item.absolute = (int) Math.floor(av);
                item.reminder = av - Math.floor(av);

                temp.add(item);

            }


            // calc is the sum of the floored widths plus one character for each of the size minus
            // one gaps.
            double calc = values.size() - 1;
            for (AbsoluteValue e : temp)
                calc += e.absolute;

            // When those already fill or exceed the line, the floored widths are returned and no
            // extra characters are handed out.
            if (absolute <= calc) {
                List<Integer> output = new ArrayList<>();
                for (AbsoluteValue e : temp)
                    output.add(e.absolute);

                return output;
            }

            // Largest fractional part comes first, so the columns that lost most to rounding get
            // extra characters first. Collections.sort is stable, so equal remainders keep column
            // order.
            Collections.sort(temp, new Comparator<AbsoluteValue>() {
                public int compare(AbsoluteValue p1, AbsoluteValue p2) {
                    return Double.compare(p2.reminder, p1.reminder); // Descending
                }
            });

            int updated = 0;
            // Hands out absolute minus calc characters one at a time, wrapping to the first column
            // if there are more than columns. Example: 20 characters, total 10, widths 2 and 3
            // give 4 and 6 and calc 11, so there are 9 extra. The first column gets 5 and the
            // second 4, giving 9 and 10, plus one gap for exactly 20.
            for (int i = 0; i < absolute - calc; i++) {
                temp.get(updated).absolute += 1;
                updated += 1;

                if (updated == temp.size()) {
                    updated = 0;
                }
            }

            // Restores the original column order so the widths line up with the section's columns.
            Collections.sort(temp, new Comparator<AbsoluteValue>() {
                public int compare(AbsoluteValue p1, AbsoluteValue p2) {
                    return Double.compare(p1.index, p2.index); // asc
                }
            });

            List<Integer> output = new ArrayList<>();
            for (AbsoluteValue e : temp)
                output.add(e.absolute);

            return output;

        }
    }

    // Work item for one column: its original index, its current width in characters, and the
    // fractional part lost to flooring.
    private static final class AbsoluteValue {
        public int index;
        public int absolute;
        public double reminder;
    }
}
