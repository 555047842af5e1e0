/*
 * Picks the parser that decodes a journal record with a given numeric code. The constructor
 * registers one parser per supported code in a SparseArray. getByCode returns the matching
 * IStatementJournalParser, or null for a code with no entry, as SparseArray.get does for absent
 * keys.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import android.util.SparseArray;

public class JournalParserMap {

    private SparseArray<IStatementJournalParser> _parsers;


    public JournalParserMap() {
        fillMap();
    }

    public IStatementJournalParser getByCode(final int code) {
        return _parsers.get(code);
    }

    private void fillMap() {
        _parsers = new SparseArray<IStatementJournalParser>();
        _parsers.put(ParagonBegin.STATEMENT_CODE, new ParagonBegin.JournalParser());
        _parsers.put(ParagonEnd.STATEMENT_CODE, new ParagonEnd.JournalParser());
        // Some codes are registered as literals rather than through the class's STATEMENT_CODE
        // constant, so changing such a constant does not move its entry here.
        _parsers.put(56, new FreeId.JournalParser());
        _parsers.put(38, new ItemDiscount.JournalParser());
        _parsers.put(PrintAnnouncement.STATEMENT_CODE, new PrintAnnouncement.JournalParser());
        _parsers.put(PrintAnnouncementNF.STATEMENT_CODE, new PrintAnnouncementNF.JournalParser());
        _parsers.put(36, new ItemSale.JournalParser());
        _parsers.put(ItemVoid.STATEMENT_CODE, new ItemVoid.JournalParser());
        _parsers.put(40, new ItemReturn.JournalParser());
        _parsers.put(45, new ItemNegative.JournalParser());
        _parsers.put(46, new DepositeInDrawer.JournalParser());
        // Code 48 resolves to Payment2's parser; Payment shares that code but has no journal
        // parser.
        _parsers.put(Payment2.STATEMENT_CODE, new Payment2.JournalParser());
        _parsers.put(39, new SubTotal.JournalParser());
        _parsers.put(44, new SubTotalDiscount.JournalParser());
    }
}
