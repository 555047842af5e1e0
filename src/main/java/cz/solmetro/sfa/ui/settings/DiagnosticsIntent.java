/*
 * Holds a wrapped Intent and provides New, an Intent preset to launch DiagnosticsActivity from a
 * given context.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;
import android.content.Intent;

public class DiagnosticsIntent {
    private Intent origin;

    DiagnosticsIntent(Intent origin) {
        this.origin = origin;
    }

    public static class New extends Intent {
        public New(Context packageContext) {
            super(packageContext, DiagnosticsActivity.class);
        }
    }
}
