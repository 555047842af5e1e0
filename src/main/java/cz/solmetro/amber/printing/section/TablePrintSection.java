/*
 * Models a table to print: columns with a relative width, an alignment and a line index, plus rows
 * of text with one value per column. The line index lets one logical row spread over several
 * printed lines. lineCount, getColumns(line), getRowValues and totalRelativeWidth split columns
 * and values by that index so the generator can lay out each line on its own. All columns must be
 * added before the first row.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.ToStringHelper;

import java.util.ArrayList;
import java.util.List;

public class TablePrintSection implements IPrintSection {

    private boolean _printTitles;
    private boolean _printLines;
    /**
     * Filler character handed to the generator; the shorter constructors set it to a space.
     */
    private char _emptyChar;
    private List<TableColumn> _columns;
    private List<TableRow> _rows;

    public TablePrintSection(boolean printTitles) {
        this(printTitles, true);
    }

    public TablePrintSection(boolean printTitles, boolean printLines) {
        this(printTitles, printLines, ' ');
    }

    public TablePrintSection(boolean printTitles, boolean printLines, char emptyChar) {
        _printTitles = printTitles;
        _printLines = printLines;
        _emptyChar = emptyChar;
        _columns = new ArrayList<>();
        _rows = new ArrayList<>();
    }

    public int lineCount() {
        int lineCount = 0;
        for (TableColumn column : getColumns()) {
            if (column.getLine() > lineCount) {
                lineCount = column.getLine();
            }
        }
        lineCount++;
        return lineCount;
    }

    /**
     * For each printed line, sums that line's relative widths. When minSpaceSize is positive, it
     * also adds gaps between columns: the gap is the sum divided by minSpaceSize, rounded, and at
     * least 1. Example: widths 10, 20 and 30 with minSpaceSize 20 give 60, a gap of 3, and 60 +
     * 3*2 = 66.
     */
    public List<Integer> totalRelativeWidth(int minSpaceSize) {
        List<Integer> widths = new ArrayList<>();
        for (int lineIndex = 0; lineIndex < lineCount(); lineIndex++) {
            List<TableColumn> columns = getColumns(lineIndex);
            int totalRelativeWidth = 0;
            for (TableColumn column : columns) {
                totalRelativeWidth += column.getRelativeWidth();
            }
            if (minSpaceSize > 0) {
                int spaceSize = Math.round(((float) totalRelativeWidth) / minSpaceSize);
                if (spaceSize == 0) {
                    // v hodne specifickem pripade muze vyjit delka mezery 0, ale
                    // musiime tam zanechat aspon nejakou
                    spaceSize = 1;
                }
                totalRelativeWidth += spaceSize * (columns.size() - 1);
            }
            widths.add(totalRelativeWidth);
        }
        return widths;
    }

    public List<TableColumn> getColumns() {
        return _columns;
    }

    /**
     * Returns a new list of the columns on the given line, in the order they were added.
     */
    public List<TableColumn> getColumns(int line) {
        List<TableColumn> columns = new ArrayList<>();
        for (TableColumn column : getColumns()) {
            if (column.getLine() == line)
                columns.add(column);
        }
        return columns;
    }

    public List<TableRow> getRows() {
        return _rows;
    }

    public List<CharSequence> getRowValues(CharSequence[] rowValues, int line) {
        List<CharSequence> values = new ArrayList<>();
        for (int colIndex = 0; colIndex < getColumns().size(); colIndex++) {
            if (getColumns().get(colIndex).getLine() == line) {
                values.add(rowValues[colIndex]);
            }
        }
        return values;
    }

    public boolean getPrintTitles() {
        return _printTitles;
    }

    public boolean getPrintLines() {
        return _printLines;
    }

    public char getEmptyChar() {
        return _emptyChar;
    }

    /**
     * Refused once any row exists, because every stored row was checked against the column count
     * at the time it was added.
     */
    public void addColumn(TableColumn column) {
        if (_rows.size() > 0) {
            throw new RuntimeException("Cannot add column because rows are defined");
        }

        _columns.add(column);
    }

    /**
     * Keeps each row's length equal to the column count, so the index lookup in getRowValues stays
     * in range.
     */
    public void addRow(TableRow row) {
        if (row.getValues().length != _columns.size()) {
            throw new RuntimeException("Number of values in the row must be same as the number of columns");
        }

        _rows.add(row);
    }

    public void addRow(CharSequence... values) {
        addRow(new TableRow(values));
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> printGenerator, PARAM param) {
        printGenerator.generateSection(this, param);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
            .add("Columns", _columns.size())
            .add("Rows", _rows.size())
            .add("PrintTitles", _printTitles)
            .toString();
    }


    /**
     * Immutable column definition; the shorter constructors default alignment to LEFT and line to
     * 0.
     */
    public static class TableColumn {
        private final static TextAlignment DEFAULT_TEXT_ALIGNMENT = TextAlignment.LEFT;

        private final CharSequence _title;
        private final int _relativeWidth;
        private final TextAlignment _textAlignment;
        private final int _line;

        public TableColumn(CharSequence title, int relativeWidth) {
            this(title, relativeWidth, DEFAULT_TEXT_ALIGNMENT);
        }

        public TableColumn(CharSequence title, int relativeWidth, TextAlignment textAlignment) {
            this(title, relativeWidth, textAlignment, 0);
        }

        public TableColumn(CharSequence title, int relativeWidth, int line) {
            this(title, relativeWidth, DEFAULT_TEXT_ALIGNMENT, line);
        }

        public TableColumn(CharSequence title, int relativeWidth, TextAlignment textAlignment, int line) {
            _title = title;
            _relativeWidth = relativeWidth;
            _textAlignment = textAlignment;
            _line = line;
        }

        public CharSequence getTitle() {
            return _title;
        }

        public int getRelativeWidth() {
            return _relativeWidth;
        }

        public TextAlignment getTextAlignment() {
            return _textAlignment;
        }

        public int getLine() {
            return _line;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                .add("Title", _title)
                .add("RelativeWidth", _relativeWidth)
                .add("Line", _line)
                .toString();
        }
    }

    /**
     * One value per column, in column order; the length check happens in addRow, not here.
     */
    public static class TableRow {
        private CharSequence[] _values;

        public TableRow(CharSequence... values) {
            _values = values;
        }

        public CharSequence[] getValues() {
            return _values;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                .add("Values", _values)
                .toString();
        }
    }
}
