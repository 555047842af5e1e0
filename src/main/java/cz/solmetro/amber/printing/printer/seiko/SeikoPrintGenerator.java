/*
 * Turns a print template into an ordered list of byte chunks for a text-mode printer with a fixed
 * line width. generate hands this generator and a shared result list to each section's receive.
 * The generateSection overloads then append chunks to that list. Text, copies, separators and
 * tables produce output; barcode, image, receipt, report and the other fiscal section overloads
 * add nothing. Text passes through generateText, which strips accents and turns bold tags into
 * control bytes. _charCount sets separator length and table column widths.
 */
package cz.solmetro.amber.printing.printer.seiko;

import android.content.Context;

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
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SeikoPrintGenerator implements IPrintGenerator<List<byte[]>> {
    /**
     * Shared newline chunk that ends each printed line; the same array instance is added many
     * times.
     */
    private static final byte[] END_OF_LINE = new byte[]{'\n'};

    private static final byte ESCAPE = 0x1B;

    private static final byte[] SELECT_EMPHASIZED_PRINT_MODE = new byte[]{ ESCAPE, 'E' };
    private static final byte[] CANCEL_EMPHASIZED_PRINT_MODE = new byte[]{ ESCAPE, 'F' };

    /**
     * Maps tag text to the printer control bytes that replace it. Its keys also build the tag
     * regex, so a new entry is both recognised and translated.
     */
    private final HashMap<String, byte[]> _specialBytes;
    private final Pattern _tagsPattern;

    private final Context _context;
    private final int _charCount;

    public SeikoPrintGenerator(Context context, int charCount) {
        _context = context;
        _charCount = charCount;

        _specialBytes = new HashMap<String, byte[]>();
        _specialBytes.put("<bold>", SELECT_EMPHASIZED_PRINT_MODE);
        _specialBytes.put("</bold>", CANCEL_EMPHASIZED_PRINT_MODE);

        StringBuilderEx allTagsPattern = new StringBuilderEx();
        allTagsPattern.setSeparator("|");
        for (String tag : _specialBytes.keySet()) {
            allTagsPattern.append(tag);
        }
        // Keys are joined with "|", e.g. "<bold>|</bold>" in HashMap order. The tags contain no
        // regex metacharacters, so they match literally.
        _tagsPattern = Pattern.compile(allTagsPattern.toString());
    }

    @Override
    public Context getContext() {
        return _context;
    }

    @Override
    public List<byte[]> generate(IPrintTemplate template) {
        List<byte[]> result = new ArrayList<byte[]>();
        List<IPrintSection> sections = template.getPrintSections(getContext());

        for (IPrintSection section : sections)
        {
            section.receive(this, result);
        }

        // The three empty text sections are added only when the template has at least one section.
        // An empty template therefore gives an empty list, which SeikoMobilePrinter treats as
        // nothing to print.
        if (sections.size() > 0) {
            // Three trailing empty lines at the end of the print
            TextPrintSection emptyLines = new TextPrintSection("");
            for (int i = 0; i < 3; i++) {
                emptyLines.receive(this, result);
            }
        }

        return result;
    }

    @Override
    public void generateSection(BarCodePrintSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(CharsPrintSection section, List<byte[]> result) {
        // Carriage returns are removed so that "\r\n" input splits cleanly on "\n".
        String text = section.getText(getContext()).toString().replaceAll("\\r", "");

        // Size tags are not supported, strip them
        text = text.replaceAll("<size=[^>]+>|</size>", "");

        // An empty line is printed as a single space before its newline: "a\n\nb" gives "a", EOL,
        // " ", EOL, "b", EOL. String.split drops trailing empty lines.
        for (String line : text.split("\\n")) {
            if (TextUtils.isEmpty(line)) {
                byte[] space = " ".getBytes();
                result.add(space);
            }
            else {
                generateText(line, result);
            }

            result.add(END_OF_LINE);
        }
    }

    private void generateText(String text, List<byte[]> result) {
        // Accents are removed before getBytes, which encodes with the platform default charset.
        text = TextUtils.removeAccents(text);
        for (String content : splitByTags(text))
        {
            if (_specialBytes.containsKey(content)) {
                byte[] specialBytes = _specialBytes.get(content);
                result.add(specialBytes);
            } else {
                byte[] bytes = content.getBytes();
                result.add(bytes);
            }
        }
    }

    /**
     * Returns plain text and tag matches in order: "x<bold>y</bold>" gives ["x", "<bold>", "y",
     * "</bold>"]. Text that starts with a tag yields a leading empty string, which becomes a
     * zero-length chunk.
     */
    private List<String> splitByTags(String text)
    {
        Matcher m = _tagsPattern.matcher(text);

        List<String> split = new ArrayList<String>();
        int lastEndIndex = 0;

        while (m.find()) {
            split.add(text.substring(lastEndIndex, m.start()));
            split.add(m.group());
            lastEndIndex = m.end();
        }

        // Adds any text after the last tag; nothing is added when the text ends with a tag.
        if (lastEndIndex < text.length()) {
            split.add(text.substring(lastEndIndex, text.length()));
        }

        return split;
    }

    @Override
    public void generateSection(CharLinePrintSection section, List<byte[]> result) {
        // getLineOfChars already ends with a newline, so no END_OF_LINE chunk is added here.
        byte[] data = getLineOfChars(section.getSymbol());
        result.add(data);
    }

    @Override
    public void generateSection(DayBeginSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(DepositWithdrawalCopySection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(DepositWithdrawalSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(GetVariableSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(ImagePrintSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(JournalDownloadSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(PrintIntervalFPDSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(ReceiptSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(ReceiptCopySection section, List<byte[]> result) {
        String copyText = getContext().getString(R.string.print_copy);
        // The localized copy label goes above and below the wrapped template only when the section
        // asks for it; ReportCopySection always prints the label.
        if (section.isTextCopyPrinted()) {
            generateText(copyText, result);
            result.add(END_OF_LINE);
        }
        section.getCustomFiscalTemplate().receive(this, result);
        if (section.isTextCopyPrinted()) {
            generateText(copyText, result);
            result.add(END_OF_LINE);
        }
    }

    @Override
    public void generateSection(ReportCopySection section, List<byte[]> result) {
        generateText(getContext().getString(R.string.print_copy), result);
        result.add(END_OF_LINE);
        section.getCustomFiscalTemplate().receive(this, result);
        generateText(getContext().getString(R.string.print_copy), result);
        result.add(END_OF_LINE);
    }

    @Override
    public void generateSection(ReportSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(SeparatorPrintSection section, List<byte[]> result) {
        // The separator type calls back generateThinSeparator or generateThickSeparator.
        section.getType().generateSeparator(this, section, result);
    }

    @Override
    public void generateThinSeparator(SeparatorPrintSection section, List<byte[]> result) {
        byte[] data = getLineOfChars('-');
        result.add(data);
    }

    @Override
    public void generateThickSeparator(SeparatorPrintSection section, List<byte[]> result) {
        byte[] data = getLineOfChars('=');
        result.add(data);
    }

    @Override
    public void generateSection(SetDateTimeSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(StateRestorationPrintSection section, List<byte[]> result) {
        //Not supported
    }

    @Override
    public void generateSection(TablePrintSection section, List<byte[]> result) {
        printTableLine(section, result);
        printTableData(section, result);
        printTableLine(section, result);
    }

    /**
     * Prints a full-width dash line only when the section enables lines. It is used above the
     * table, below the titles and below the rows.
     */
    private void printTableLine(TablePrintSection section, List<byte[]> result) {
        if (section.getPrintLines()) {
            result.add(TextUtils.repeat('-', _charCount).getBytes());
            result.add(END_OF_LINE);
        }
    }

    /**
     * Each layout line gets its own column widths: relativeWidth * _charCount / that line's total
     * from totalRelativeWidth, using integer division. Example: with 51 characters, a line total
     * of 3 and relative widths 2 and 1, the widths are 34 and 17. Titles are printed first, then
     * each row is laid out line by line.
     */
    private void printTableData(TablePrintSection section, List<byte[]> result) {
        int lineCount = section.lineCount();

        List<Integer> totalRelativeWidth = section.totalRelativeWidth(_charCount);

        List<List<Integer>> printWidth = new ArrayList<List<Integer>>(); //[line][column]
        for (int i = 0; i < lineCount; i++) {
            List<Integer> widths = new ArrayList<Integer>();
            for (TablePrintSection.TableColumn tableColumn : section.getColumns(i)) {
                widths.add(tableColumn.getRelativeWidth() * _charCount / totalRelativeWidth.get(i));
            }
            printWidth.add(widths);
        }

        if (section.getPrintTitles()) {
            for (int step = 0; step < lineCount; step++) {

                StringBuilderEx result1 = new StringBuilderEx();

                int columnCounter = 0;
                for (int i = 0; i < section.getColumns().size(); i++) {

                    // Columns are grouped by their layout line; columnCounter indexes widths
                    // within that line only.
                    if (section.getColumns().get(i).getLine() != step) continue;

                    int columnWidth = printWidth.get(step).get(columnCounter);

                    String title = section.getColumns().get(i).getTitle().toString();
                    title = title.replaceAll("<size=[^>]+>|</size>", "");

                    // Titles longer than their column are cut at the column width; they never
                    // wrap.
                    if (title.length() > columnWidth) {
                        //title is longer than the column, trim text
                        title = title.substring(0, columnWidth);
                    }

                    int spaceRemaining = columnWidth - title.length();

                    switch (section.getColumns().get(i).getTextAlignment()) {
                        case LEFT:
                            result1.append(title);
                            result1.append(TextUtils.repeat(' ', (spaceRemaining)));
                            break;
                        case CENTER:
                            // For an odd remainder the extra space goes to the right: width 10
                            // with "abc" gives 3 spaces left and 4 right.
                            int spaces = spaceRemaining / 2;
                            result1.append(TextUtils.repeat(' ', spaces));
                            result1.append(title);
                            result1.append(TextUtils.repeat(' ', (spaceRemaining - spaces)));
                            break;
                        case RIGHT:
                            result1.append(TextUtils.repeat(' ', (spaceRemaining)));
                            result1.append(title);
                            break;
                    }

                    columnCounter++;

                    //add spacer if it is not last item
                    if (i < section.getColumns().size() - 1) {
                        // print relativeWidth with spaces
                        int emptySpace = Math.round(1 / ((float) totalRelativeWidth.get(step) / ((float) _charCount)));
                        // Spacer width is round(_charCount / line total): 51 over a total of 60
                        // rounds 0.85 to 1. A result of 0 is raised to 1.
                        if (emptySpace == 0)
                            emptySpace = 1;
                        result1.append(TextUtils.repeat(' ', (emptySpace)));
                    }
                }

                generateText(result1.toString(), result);
                result.add(END_OF_LINE);
            }
            // A dash line separates titles from rows when lines are enabled.
            printTableLine(section, result);
        }

        // Each row prints once per layout line. Every physical line starts as a blank buffer of
        // _charCount spaces, and cell text is written into it at a running column offset.
        for (TablePrintSection.TableRow row : section.getRows()) {

            for (int lineNumber = 0; lineNumber < lineCount; lineNumber++) {

                List<StringBuilderEx> lines = new ArrayList<StringBuilderEx>();
                int columnCounter = 0;
                int columnOffset = 0;
                for (int columnNumber = 0; columnNumber < section.getColumns().size(); columnNumber++) {

                    if (section.getColumns().get(columnNumber).getLine() != lineNumber) continue;

                    int columnWidth = printWidth.get(lineNumber).get(columnCounter);

                    // The spacer is added before every column except the column at overall index
                    // 0, whichever line it sits on.
                    if (columnNumber > 0) {
                        // print relativeWidth with spaces
                        int emptySpace = Math.round(1 / ((float) totalRelativeWidth.get(lineNumber) / ((float) _charCount)));
                        if (emptySpace == 0)
                            emptySpace = 1;
                        columnOffset += emptySpace;
                    }

                    int valueLineNumber = 0;
                    // Row values are indexed by overall column number, not by the per-line
                    // counter.
                    String value = row.getValues()[columnNumber].toString().replaceAll("<size=[^>]+>|</size>", "");
                    // Each piece that SplitRow yields takes the next physical line of this layout
                    // line; a new blank buffer is added when a cell needs more lines than exist.
                    for (String splitValue : new SplitRow(value, columnWidth)) {
                        if (lines.size() <= valueLineNumber) {
                            lines.add(new StringBuilderEx(TextUtils.repeat(' ', _charCount)));
                        }

                        String line = splitValue;

                        int remainingLine = columnWidth - line.length();

                        switch (section.getColumns().get(columnNumber).getTextAlignment()) {
                            case LEFT:
                                lines.get(valueLineNumber).replace(columnOffset, columnOffset + line.length(), line);
                                break;
                            case CENTER:
                                int remainingLineDiv =  remainingLine / 2;
                                lines.get(valueLineNumber).replace(columnOffset + remainingLineDiv, columnOffset + remainingLineDiv + line.length(), line);
                                break;
                            case RIGHT:
                                // Right alignment writes the piece starting remainingLine
                                // characters into the column, so it ends at the column edge.
                                lines.get(valueLineNumber).replace(columnOffset + remainingLine, columnOffset + remainingLine + line.length(), line);
                                break;
                        }

                        valueLineNumber++;
                    }

                    // The offset moves past the full column width whatever the length of the
                    // value.
                    columnOffset += columnWidth;

                    columnCounter++;
                }

                for (StringBuilderEx lin : lines) {
                    // Buffers go through generateText, so bold tags inside cell values become
                    // control bytes.
                    generateText(lin.toString(), result);
                    result.add(END_OF_LINE);
                }
            }
        }
    }

    /**
     * Builds one chunk of _charCount copies of the character plus a newline.
     * ByteArrayOutputStream.write(byte[]) declares IOException; if one is caught, only a newline
     * is returned.
     */
    private byte[] getLineOfChars(char c) {
        try {
            String lineOfChars = TextUtils.repeat(c, _charCount);

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] bytesOfText = lineOfChars.getBytes();
            result.write(bytesOfText);
            result.write(END_OF_LINE);
            return result.toByteArray();
        } catch (IOException e) {}

        return END_OF_LINE;
    }
}
