/*
 * Turns a print template into an ordered list of Pegas statements, joins their scripts into one
 * script, sends it to the device in a single call and parses the text reply into a printing
 * result. generate hands this generator and one shared list to each section's receive, and the
 * generateSection overloads and separator methods append the statements for their kind of section
 * to that list. Non-fiscal templates are framed by one ParagonBegin/ParagonEnd pair, while receipt
 * and deposit sections open and close their own documents. The device is connected in
 * onActivityCreate and disconnected in onActivityDestroy.
 */
package cz.solmetro.amber.printing.printer.pegas;

import android.content.Context;
import android.util.Log;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.config.PrinterTestPageConfig;
import cz.solmetro.amber.printing.diag.IPrinterDiagCommand;
import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.printer.PrinterBase;
import cz.solmetro.amber.printing.printer.pegas.diag.GetStateDiag;
import cz.solmetro.amber.printing.printer.pegas.diag.PrintTestReportDiag;
import cz.solmetro.amber.printing.printer.pegas.diag.StateRestorationDiag;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResultParser;
import cz.solmetro.amber.printing.printer.pegas.statement.BillType;
import cz.solmetro.amber.printing.printer.pegas.statement.ConfirmNote;
import cz.solmetro.amber.printing.printer.pegas.statement.DepositeInDrawer;
import cz.solmetro.amber.printing.printer.pegas.statement.DestroyParagon;
import cz.solmetro.amber.printing.printer.pegas.statement.FUType;
import cz.solmetro.amber.printing.printer.pegas.statement.FreeId;
import cz.solmetro.amber.printing.printer.pegas.statement.FreeIdPrintType;
import cz.solmetro.amber.printing.printer.pegas.statement.GetJournalStructD;
import cz.solmetro.amber.printing.printer.pegas.statement.GetVariable;
import cz.solmetro.amber.printing.printer.pegas.statement.IPegasStatement;
import cz.solmetro.amber.printing.printer.pegas.statement.ItemNegative;
import cz.solmetro.amber.printing.printer.pegas.statement.ItemReturn;
import cz.solmetro.amber.printing.printer.pegas.statement.ItemSale;
import cz.solmetro.amber.printing.printer.pegas.statement.ItemVoid;
import cz.solmetro.amber.printing.printer.pegas.statement.OperationType;
import cz.solmetro.amber.printing.printer.pegas.statement.ParagonBegin;
import cz.solmetro.amber.printing.printer.pegas.statement.ParagonEnd;
import cz.solmetro.amber.printing.printer.pegas.statement.Payment;
import cz.solmetro.amber.printing.printer.pegas.statement.PrintAnnouncement;
import cz.solmetro.amber.printing.printer.pegas.statement.PrintIntervalFPD;
import cz.solmetro.amber.printing.printer.pegas.statement.PrintJournalStructD;
import cz.solmetro.amber.printing.printer.pegas.statement.PrintJournalStructU;
import cz.solmetro.amber.printing.printer.pegas.statement.PrintJournalStructZ;
import cz.solmetro.amber.printing.printer.pegas.statement.PrintReport;
import cz.solmetro.amber.printing.printer.pegas.statement.RecapitulationType;
import cz.solmetro.amber.printing.printer.pegas.statement.ReceiptType;
import cz.solmetro.amber.printing.printer.pegas.statement.SaleType;
import cz.solmetro.amber.printing.printer.pegas.statement.SellingDayBegin;
import cz.solmetro.amber.printing.printer.pegas.statement.SetDateTime;
import cz.solmetro.amber.printing.printer.pegas.statement.TransferType;
import cz.solmetro.amber.printing.printer.pegas.statement.Variable;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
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
import cz.solmetro.amber.utils.ArrayUtils;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PegasPrinter extends PrinterBase implements IPrintGenerator<List<IPegasStatement>> {

    /**
     * There is one device object per printer, created with the printer and driven by the activity
     * lifecycle methods below; it is never reassigned.
     */
    private IPegasDevice _pegasDevice = new PhysicalPegasDevice();
    /**
     * Line width in characters. Full-width rules repeat a symbol this many times, and table
     * columns are sized to share exactly this width.
     */
    private int _charCount;

    public PegasPrinter(Context context, int charCount) {
        super(context);
        _charCount = charCount;
    }

    public String name() {
        return getContext().getString(R.string.pegas_device_type_label);
    }

    /**
     * A new list is built on each call, holding only the test page configuration.
     */
    public List<PrinterConfig> configs()
    {
        List<PrinterConfig> result = new ArrayList<>();
        result.add(new PrinterTestPageConfig());

        return result;
    }

    @Override
    public List<IPrinterDiagCommand> getDiagCommands() {
        List<IPrinterDiagCommand> result = new ArrayList<>();
        result.add(new GetStateDiag());
        result.add(new StateRestorationDiag());
        result.add(new PrintTestReportDiag());
        return result;
    }

    /**
     * Runs the base hook first, then connects. A connect that throws is logged and reported as
     * false, just like connect returning false, so the caller only ever sees the boolean.
     */
    public boolean onActivityCreate()
    {
        super.onActivityCreate();

        boolean initializationResult;
        try
        {
            initializationResult = _pegasDevice.connect(getContext());
        }
        catch (Exception e)
        {
            initializationResult = false;
            LogMessage.logException("PegasPrinter", e);
        }

        return initializationResult;
    }

    public boolean onActivityDestroy()
    {
        // Disconnects whether or not connect succeeded, and always reports true.
        super.onActivityDestroy();

        if (_pegasDevice != null)
            _pegasDevice.disconnect();

        return true;
    }

    @Override
    public IPrintingResult print(IPrintTemplate template) {

        // Generation happens before the try, so an exception thrown while building statements,
        // such as a missing fiscal code in a copy section, leaves print as an exception rather
        // than as a FAIL result.
        List<IPegasStatement> statements = generate(template);

        // All statements become one script, sent in one processFmScript call in the order generate
        // produced them.
        StringBuilderEx script = new StringBuilderEx();
        script.setSeparator("\r\n");

        for (IPegasStatement statement : statements)
            script.append(statement.getScript());

        try
        {
            // The full script is written to the Android log at info level before it is sent.
            Log.i("PegasPrinter", script.toString());
            String statementResult = _pegasDevice.processFmScript(script.toString());
            // Any failure from the device or the parser, including RemoteException, is logged and
            // turned into a FAIL result carrying the exception message, which may be null.
            return PegasResultParser.parse(statementResult);
        }
        catch (Exception e)
        {
            LogMessage.logException("Printing", "PegasPrinter - exception", e);
            return new DefaultPrintingResult(PrintingResultType.FAIL, e.getMessage());
        }
    }

    /**
     * Statement order is: the optional ParagonBegin, then each section's statements in template
     * order, then the optional ParagonEnd. Example: a non-fiscal template whose only section is a
     * CharsPrintSection with text "A\nB" yields ParagonBegin, PrintAnnouncement "A",
     * PrintAnnouncement "B", ParagonEnd(1, 0).
     */
    public List<IPegasStatement> generate(IPrintTemplate printTemplate)
    {
        List<IPegasStatement> result = new ArrayList<>();
        boolean isFiscalizatedTemplate = printTemplate.getTemplateType().isFiscalPrint();

        // Only non-fiscal templates get this outer frame; fiscal templates get none here, so any
        // document framing must come from their sections.
        if (!isFiscalizatedTemplate)
        {
            // non fiscalizated
            result.add(new ParagonBegin(
                    0, SaleType.CLEAR_INTERNAL_DOCUMENT, TransferType.ROW, BillType.POSITIVE_BILL, RecapitulationType.TRUNCATED
            , 0));
        }

        for (IPrintSection printSection : printTemplate.getPrintSections(getContext()))
            printSection.receive(this, result);

        // The closing statement is added after every section has run, so it stays last in the
        // list.
        if (!isFiscalizatedTemplate)
        {
            result.add(new ParagonEnd(1, 0));
        }
        return result;
    }

    /**
     * Strips carriage returns and the <bold>, </bold>, <size=...> and </size> tags, leaving other
     * tags as they are, then emits one PrintAnnouncement per line. Example:
     * "<size=2>Total</size>\r\nPaid" becomes "Total" and "Paid". Java's split drops trailing empty
     * strings, so "A\n\n" gives only "A", while empty text still gives one empty line. Lines are
     * not wrapped to _charCount here.
     */
    public void generateSection(final CharsPrintSection printSection, List<IPegasStatement> result) {

        final CharSequence text = printSection.getText(getContext());

        String patchedTemplate = text.toString();
        patchedTemplate = patchedTemplate.replaceAll("\\r", "");
        String patterns = "<bold>|</bold>|<size=[^>]+>|</size>";
        patchedTemplate = patchedTemplate.replaceAll(patterns, "");

        String[] lines = patchedTemplate.split("\\n");

        for (String line : lines)
            result.add(new PrintAnnouncement(1, line));
    }

    public void generateSection(final CharLinePrintSection printSection, List<IPegasStatement> result)
    {
        // Emits one full-width line of the section's symbol.
        result.add(getLineOfChars(printSection.getSymbol()));
    }

    public void generateSection(final SeparatorPrintSection printSection, List<IPegasStatement> result)
    {
        // The separator's type chooses the output by calling back into this generator with the
        // same section and list.
        printSection.getType().generateSeparator(this, printSection, result);
    }

    public void generateSection(final TablePrintSection printSection, List<IPegasStatement> result)
    {
        // The data is framed by a rule above and below it, and each rule is emitted only when the
        // section asks for printed lines.
        printTableLine(printSection, result);
        printTableData(printSection, result);
        printTableLine(printSection, result);
    }

    /**
     * Each deposit or withdrawal is its own document: a ParagonBegin of
     * SaleType.DEPOSIT_WITHDRAWAL, the drawer statement, any custom fields, then ParagonEnd.
     */
    public void generateSection(final DepositWithdrawalSection printSection, List<IPegasStatement> result)
    {
        // The section's own type is mapped to the Pegas operation type through getPegasType.
        OperationType type = printSection.getType().getPegasType();
        result.add(new ParagonBegin(0, SaleType.DEPOSIT_WITHDRAWAL, TransferType.ROW, BillType.POSITIVE_BILL,
                                    RecapitulationType.TRUNCATED, 0));

        // A null note is sent as an empty string; the amount is passed through unchanged.
        DepositeInDrawer beginStatement = new DepositeInDrawer(0,
                                                    printSection.getNote() == null ? "" : printSection.getNote(),
                                                    type, printSection.getAmount(), 0);

        result.add(beginStatement);

        if (printSection.getCustomFields() != null)
        {
            // Each custom field string becomes one FreeId with FreeIdPrintType.SAVE_ONLY, placed
            // after the drawer statement and before ParagonEnd.
            for (String node : printSection.getCustomFields().toArray())
                result.add(new FreeId(FreeIdPrintType.SAVE_ONLY, node));
        }

        result.add(new ParagonEnd(1, 0));
    }

    /**
     * Builds one retail document in this order: ParagonBegin, the receipt's custom fields, then
     * for each item its item statement and seven FreeId records, one Payment for the receipt
     * total, the optional post lines, and ParagonEnd.
     */
    public void generateSection(ReceiptSection printSection, List<IPegasStatement> result)
    {
        result.add(new ParagonBegin(0, SaleType.RETAIL, TransferType.ROW, BillType.POSITIVE_BILL, RecapitulationType.TRUNCATED, 0));

        // Custom fields come before any item, in the order that getCustomFields().toArray()
        // returns them.
        if (printSection.getCustomFields() != null)
        {
            for (String node : printSection.getCustomFields().toArray())
                result.add(new FreeId(FreeIdPrintType.SAVE_ONLY, node));
        }

        IPegasStatement itemStatement = null;
        for(ReceiptSection.Item item : printSection.getItems())
        {
            // The item type picks the statement class; all four classes take the same arguments
            // built the same way.
            switch (item.getType())
            {
                case SALE:
                    // The unit is cut to its first three characters, so "kusy" becomes "kus" while
                    // "ks" is kept as is. getUnit must not return null here.
                    itemStatement = new ItemSale(0, item.getName(), item.getTotalPrice(), item.getVatSymbol(),
                                                    item.getAmount(), item.getPricePerUnit(),
                                                    item.getUnit().length() > 3 ? item.getUnit().substring(0, 3) : item.getUnit());
                    break;

                case NEGATIVE:
                    itemStatement = new ItemNegative(0, item.getName(), item.getTotalPrice(), item.getVatSymbol(),
                                                    item.getAmount(), item.getPricePerUnit(),
                                                    item.getUnit().length() > 3 ? item.getUnit().substring(0, 3) : item.getUnit());
                    break;

                case RETURN:
                    itemStatement = new ItemReturn(0, item.getName(), item.getTotalPrice(), item.getVatSymbol(),
                                                   item.getAmount(), item.getPricePerUnit(),
                                                   item.getUnit().length() > 3 ? item.getUnit().substring(0, 3) : item.getUnit());
                    break;

                case VOID:
                    itemStatement = new ItemVoid(0, item.getName(), item.getTotalPrice(), item.getVatSymbol(),
                                                    item.getAmount(), item.getPricePerUnit(),
                                                    item.getUnit().length() > 3 ? item.getUnit().substring(0, 3) : item.getUnit());
                    break;

                default:
                    itemStatement = null;
                    break;
            }

            result.add(itemStatement);

            // Seven FreeId records follow each item statement in this fixed order, each formatted
            // as prefix:value by createFreeId. An id given as a null UUID leaves only the prefix
            // and the colon.
            result.add(createFreeId("DI", item.getDeliveryNoteItemId()));
            result.add(createFreeId("RI", item.getReceiptItemId()));
            result.add(createFreeId("SI", item.getSaleItemId()));
            result.add(createFreeId("TI", item.getItemTypeId()));
            result.add(createFreeId("S", item.getSkuId()));
            result.add(createFreeId("AB", item.getAmountOfBasicUnits()));
            result.add(createFreeId("AM", item.getAmountOfMinUnits()));
        }

        // A single Payment covers the whole receipt total and comes after all items. Both
        // SfaDecimal amounts are zero, and the description comes from the section.
        result.add(new Payment(0, 16, printSection.getTotalPrice(), SfaDecimal.ZERO, SfaDecimal.ZERO, printSection.getPaymentDescription()));

        // Post lines are optional and are printed after the payment, inside the document. They use
        // 0 as the first PrintAnnouncement argument, whereas text sections use 1.
        if (printSection.getPostLines() != null)
        {
            for(String postLine : printSection.getPostLines())
                result.add(new PrintAnnouncement(0, postLine));
        }

        result.add(new ParagonEnd(1, 0));
    }

    /**
     * A receipt copy needs the receipt's fiscal code. When TextUtils.isEmpty reports it empty,
     * generation stops with an UnsupportedOperationException carrying a localized message, and
     * print does not catch it.
     */
    public void generateSection(ReceiptCopySection printSection, List<IPegasStatement> result)
    {
        String fiscalCode = printSection.getReceiptFiscalCode();

        if (TextUtils.isEmpty(fiscalCode))
        {
            String error = getContext().getString(R.string.no_fiscal_code_error);
            throw new UnsupportedOperationException(error);
        }

        result.add(new PrintJournalStructU(fiscalCode));
    }

    /**
     * Uses the same fiscal code check as the receipt copy, and passes the one code as both
     * PrintJournalStructZ arguments.
     */
    public void generateSection(ReportCopySection printSection, List<IPegasStatement> result)
    {
        String fiscalCode = printSection.getReportFiscalCode();

        if (TextUtils.isEmpty(fiscalCode))
        {
            String error = getContext().getString(R.string.no_fiscal_code_error);
            throw new UnsupportedOperationException(error);
        }

        result.add(new PrintJournalStructZ(fiscalCode, fiscalCode));
    }

    public void generateSection(JournalDownloadSection printSection, List<IPegasStatement> result)
    {
        // Downloads journal records of every receipt type between the section's from and to
        // values.
        result.add(new GetJournalStructD(ReceiptType.ALL, printSection.getFrom(), printSection.getTo()));
    }

    public void generateSection(GetVariableSection printSection, List<IPegasStatement> result)
    {
        // Codes that Variable.getByCode does not know are skipped. Example: three codes of which
        // one is unknown give one GetVariable with two variables; if none is known, no statement
        // is added at all.
        List<Variable<?>> variables = new ArrayList<>();
        for (String code : printSection.getCodes())
        {
            Variable variable = Variable.getByCode(code);
            if (variable != null)
                variables.add(variable);
        }

        if (variables.size() > 0)
            result.add(new GetVariable(variables));
    }

    public void generateSection(DayBeginSection printSection, List<IPegasStatement> result)
    {
        // Always starts the selling day with FUType.FISCAL_SALE; the section supplies no data
        // here.
        result.add(new SellingDayBegin(FUType.FISCAL_SALE));
    }

    public void generateSection(ReportSection printSection, List<IPegasStatement> result)
    {
        result.add(new PrintReport(printSection.getReportType(), printSection.getReportNumber()));
    }

    /**
     * Reads variable F11 before and after, and between the two reads adds the recovery statement
     * for the group that holds the section's from-state. The four groups share no state, so at
     * most one statement is added, and a state in no group yields only the two reads. Example:
     * from-state S33 gives GetVariable(F11), DestroyParagon(1, "---"), GetVariable(F11).
     */
    public void generateSection(StateRestorationPrintSection printSection, List<IPegasStatement> result)
    {
        PegasState[] s01 = new PegasState[]{
                PegasState.S10,
                PegasState.S20
        };

        PegasState[] s02 = new PegasState[]{
               PegasState.S2,
                PegasState.S3,
                PegasState.S4,
                PegasState.S32,
                PegasState.S33,
                PegasState.S34
        };

        PegasState[] s03 = new PegasState[]{
                PegasState.S113,
                PegasState.S114
        };

        PegasState[] s04 = new PegasState[]{
                PegasState.S70
        };

        result.add(new GetVariable(Variable.F11));

        if (ArrayUtils.contains(s01, printSection.getFromState()))
            result.add(new ParagonEnd(1, 0));

        if (ArrayUtils.contains(s02, printSection.getFromState()))
            result.add(new DestroyParagon(1, "---"));

        if (ArrayUtils.contains(s03, printSection.getFromState()))
            result.add(new ConfirmNote());

        if (ArrayUtils.contains(s04, printSection.getFromState()))
        {
            // Uses the current clock at generation time, whereas SetDateTimeSection supplies its
            // own value.
            Date dateTime = new Date();
            result.add(new SetDateTime(dateTime));
        }

        result.add(new GetVariable(Variable.F11));
    }

    public void generateSection(SetDateTimeSection printSection, List<IPegasStatement> result)
    {
        // The section's date and time are passed through unchanged.
        Date dateTime = printSection.getDateTime();
        result.add(new SetDateTime(dateTime));
    }

    public void generateSection(DepositWithdrawalCopySection printSection, List<IPegasStatement> result)
    {
        // Prints a journal range restricted to ReceiptType.DEPOSITE, bounded by the section's from
        // and to values.
        result.add(new PrintJournalStructD(ReceiptType.DEPOSITE, printSection.getFrom(), printSection.getTo()));
    }


    /**
     * Emits a full-width dashed rule, but only when the section has printed lines turned on.
     */
    private void printTableLine(final TablePrintSection printSection, List<IPegasStatement> result)
    {
        if (printSection.getPrintLines())
            result.add(getLineOfChars('-'));
    }

    /**
     * First fixes every column's width for each visual line, then prints the optional titles and
     * then each row, one announcement per visual line. A column's width is its relative width
     * times _charCount, divided by the total relative width of its line. The multiplication comes
     * first so integer division loses less. The leftover from flooring goes to the column at
     * ArrayUtils.maxPosition. Example: _charCount 32 with relative widths 2 and 1 gives 21 and 10,
     * which sum to 31, so the wider column gets 22.
     */
    private void printTableData(final TablePrintSection printSection, List<IPegasStatement> result)
    {
        char chCharacter = printSection.getEmptyChar();
        // lineCount is the number of visual lines each row is spread over, and each column's
        // getLine says which of those lines it belongs to.
        int columnCount = printSection.lineCount();
        List<Integer> totalRelativeWidth = printSection.totalRelativeWidth(0);

        List<List<Integer>> columnLengths = new ArrayList<>();

        for (int line = 0; line < columnCount; line++)
        {
            List<Integer> widthList = new ArrayList<>();

            // Widths are stored by a column's position among its line's columns. The printing
            // loops below count that position again over getColumns(), so getColumns(line) must
            // list the same columns in the same order.
            for (TablePrintSection.TableColumn column : printSection.getColumns(line))
                widthList.add((column.getRelativeWidth() * _charCount) / totalRelativeWidth.get(line));

            int currentWidth = ArrayUtils.sum(widthList);
            // Only a shortfall is corrected; when the sum already reaches _charCount nothing
            // changes, and a negative addedPos skips the adjustment.
            if (currentWidth < _charCount)
            {
                int addedPos = ArrayUtils.maxPosition(widthList);
                if (addedPos >= 0)
                    widthList.set(addedPos, widthList.get(addedPos) + (_charCount - currentWidth));
            }

            columnLengths.add(widthList);
        }

        // Titles are padded with spaces, whereas row cells use the section's empty character. A
        // rule follows the titles when lines are printed.
        if (printSection.getPrintTitles())
        {
            for (int line = 0; line < columnCount; line++)
            {
                StringBuilderEx dataLine = new StringBuilderEx();
                int index = 0;
                for (int col = 0; col < printSection.getColumns().size(); col++)
                {
                    if (printSection.getColumns().get(col).getLine() == line)
                    {
                        String valueStr = printSection.getColumns().get(col).getTitle().toString();
                        String patterns = "<bold>|</bold>|<size=[^>]+>|</size>";
                        valueStr = valueStr.replaceAll(patterns, "");

                        // Padding is the column width minus the text length after tag removal.
                        // Text longer than its column is not cut, so such a line can run past
                        // _charCount.
                        int addedChars = columnLengths.get(line).get(index) - valueStr.length();
                        switch (printSection.getColumns().get(col).getTextAlignment())
                        {
                            case LEFT:
                            {
                                dataLine.append(valueStr);
                                dataLine.append(TextUtils.repeat(' ', addedChars));
                            }
                            break;

                            case CENTER:
                            {
                                // Odd padding puts the extra character on the right: 5 spare
                                // characters give 2 before the text and 3 after it.
                                int halfSize = addedChars / 2;
                                dataLine.append(TextUtils.repeat(' ', halfSize));
                                dataLine.append(valueStr);
                                dataLine.append(TextUtils.repeat(' ', addedChars - halfSize));
                            }
                            break;

                            case RIGHT:
                            {
                                dataLine.append(TextUtils.repeat(' ', addedChars));
                                dataLine.append(valueStr);
                            }
                        }

                        index++;
                    }
                }

                result.add(new PrintAnnouncement(0, dataLine.toString()));
            }

            printTableLine(printSection, result);
        }

        // Each row is printed as columnCount announcements, one per visual line, with cells padded
        // by getEmptyChar.
        for (TablePrintSection.TableRow row : printSection.getRows())
        {
            for (int line = 0; line < columnCount; line++)
            {
                StringBuilderEx dataLine = new StringBuilderEx();
                int index = 0;
                for (int col = 0; col < printSection.getColumns().size(); col++)
                {
                    if (printSection.getColumns().get(col).getLine() == line)
                    {
                        // Row values are indexed by the column's overall position in getColumns(),
                        // not by its position within the line.
                        String valueStr = row.getValues()[col].toString();
                        String patterns = "<bold>|</bold>|<size=[^>]+>|</size>";
                        valueStr = valueStr.replaceAll(patterns, "");

                        int addedChars = columnLengths.get(line).get(index) - valueStr.length();
                        switch (printSection.getColumns().get(col).getTextAlignment())
                        {
                            case LEFT:
                            {
                                dataLine.append(valueStr);
                                dataLine.append(TextUtils.repeat(chCharacter, addedChars));
                            }
                            break;

                            case CENTER:
                            {
                                // Odd padding again puts the extra fill character on the right.
                                int halfSize = addedChars / 2;
                                dataLine.append(TextUtils.repeat(chCharacter, halfSize));
                                dataLine.append(valueStr);
                                dataLine.append(TextUtils.repeat(chCharacter, addedChars - halfSize));
                            }
                            break;

                            case RIGHT:
                            {
                                dataLine.append(TextUtils.repeat(chCharacter, addedChars));
                                dataLine.append(valueStr);
                            }
                        }

                        index++;
                    }
                }

                result.add(new PrintAnnouncement(0, dataLine.toString()));
            }
        }
    }

    /**
     * All three overloads end in the String form, which joins prefix and value with a colon; for
     * example, prefix "AB" and value 5 give "AB:5".
     */
    private IPegasStatement createFreeId(String prefix, UUID id)
    {
        return createFreeId(prefix, idToString(id));
    }

    private IPegasStatement createFreeId(String prefix, int id)
    {
        return createFreeId(prefix, String.valueOf(id));
    }

    private IPegasStatement createFreeId(String prefix, String id)
    {
        return new FreeId(FreeIdPrintType.SAVE_ONLY, prefix + ":" + id);
    }

    /**
     * A null UUID becomes an empty string, so its record is just the prefix and the colon.
     */
    private String idToString(UUID id)
    {
        if (id == null)
            return "";

        return id.toString();
    }

    public void generateSection(PrintIntervalFPDSection printSection, List<IPegasStatement> result)
    {
        // Passes the section's type and range straight through.
        result.add(new PrintIntervalFPD(printSection.getType(), printSection.getFrom(), printSection.getTo()));
    }

    /**
     * Images produce no statements on this printer.
     */
    public void generateSection(ImagePrintSection printSection, List<IPegasStatement> result)
    {}

    /**
     * Thin separators are full-width '-' lines, and thick ones below are full-width '=' lines.
     */
    public void generateThinSeparator(final SeparatorPrintSection printSection, List<IPegasStatement> result)
    {
        result.add(getLineOfChars('-'));
    }

    public void generateThickSeparator(final SeparatorPrintSection printSection, List<IPegasStatement> result)
    {
        result.add(getLineOfChars('='));
    }

    /**
     * Builds one announcement of exactly _charCount copies of the symbol; with _charCount 32 and
     * '=' it holds 32 '=' characters.
     */
    private PrintAnnouncement getLineOfChars(char symbol)
    {
        return new PrintAnnouncement(0, TextUtils.repeat(symbol, _charCount));
    }

    /**
     * Bar codes produce no statements on this printer.
     */
    public void generateSection(final BarCodePrintSection printSection, List<IPegasStatement> result) {}
}
