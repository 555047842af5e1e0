/*
 * Maps the shared factory's main-screen and diagnostics requests to this app's concrete intents,
 * each built from the given context.
 */
package cz.solmetro.sfa;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.IntentFactory;
import cz.solmetro.sfa.ui.MainIntent;
import cz.solmetro.sfa.ui.settings.DiagnosticsIntent;

public class SfaIntentFactory implements IntentFactory {
    @Override
    public Intent mainIntent(Context context) {
        return new MainIntent.New(context);
    }

    @Override
    public Intent diagnosticsIntent(Context context) {
        return new DiagnosticsIntent.New(context);
    }
}
