/*
 * Turns a color text into an Android color int. Empty text and any text that parseColor rejects
 * both give gray, and rejections are logged with their exception.
 */
package cz.solmetro.sfa.entities;

import android.graphics.Color;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.text.TextOf;

public final class EntityColor implements Value<Integer> {

    private final Text color;

    public EntityColor(String color) {
        this(new TextOf(color));
    }

    public EntityColor(Text color) {
        this.color = color;
    }

    @Override
    public Integer value() throws Exception {
        // Exceptions from asString itself are not caught here and propagate to the caller.
        final String str = color.asString();
        if (str.isEmpty()) return Color.GRAY;
        try {
            return Color.parseColor(str);
        } catch (Exception ex) {
            LogMessage.logException(String.format("Cannot parse color %s", str), ex);
            return Color.GRAY;
        }
    }
}
