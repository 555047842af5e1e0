/*
 * Renders a print template into a single-page PdfDocument by visiting each print section twice
 * through the `generateSection` overloads. In the first pass `canvas` is null, so the visitors
 * only advance `position` to measure the content height. In the second pass the page is created
 * with that height, `position` is reset and the same visitors draw onto the page canvas. All
 * drawing state lives in the shared fields `position`, `canvas` and `paint`. Inline `<bold>` and
 * `<size=...>` tags are interpreted by `drawTextLine`, `drawText` and `measureText` through
 * `splitByTags`.
 */
package cz.solmetro.amber.printing.generator.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.util.Pair;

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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfGenerator implements IPrintGenerator<PdfDocument> {

    /**
     * Vertical advance for an empty text line, used in place of the medium font size so blank
     * lines take less room.
     */
    private static final float EMPTY_LINE_SIZE = 5;
    private static final float LARGE_FONT_SIZE = 11;
    private static final float MEDIUM_FONT_SIZE = 9;
    private static final float SMALL_FONT_SIZE = 8;
    private static final float EXTRA_LARGE_FONT_SIZE = 13;
    private static final float LINE_SPACE = 3;
    /**
     * Text-wrap limit in `drawTextLine` and the width of the created page; table, separator and
     * char-line widths instead come from the canvas width minus the margins.
     */
    private static final int PAGE_WIDTH = 272;
    /**
     * Added to a cell's x-position multiplied by the alignment's correction index, so each
     * alignment can be shifted away from the cell edge by this many units.
     */
    private static final int TABLE_CELL_MARGIN = 2; // Left & right

    /**
     * Matches the four inline formatting tags; a size tag accepts any characters up to the next
     * '>'.
     */
    private final Pattern tagsPattern;

    private final Context context;
    /**
     * Horizontal offset added to every drawn x-position and subtracted from the right edge for
     * separators, char lines and table widths.
     */
    private final int margin;

    /**
     * Current vertical cursor in page units; text is drawn with this value as its baseline, and
     * each visitor advances it by the space its content takes.
     */
    private float position;

    /**
     * Null during the measuring pass and set to the page canvas during the drawing pass; every
     * drawing step checks it so the measuring pass only moves `position`.
     */
    private Canvas canvas;
    /**
     * Shared paint whose typeface and size are changed by tags in `drawText` and `measureText`;
     * those changes persist on it until a closing tag or another size tag resets them.
     */
    private Paint paint;

    /**
     * Creates a new document generator.
     */
    public PdfGenerator(Context context) {
        // Delegates with a margin of 0, so text starts at the left page edge.
        this(context, 0);
    }

    /**
     * Creates a new document generator.
     *
     * @param context printer context
     * @param margin  printed document margin
     */
    public PdfGenerator(Context context, int margin) {
        this.context = context;
        this.margin = margin;

        tagsPattern = Pattern.compile("<bold>|</bold>|<size=[^>]+>|</size>");
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public PdfDocument generate(IPrintTemplate template) {
        return generateInternal(template);
    }

    private PdfDocument generateInternal(IPrintTemplate template) {
        // The Calibri asset is loaded on every call, and the paint is rebuilt from it, so each
        // generation starts with regular medium text.
        final Typeface typefaceRegular = Typeface.createFromAsset(getContext().getAssets(), "calibri.ttf");

        final PdfDocument document = new PdfDocument();

        // Reset state so a previous generation's cursor, canvas or tag-modified paint cannot leak
        // into this one.
        position = 0;
        canvas = null;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(MEDIUM_FONT_SIZE);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(typefaceRegular, Typeface.NORMAL));

        // Read sections and generate printable items
        final List<IPrintSection> sections = template.getPrintSections(getContext());
        // Measuring pass: `canvas` is null, so each section only accumulates its height into
        // `position`.
        for (IPrintSection section : sections) {
            section.receive(this, document);
        }

        // Create page
        final PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, (int) Math.floor(position), 1).create();
        final PdfDocument.Page page = document.startPage(pageInfo);

        // Generate page content
        position = 0;
        canvas = page.getCanvas();

        // Drawing pass: the same sections are visited again, now with a canvas, so the same code
        // paths actually paint.
        for (IPrintSection section : sections) {
            section.receive(this, document);
        }

        document.finishPage(page);

        return document;
    }

    @Override
    public void generateSection(CharsPrintSection section, PdfDocument http) {
        // Plain or tagged text goes through the wrapping logic of `drawTextLine`.
        String line = section.getText(getContext()).toString();
        drawTextLine(line);
    }

    @Override
    public void generateSection(CharLinePrintSection section, PdfDocument http) {
        // The line's baseline is one medium font height below the previous content; this advance
        // happens in both passes so the page height stays consistent.
        position += MEDIUM_FONT_SIZE;

        if (canvas != null) {
            final String charsInLine = String.valueOf(section.getSymbol());
            final StringBuilder line = new StringBuilder(charsInLine);

            // Repeats the symbol while one more copy would still fit inside canvas width minus
            // margin. For example, a symbol 5 units wide on a 272-wide canvas with margin 0 grows
            // to 54 copies (270 units), because a 55th would reach 275.
            while (paint.measureText(line.toString() + charsInLine) < (canvas.getWidth() - margin)) {
                line.append(charsInLine);
            }

            canvas.drawText(line.toString(), margin, position, paint);
        }

        position += LINE_SPACE;
    }

    @Override
    public void generateSection(SeparatorPrintSection section, PdfDocument http) {
        // The separator type decides which callback to use, and it calls back into
        // `generateThinSeparator` or `generateThickSeparator` on this generator.
        section.getType().generateSeparator(this, section, http);
    }

    @Override
    public void generateSection(TablePrintSection section, PdfDocument http) {
        // Optional frame lines above and below the table, each 1 unit thick.
        if (section.getPrintLines()) {
            drawSeparator(1);
        }

        printTableData(section);

        if (section.getPrintLines()) {
            drawSeparator(1);
        }
    }

    @Override
    public void generateSection(ReceiptCopySection section, PdfDocument http) {
        // The copy label is printed above and below the wrapped template only when the section
        // asks for it.
        if (section.isTextCopyPrinted()) {
            drawCopyText();
        }

        // The inner template's sections are dispatched to this same generator, so they share
        // `position` and both passes.
        section.getCustomFiscalTemplate().receive(this, http);

        if (section.isTextCopyPrinted()) {
            drawCopyText();
        }
    }

    @Override
    public void generateSection(ReportCopySection section, PdfDocument http) {
        // Unlike receipt copies, report copies always carry the copy label above and below.
        drawCopyText();

        section.getCustomFiscalTemplate().receive(this, http);

        drawCopyText();
    }

    /**
     * This handler and the following ones draw nothing and do not move `position`, so these
     * sections take no space on the page.
     */
    @Override
    public void generateSection(GetVariableSection section, PdfDocument http) {

    }

    @Override
    public void generateSection(SetDateTimeSection section, PdfDocument http) {

    }

    @Override
    public void generateSection(ReceiptSection section, PdfDocument http) {

    }

    @Override
    public void generateSection(ReportSection reportSection, PdfDocument http) {

    }

    @Override
    public void generateSection(DayBeginSection dayBeginSection, PdfDocument http) {

    }

    @Override
    public void generateSection(PrintIntervalFPDSection printIntervalFPDSection, PdfDocument http) {

    }

    @Override
    public void generateSection(StateRestorationPrintSection stateRestorationPrintSection, PdfDocument http) {

    }

    @Override
    public void generateSection(DepositWithdrawalSection section, PdfDocument http) {

    }

    @Override
    public void generateSection(DepositWithdrawalCopySection section, PdfDocument http) {

    }

    /**
     * Images, bar codes and journal downloads are not rendered and take no height.
     */
    @Override
    public void generateSection(ImagePrintSection section, PdfDocument http) {
        // SKIP
    }

    @Override
    public void generateSection(BarCodePrintSection section, PdfDocument http) {
        // SKIP
    }

    @Override
    public void generateSection(JournalDownloadSection section, PdfDocument http) {
        // SKIP
    }

    @Override
    public void generateThinSeparator(SeparatorPrintSection section, PdfDocument http) {
        // Thin separators are 1 unit thick and thick separators are 2, which is also how far each
        // moves `position`.
        drawSeparator(1);
    }

    @Override
    public void generateThickSeparator(SeparatorPrintSection section, PdfDocument http) {
        drawSeparator(2);
    }

    /**
     * Prints table content.
     *
     * @param section print section with table data
     */
    private void printTableData(TablePrintSection section) {
        // Number of sub-lines each table row is split into; every column belongs to one of them
        // through its line index.
        final int linesPerRow = section.lineCount();

        // Holds one relative-width total per sub-line, indexed by the sub-line number below.
        final List<Integer> totalRelativeWidth = section.totalRelativeWidth(0);
        final List<List<Integer>> cellWidths = new ArrayList<>();

        // Calculate widths
        if (canvas != null) {
            // Cell widths are only needed for drawing, so they are computed only in the drawing
            // pass; in the measuring pass only the position arithmetic runs.
            for (int l = 0; l < linesPerRow; l++) {
                final List<Integer> columnWidths = new ArrayList<>();
                final List<TablePrintSection.TableColumn> columns = section.getColumns(l);
                for (TablePrintSection.TableColumn column : columns) {
                    // Integer division splits the usable width in proportion to the relative
                    // widths. For example, widths 1, 2 and 1 (total 4) on a 272 canvas with margin
                    // 10 give 252 usable units, which become 63, 126 and 63.
                    columnWidths.add((column.getRelativeWidth() * (canvas.getWidth() - (2 * margin))) / totalRelativeWidth.get(l));
                }
                cellWidths.add(columnWidths);
            }
        }

        // Print table caption line
        if (section.getPrintTitles()) {
            // One caption line per sub-line, using only the columns assigned to that sub-line.
            for (int line = 0; line < linesPerRow; line++) {

                if (canvas != null) {
                    List<Pair<String, Integer>> captionLineColumnValues = new ArrayList<>();

                    // `index` counts columns within the current sub-line to pick their width,
                    // while `c` indexes the full column list.
                    int index = 0;
                    int captionX = 0;
                    for (int c = 0; c < section.getColumns().size(); c++) {
                        if (section.getColumns().get(c).getLine() == line) {

                            String text = section.getColumns().get(c).getTitle().toString();

                            final TextAlignment alignment = section.getColumns().get(c).getTextAlignment();
                            int textX = captionX;
                            // Left-aligned text starts at the cell's left edge; right-aligned text
                            // ends at the cell's right edge; centred text splits the leftover
                            // space evenly. For example, a 30-wide title in a 126-wide cell at x
                            // 63 starts at 159 for right alignment and 111 for centre.
                            if (alignment != TextAlignment.LEFT) {
                                // `measureText` applies any tags in the title to the shared paint
                                // while measuring.
                                final float width = measureText(text);

                                if (alignment == TextAlignment.RIGHT) {
                                    textX = (int) (captionX + (cellWidths.get(line).get(index) - width));
                                } else if (alignment == TextAlignment.CENTER) {
                                    textX = (int) (captionX + (cellWidths.get(line).get(index) - width) / 2);
                                }
                            }

                            textX += (TABLE_CELL_MARGIN * alignment.getCorrectionIndex());
                            captionLineColumnValues.add(new Pair<>(text, textX));

                            // Advance to the next cell's left edge by the full cell width,
                            // whatever the text width.
                            captionX += cellWidths.get(line).get(index);

                            index++;
                        }
                    }

                    // Print column caption values
                    for (Pair<String, Integer> value : captionLineColumnValues) {
                        // Baseline is one medium font height below the current position.
                        drawText(value.first, value.second, position + MEDIUM_FONT_SIZE);
                    }
                }

                // Move print position
                position += MEDIUM_FONT_SIZE + LINE_SPACE;
            }

            // Print line after caption
            drawSeparator(1);
        }

        // Print table content
        for (TablePrintSection.TableRow row : section.getRows()) {
            // Each row is drawn as several sub-lines, placing its values in the same cells as the
            // captions.
            for (int l = 0; l < linesPerRow; l++) {

                if (canvas != null) {
                    List<Pair<String, Integer>> rowLineColumnValues = new ArrayList<>();

                    int index = 0;
                    int columnX = 0;
                    for (int c = 0; c < section.getColumns().size(); c++) {
                        if (section.getColumns().get(c).getLine() == l) {
                            // A row's values are indexed by the overall column position `c`, not
                            // by the position within the sub-line.
                            String text = row.getValues()[c].toString();

                            final TextAlignment alignment = section.getColumns().get(c).getTextAlignment();
                            int textX = columnX;
                            if (alignment != TextAlignment.LEFT) {
                                final float width = measureText(text);

                                if (alignment == TextAlignment.RIGHT) {
                                    textX = (int) (columnX + (cellWidths.get(l).get(index) - width));
                                } else if (alignment == TextAlignment.CENTER) {
                                    textX = (int) (columnX + (cellWidths.get(l).get(index) - width) / 2);
                                }
                            }

                            textX += (TABLE_CELL_MARGIN * alignment.getCorrectionIndex());
                            rowLineColumnValues.add(new Pair<>(text, textX));

                            // Advances to the next cell's left edge on this sub-line.
                            columnX += cellWidths.get(l).get(index);

                            index++;
                        }
                    }

                    // Print column values
                    for (Pair<String, Integer> value : rowLineColumnValues) {
                        // All values of a sub-line share one baseline.
                        drawText(value.first, value.second, position + MEDIUM_FONT_SIZE);
                    }
                }

                // Move print position
                position += MEDIUM_FONT_SIZE + LINE_SPACE;
            }
        }
    }

    /**
     * Draws separator line.
     *
     * @param thickness line thickness
     */
    private void drawSeparator(float thickness) {
        // The cursor moves by the thickness before drawing, so the rule sits below the previous
        // content and the separator's height is counted in both passes.
        position += thickness;

        if (canvas != null) {
            paint.setStrokeWidth(thickness);
            // The rule spans from the left margin to the canvas width minus the margin.
            canvas.drawLine(margin, position, canvas.getWidth() - margin, position, paint);
        }
    }

    private void drawCopyText() {
        // Label text comes from a string resource, so it follows the device locale.
        final String copyText = getContext().getString(R.string.print_copy);
        drawTextLine(copyText);
    }

    /**
     * Draws line of text on defined position.
     *
     * @param line text line
     */
    private void drawTextLine(String line) {
        // Advance to this line's baseline: 5 for an empty string, otherwise 9. An empty line also
        // yields no segments, so only those 5 units are used.
        position += line.equals("") ? EMPTY_LINE_SIZE : MEDIUM_FONT_SIZE;

        // A copy is used for measuring, so tags seen while wrapping do not change the shared
        // paint; `drawText` applies them to the shared paint when the text is drawn.
        final Paint newPaint = new Paint(paint);

        // Text with tags to draw and plain text used for measuring
        final StringBuilder inputLine = new StringBuilder();
        // `inputLine` keeps the tags so `drawText` can restyle while drawing, and `renderedLine`
        // holds only visible text so its width can be measured.
        final StringBuilder renderedLine = new StringBuilder();

        // Split input into formatting tags and text
        final List<String> splitInputLine = splitByTags(line);

        // Tag segments only change the measuring paint and are carried into `inputLine`. Text
        // segments are split into words and wrapped.
        for (String inputSegment : splitInputLine) {
            if (inputSegment.equals("<bold>")) {
                // Set bold
                newPaint.setTypeface(Typeface.create(newPaint.getTypeface(), Typeface.BOLD));
                inputLine.append(inputSegment);

            } else if (inputSegment.equals("</bold>")) {
                // Reset bold
                newPaint.setTypeface(Typeface.create(newPaint.getTypeface(), Typeface.NORMAL));
                inputLine.append(inputSegment);

            } else if (inputSegment.startsWith("<size=") && inputSegment.endsWith(">")) {
                // Change text size
                final String sizeString = inputSegment.substring("<size=".length(), inputSegment.length() - 1);
                // Unknown size names match no case and leave the current size unchanged.
                switch (sizeString.toLowerCase()) {
                    case "large":
                        newPaint.setTextSize(LARGE_FONT_SIZE);
                        break;
                    case "medium":
                        newPaint.setTextSize(MEDIUM_FONT_SIZE);
                        break;
                    case "small":
                        newPaint.setTextSize(SMALL_FONT_SIZE);
                        break;
                    case "extralarge":
                        newPaint.setTextSize(EXTRA_LARGE_FONT_SIZE);
                        break;
                }
                inputLine.append(inputSegment);

            } else if (inputSegment.equals("</size>")) {
                // Reset text size
                newPaint.setTextSize(MEDIUM_FONT_SIZE);
                inputLine.append(inputSegment);

            } else {
                // Draw text content
                final List<String> words = new ArrayList<>();
                // Each word after the first keeps its leading space. For example, "ab cd ef"
                // becomes "ab", " cd" and " ef", so joining them rebuilds the original spacing.
                int currentIndex = 0;
                int index = inputSegment.indexOf(' ', currentIndex);

                // Add words from input segment
                while (index > -1) {
                    words.add(inputSegment.substring(currentIndex, index));
                    currentIndex = index;
                    // Searching from one past the space found last keeps the loop from finding the
                    // same space again.
                    index = inputSegment.indexOf(' ', currentIndex + 1);
                }

                // The rest after the last space, or the whole segment when it has no spaces, is
                // always added, even if empty.
                words.add(inputSegment.substring(currentIndex)); // Add last word

                for (String word : words) {
                    // Measure rendered line with the word appended
                    final float renderedLineWidth = newPaint.measureText(renderedLine.toString() + word);

                    // The test uses the page width, not the margin-reduced canvas width, and the
                    // size and boldness set by the tags seen so far.
                    if (renderedLineWidth > PAGE_WIDTH) {
                        // Start new line
                        if (inputLine.length() > 0) {
                            // The buffered line is flushed at x 0 (`drawText` adds the margin),
                            // and the cursor moves a full line down. If the buffer is empty, no
                            // line is drawn and the word is kept on the current line.
                            drawText(inputLine.toString(), 0, position);
                            position += MEDIUM_FONT_SIZE + LINE_SPACE;
                        }
                        // Both buffers are cleared together so the measured text and the drawn
                        // text keep describing the same line.
                        inputLine.setLength(0);
                        renderedLine.setLength(0);
                    }

                    // First word after restart may start with a space -> remove it!
                    final String addWord = renderedLine.length() == 0 && word.length() > 0 && word.startsWith(" ") ?
                            word.substring(1) : word;

                    inputLine.append(addWord);

                    // First word after restart may start with a space -> remove it!
                    final String addWordRendered = renderedLine.length() == 0 && word.length() > 0 && word.startsWith(" ") ?
                            word.substring(1) : word;

                    renderedLine.append(addWordRendered);
                }
            }
        }

        // Draw last line
        if (inputLine.length() > 0) {
            drawText(inputLine.toString(), 0, position);
            position += LINE_SPACE;
        }
    }

    /**
     * Draws text on defined position.
     *
     * @param text  text to render
     * @param x     x-position
     * @param y     y-position
     */
    private void drawText(String text, float x, float y) {
        // Without a canvas this does nothing, so the measuring pass neither draws nor changes the
        // paint's tag state.
        if (canvas != null) {
            final List<String> splitInputLine = splitByTags(text);

            // Segments are drawn left to right. Each tag changes the shared paint for the rest of
            // this call and for later calls until it is reset.
            for (String inputSegment : splitInputLine) {
                if (inputSegment.equals("<bold>")) {
                    // Set bold
                    paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));

                } else if (inputSegment.equals("</bold>")) {
                    // Reset bold
                    paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));

                } else if (inputSegment.startsWith("<size=") && inputSegment.endsWith(">")) {
                    // Change text size
                    final String sizeString = inputSegment.substring("<size=".length(), inputSegment.length() - 1);
                    switch (sizeString.toLowerCase()) {
                        case "large":
                            paint.setTextSize(LARGE_FONT_SIZE);
                            break;
                        case "medium":
                            paint.setTextSize(MEDIUM_FONT_SIZE);
                            break;
                        case "small":
                            paint.setTextSize(SMALL_FONT_SIZE);
                            break;
                        case "extralarge":
                            paint.setTextSize(EXTRA_LARGE_FONT_SIZE);
                            break;
                    }

                } else if (inputSegment.equals("</size>")) {
                    // Reset text size
                    paint.setTextSize(MEDIUM_FONT_SIZE);

                } else {
                    // Draw text content
                    canvas.drawText(inputSegment, x + margin, y, paint);

                    // Move x-position
                    x += paint.measureText(inputSegment);
                }
            }
        }
    }

    /**
     * Measures text rendering size.
     *
     * @param text text to measure
     * @return text width in pixels
     */
    private float measureText(String text) {
        // Sums the widths of the text segments only; tags contribute no width but change the style
        // used for the segments after them.
        float width = 0;

        final List<String> splitInputLine = splitByTags(text);

        for (String inputSegment : splitInputLine) {
            // Unlike `drawText`, this also runs in the measuring pass and changes the shared
            // paint's style there.
            if (inputSegment.equals("<bold>")) {
                // Set bold
                paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));

            } else if (inputSegment.equals("</bold>")) {
                // Reset bold
                paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));

            } else if (inputSegment.startsWith("<size=") && inputSegment.endsWith(">")) {
                // Change text size
                final String sizeString = inputSegment.substring("<size=".length(), inputSegment.length() - 1);
                switch (sizeString.toLowerCase()) {
                    case "large":
                        paint.setTextSize(LARGE_FONT_SIZE);
                        break;
                    case "medium":
                        paint.setTextSize(MEDIUM_FONT_SIZE);
                        break;
                    case "small":
                        paint.setTextSize(SMALL_FONT_SIZE);
                        break;
                    case "extralarge":
                        paint.setTextSize(EXTRA_LARGE_FONT_SIZE);
                        break;
                }

            } else if (inputSegment.equals("</size>")) {
                // Reset text size
                paint.setTextSize(MEDIUM_FONT_SIZE);

            } else {
                width += paint.measureText(inputSegment);
            }
        }

        return width;
    }

    /**
     * Splits given line by formatting tags.
     *
     * @param line line to split
     * @return list of split text segments
     */
    private List<String> splitByTags(String line) {
        // Splits text into alternating plain segments and tags. For example, "a<bold>b</bold>"
        // gives "a", "<bold>", "b" and "</bold>".
        final Matcher matcher = tagsPattern.matcher(line);
        final List<String> words = new ArrayList<>();

        int index = 0;

        while (matcher.find()) {
            String word = line.substring(index, matcher.start());
            // Empty text between adjacent tags, or before a leading tag, is not added, so callers
            // only see real text or tags.
            if (word.length() > 0) {
                words.add(word);
            }

            final String tag = matcher.group();
            words.add(tag);

            index = matcher.end();
        }

        // Text after the last tag, or the whole line if it has no tags, is added when not empty;
        // an empty line gives an empty list.
        if (index < line.length()) {
            words.add(line.substring(index, line.length()));
        }

        return words;
    }
}
