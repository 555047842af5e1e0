/*
 * Wraps a Procedure so its execute never lets an Exception out: the failure is logged through
 * LogMessage, then a toast is shown in the context taken from the Value at failure time.
 */
package cz.solmetro.amber.ui;

import android.content.Context;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * Runs a procedure where no exception may escape (click handlers, callbacks): a failure is logged
 * and the user sees the "unknown error" toast, prefixed with the title when there is one.
 */
public final class DefaultCheckedProcedure<ARG> implements Procedure<ARG> {

    private final Procedure<ARG> origin;
    private final Value<? extends Context> context;
    private final Text title;

    public DefaultCheckedProcedure(Procedure<ARG> origin, Value<? extends Context> context) {
        this(origin, context, (Text) null);
    }

    public DefaultCheckedProcedure(Procedure<ARG> origin, Context context) {
        this(origin, () -> context, (Text) null);
    }

    public DefaultCheckedProcedure(Procedure<ARG> origin, Context context, String title) {
        // A null title becomes a null Text, so the toast shows the plain message.
        this(origin, () -> context, title == null ? null : () -> title);
    }

    /**
     * The title names the action in the error toast, e.g. "Scan: ...".
     */
    public DefaultCheckedProcedure(Procedure<ARG> origin, Value<? extends Context> context, Text title) {
        this.origin = origin;
        this.context = context;
        this.title = title;
    }

    @Override
    public void execute(ARG arg) {
        try {
            origin.execute(arg);
        } catch (Exception e) {
            LogMessage.logException(e);
            try {
                // The context is fetched only after a failure; a null context skips the toast.
                Context c = context.value();
                if (c != null) {
                    String message = c.getString(R.string.unknown_error);
                    // title.asString may throw; the surrounding catch covers that, as it does a
                    // failing getString or showToast.
                    ScreenUtils.showToast(c, title == null ? message : title.asString() + ": " + message);
                }
            } catch (Exception ignored) {
                // the failure is logged already; without a context there is nobody to tell
            }
        }
    }
}
