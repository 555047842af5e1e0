/*
 * Loader work for the entrance screen. For each tenant it runs a one-row query on tblSetting and
 * closes the cursor right away. If every tenant passes it returns Success carrying the Chest, and
 * otherwise Failure wrapping the first exception.
 */
package cz.solmetro.amber.entrance;

import android.content.Context;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Chest;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;

public class ApplicationInitialization
        extends AsyncTaskLoaderBase<cz.solmetro.amber.entrance.Result> {

    private final Chest chest;

    public ApplicationInitialization(Context context, Chest chest) {
        super(context);
        this.chest = chest;
    }

    @Override
    public cz.solmetro.amber.entrance.Result loadInBackground() {
        try {
            for (ITenant tenant : Application.getAllTenants()) {
                DbAdapter adapter = DbAdapter.getInstance();
                // Only whether the query runs matters, so the row is never read.
                adapter.getDb(tenant).getCursor("SELECT id FROM tblSetting LIMIT 1", StatementBuilder.StatementType.SELECT).close();
            }
            return new Success(chest);
        } catch (Exception ex) {
            return new Failure(ex);
        }
    }

}
