/*
 * Builds the main and diagnostics intents; Source lets a Chest supply the factory with no
 * parameter.
 */
package cz.solmetro.amber;

import android.content.Context;
import android.content.Intent;

public interface IntentFactory {

    public interface Source extends Chest.Source<IntentFactory, Void> {}

    public Intent mainIntent(final Context context);

    public Intent diagnosticsIntent(final Context context);
}
