/*
 * ORMLite entity for tblFinancialStatement that saves itself. The creating constructor saves right
 * after the base builds it, and finishPrint saves after the base applies the print result.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.FinancialStatementBase;

@DatabaseTable(tableName = "tblFinancialStatement")
public class FinancialStatement extends FinancialStatementBase {
    private static final long serialVersionUID = 1L;

    protected FinancialStatement() { }

    public FinancialStatement(CashRegister cr, UserDayInfo userDayInfo, Integer lastDayNumber) throws Exception {
        super(cr, userDayInfo, lastDayNumber);
        // Saving here means this constructor writes a row as part of construction.
        this.save();
    }

    @Override
    public Object getJsonData() {
        return new FinancialStatement.Json(this);
    }


    @Override
    public void finishPrint(Context context, FiscalMemorySkReceiptCode receiptCode, FinancialStatementPrices financialStatementPrices) {
        super.finishPrint(context, receiptCode, financialStatementPrices);
        // Saving follows the base call so that the fields it sets are stored.
        this.save();
    }

    public static class Json extends FinancialStatementBase.Json {
        public Json(FinancialStatement source) { super(source); }
    }
}
