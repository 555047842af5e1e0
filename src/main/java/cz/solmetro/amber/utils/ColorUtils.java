/*
 * Converts colour text into an int or a ColorStateList through parseColorInt, which normalises the
 * text before Color.parseColor. It also shifts a colour's HSL lightness to make lighter or darker
 * variants.
 */
package cz.solmetro.amber.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * Colours given as text and lighter or darker variants of a colour.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (the '#' may be missing, as in data from the server) or a
     * colour name Android knows; null for empty or unknown text.
     */
    public static ColorStateList parseColor(String color) {
        Integer value = parseColorInt(color);
        return value == null ? null : ColorStateList.valueOf(value);
    }

    static Integer parseColorInt(String color) {
        if (color == null) {
            return null;
        }
        String text = color.trim();
        if (text.isEmpty()) {
            return null;
        }
        // Only a bare text of 6 or 8 hex digits gets the '#', e.g. "FF0000" becomes "#FF0000";
        // names such as "red" pass through untouched.
        if (!text.startsWith("#") && text.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}")) {
            text = "#" + text;
        }
        try {
            // Color.parseColor throws for unknown names and malformed hex, and that is turned into
            // null.
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Moves the lightness of the colour by the amount (-1..1) in HSL space, e.g. -0.3 gives a
     * darker shade and 0.4 a lighter one; alpha is kept.
     */
    public static int getLightnessColor(int color, float amount) {
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(color, hsl);
        // The lightness is clamped to 0..1, so 0.9 plus 0.4 ends at 1, which is white.
        hsl[2] = Math.max(0f, Math.min(1f, hsl[2] + amount));
        int result = androidx.core.graphics.ColorUtils.HSLToColor(hsl);
        // HSLToColor returns an opaque colour, so the original alpha is put back.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(result, Color.alpha(color));
    }
}
