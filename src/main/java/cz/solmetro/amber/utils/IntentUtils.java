/*
 * Builds the view intent that passes a downloaded APK to the package installer.
 */
package cz.solmetro.amber.utils;

import android.app.Activity;
import android.content.Intent;

import cz.solmetro.amber.io.Article;

/**
 * Intents handed to other apps.
 */
public final class IntentUtils {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private IntentUtils() {
    }

    /**
     * Hands the downloaded package to the system installer and closes the activity, whose app is
     * about to be replaced. On failure the exception goes to the caller and the activity stays.
     */
    public static void startUpdate(Activity activity, Article apk) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk.uri(), APK_MIME_TYPE);
        // The read grant lets the installer open the Article's URI, and NEW_TASK starts the
        // installer in a task of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Reached only when startActivity returned normally.
        activity.finish();
    }
}
