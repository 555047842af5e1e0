/*
 * Wraps another DialogEx so that building its dialog never fails outward. Any exception from the
 * wrapped asDialog is logged and replaced by a plain alert with the configured title, a generic
 * unknown-error message and an OK button. The title Text is read only on that failure path.
 */
package cz.solmetro.amber.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.StringRes;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.DialogEx;
import cz.solmetro.amber.common.Text;
import cz.solmetro.amber.common.text.ResourceText;
import cz.solmetro.amber.entities.LogMessage;

import java.io.IOException;

public final class TryCatchDialog implements DialogEx {

    private final Context context;
    private final DialogEx origin;
    private final Text title;

    public TryCatchDialog(Context context, DialogEx origin, @StringRes int title) {
        // Wraps the string resource in ResourceText, so the lookup happens only when a fallback
        // dialog is built.
        this(context, origin, new ResourceText(context, title));
    }

    public TryCatchDialog(Context context, DialogEx origin, Text title) {
        this.context = context;
        this.origin = origin;
        this.title = title;
    }

    @Override
    public Dialog asDialog() {
        try {
            return origin.asDialog();
        } catch (Exception e) {
            LogMessage.logException(e);
            String titleText;
            try {
                titleText = title.asString();
            } catch (IOException e1) {
                LogMessage.logException(e1);
                // A title that cannot be read still yields a dialog, only with an empty title.
                titleText = "";
            }
            return new AlertDialog.Builder(context)
                    .setTitle(titleText)
                    .setMessage(R.string.unknown_error)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }
}
