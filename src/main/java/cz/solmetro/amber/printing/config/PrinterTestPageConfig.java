/*
 * Settings row that, when selected, starts the printing activity with a test-page job.
 */
package cz.solmetro.amber.printing.config;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.ui.PrintingActivity;

public final class PrinterTestPageConfig implements PrinterConfig {

    @Override
    public void updateListItem(View view) {
        ((TextView)view.findViewById(R.id.label)).setText(R.string.printer_test_page);
        ((TextView)view.findViewById(R.id.description)).setText("");
    }

    @Override
    public void onSelect(Fragment fragment) {

        // A new job is created on each selection, so no result carries over from an earlier test.
        Intent intent = new PrintingActivity.IntentBuilder()
                .setContext(fragment.getContext())
                .setPrintingJob(new PrintTestReportPrintingJob())
                .build();

        fragment.getContext().startActivity(intent);
    }

}
