/*
 * ORMLite entity for tblFiscalJournal. getJsonData returns its Json subclass, which only hands the
 * entity to the base Json constructor.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.FiscalJournalBase;

@DatabaseTable(tableName = "tblFiscalJournal")
public class FiscalJournal extends FiscalJournalBase {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getJsonData() {
        return new FiscalJournal.Json(this);
    }

    public static class Json extends FiscalJournalBase.Json {
        public Json(FiscalJournal source) { super(source); }
    }
}
