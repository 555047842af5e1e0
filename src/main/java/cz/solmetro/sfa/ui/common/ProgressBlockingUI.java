/*
 * Shows and hides a progress dialog with a given title and message. Calling show creates the
 * dialog and stores it in a field, and hide later dismisses it.
 */
package cz.solmetro.sfa.ui.common;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.sfa.R;

public final class ProgressBlockingUI implements ActivityElement
{
    private final Text title;
    private final Text message;
    /**
     * Null until show is first called; set by show and read by hide.
     */
    private ProgressDialog dialog;

    public ProgressBlockingUI(Context context, int title)
    {
        // Both strings are resolved lazily, when show calls asString, not at construction.
        this(
                () -> context.getString(title),
                () -> context.getString(R.string.please_wait));
    }

    public ProgressBlockingUI(String title, String message)
    {
        this(new TextOf(title), new TextOf(message));
    }

    public ProgressBlockingUI(Text title, Text message)
    {
        this.title = title;
        this.message = message;
    }

    @Override
    public void show(FragmentActivity activity) throws Exception
    {
        this.dialog = new ProgressDialog(activity);
        this.dialog.setTitle(this.title.asString());
        this.dialog.setMessage(this.message.asString());
        // This only stops touches outside from dismissing the dialog; setCancelable is left at its
        // default.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    @Override
    public void hide(FragmentActivity activity) throws Exception
    {
        // This guard makes hide do nothing before show or after the dialog has already been
        // dismissed.
        if (this.dialog != null
                && this.dialog.isShowing())
        {
            this.dialog.dismiss();
        }
    }
}
