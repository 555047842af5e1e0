/*
 * Shows an information dialog with a title and message on the activity when processed.
 */
package cz.solmetro.sfa.ui.common;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

public final class ShowInfo implements ActivityApproach
{
    private final Text title;
    private final Text message;

    public ShowInfo(Context context, int title, int message)
    {
        // The resource ids are resolved here, at construction, unlike the lazy Text form in
        // ProgressBlockingUI.
        this(context.getString(title), context.getString(message));
    }

    public ShowInfo(String title, String message)
    {
        this(new TextOf(title), new TextOf(message));
    }

    public ShowInfo(Text title, Text message)
    {
        this.title = title;
        this.message = message;
    }

    @Override
    public void process(FragmentActivity activity) throws Exception
    {
        // Shown through the support fragment manager under the tag "info", with null as the third
        // argument.
        InformationDialog.newInstance(this.title.asString(), this.message.asString(), null)
                .show(activity.getSupportFragmentManager(), "info");
    }
}
