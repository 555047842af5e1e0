/*
 * The startup screen starts loader 0, whose ApplicationInitialization returns a Result.
 * onLoadFinished hands the activity to that Result, which either opens the main screen or shows
 * the error. Two buttons open diagnostics or close the screen. Exceptions from these paths go to
 * onFailure, which shows them through Failure.
 */
package cz.solmetro.amber.entrance;

import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.IntentFactory;
import cz.solmetro.amber.R;
import cz.solmetro.amber.ui.base.FragmentActivityBase;

public class EntranceActivity
        extends FragmentActivityBase
        implements LoaderManager.LoaderCallbacks<Result> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window will not close the activity.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.entrance_activity);
        // initLoader reuses an existing loader with the same id, so initialization does not run
        // again after a configuration change.
        getSupportLoaderManager().initLoader(0, null, this);

        findViewById(R.id.show_diagnostics).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The application must be a Chest. Otherwise the cast throws, and the error is
                    // shown through onFailure.
                    Chest chest = Chest.class.cast(getApplication());
                    IntentFactory intentFactory = new Chest.Default(chest).take(IntentFactory.Source.class);
                    startActivity(intentFactory.diagnosticsIntent(EntranceActivity.this));
                    // The entrance screen is finished so that Back does not return to it from
                    // diagnostics.
                    finish();

                } catch (Exception ex) {
                    onFailure(ex);
                }
            }
        });

        findViewById(R.id.finish_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored because only one loader is started.
        return new ApplicationInitialization(EntranceActivity.this, (Chest) getApplication());
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, Result data) {
        try {
            data.doAction(EntranceActivity.this);
        } catch (Exception ex) {
            onFailure(ex);
        }
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }

    /**
     * If showing the failure throws, the original exception is rethrown wrapped in a
     * RuntimeException, and the inner exception is dropped.
     */
    private void onFailure(Exception ex) {
        try {
            new Failure(ex).doAction(EntranceActivity.this);
        } catch (Exception innerEx) {
            throw new RuntimeException(ex);
        }
    }
}
