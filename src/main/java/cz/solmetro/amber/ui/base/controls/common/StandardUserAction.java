/*
 * Bundles a title, icon, three boolean flags and a procedure into a UserAction and hands them to
 * an Arrangement on request.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;

import java.util.Objects;

public class StandardUserAction implements UserAction {

    private final Text title;
    private final Value<Drawable> icon;
    private final Value<Boolean> visible;
    private final Value<Boolean> enabled;
    private final Value<Boolean> displayed;
    private final Procedure<Void> action;

    /**
     * The icon is resolved from the resource id on every call to icon.value().
     * Objects.requireNonNull turns a null result from ContextCompat.getDrawable into a
     * NullPointerException.
     */
    public StandardUserAction(Value<Context> context, int title, int icon, Value<Boolean> visible, Value<Boolean> enabled, Value<Boolean> displayed, Procedure<Void> action) {
        this(new ResourceText(context, title),
                () -> Objects.requireNonNull(ContextCompat.getDrawable(context.value(), icon)),
                visible, enabled, displayed, action);
    }

    public StandardUserAction(Text title, Value<Drawable> icon, Value<Boolean> visible, Value<Boolean> enabled, Value<Boolean> displayed, Procedure<Void> action) {
        this.title = title;
        this.icon = icon;
        this.visible = visible;
        this.enabled = enabled;
        this.displayed = displayed;
        this.action = action;
    }

    @Override
    public <T> Arrangement<T> arrange(Arrangement<T> arrangement) throws Exception {
        // Every Value is read at call time, so each arrange reflects the current flags. The order
        // is title, icon, visible, enabled, displayed and then action, and any read that throws
        // stops the chain before the remaining setters run.
        return arrangement.withTitle(title.asString()).withIcon(icon.value()).withVisible(visible.value()).withEnabled(enabled.value()).withDisplayed(displayed.value()).withAction(action);
    }
}
