/*
 * Formats numbers and builds display text for the Android UI, and also cleans up, splits and
 * parses strings. Most formatDecimal, formatPrice and formatPercent overloads first check Double
 * or SfaDecimal values for null, returning a default string (usually ""), and then pass the double
 * on to one core formatter. The price, litre and percent formatters are public static
 * DecimalFormat instances shared by every caller, so changing one of them changes every later call
 * that uses it. Helpers that take resource ids read text through SfaPreferences.context, so that
 * context must be set before they run.
 */
package cz.solmetro.amber.utils;

import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TextUtils {

    public static final String NEW_LINE = "\n";
    /**
     * Groups thousands and always shows two decimals, so 1234.5 becomes "1,234.50" (symbols follow
     * the default locale). It is used by both formatPrice and formatPriceWithCurrency.
     */
    public static DecimalFormat priceFormatter = new DecimalFormat("#,##0.00");
    /**
     * Shows up to four decimals and drops trailing zeros: 2.5 gives "2.5" and 1.23456 gives
     * "1.2346".
     */
    public static DecimalFormat litreFormatter = new DecimalFormat("0.####");
    /**
     * The % suffix makes DecimalFormat multiply by 100, so the input is a fraction: 0.125 gives
     * "12.5 %".
     */
    public static DecimalFormat percentFormatter = new DecimalFormat("0.## %");
    /**
     * Also multiplies by 100, with no decimals: 0.5 gives "50 %".
     */
    public static DecimalFormat noDecimalZeroPercentFormatter = new DecimalFormat("0 %");
    /**
     * Shows up to two decimals with no grouping and no trailing zeros: 12.5 gives "12.5" and 3.0
     * gives "3". It is shared by formatPriceWoZeroDecimals and formatDecimalPercent.
     */
    public static DecimalFormat noDecimalZeroFormatter = new DecimalFormat("0.##");

    /**
     * s must not be null. Each call makes 56 replace passes over the string, one lower-case and
     * one upper-case pass for each mapping position.
     */
    public static String removeAccents(String s) {
        // Each accented character (lower and upper case) is replaced by the character at the same position
        for (int i = 0; i < 28; i++) {
            // The loop bound 28 must match the length of both mapping strings, or charAt throws.
            // Upper-casing with Locale.US keeps the mapping the same on every device locale, and
            // upper-case letters map to upper-case targets, so case is kept.
            s = s.replace("\u00a0\u2013\u00e1\u00e4\u010d\u010f\u00e9\u00eb\u011b\u00ed\u013e\u013a\u0148\u00f3\u00f6\u00f4\u00f5\u0159\u0155\u0161\u0165\u00fa\u00f9\u016f\u00fc\u00fb\u00fd\u017e"
                    .charAt(i), " -aacdeeeillnoooorrstuuuuuyz".charAt(i))
                    .replace("\u00a0\u2013\u00e1\u00e4\u010d\u010f\u00e9\u00eb\u011b\u00ed\u013e\u013a\u0148\u00f3\u00f6\u00f4\u00f5\u0159\u0155\u0161\u0165\u00fa\u00f9\u016f\u00fc\u00fb\u00fd\u017e"
                    .toUpperCase(Locale.US).charAt(i), " -aacdeeeillnoooorrstuuuuuyz".toUpperCase(Locale.US).charAt(i));
        }
        return s;
    }

    /**
     * Returns null for null input. replace must not be null. Backslash is handled first, then runs
     * of dots are collapsed, then the listed characters and line breaks are replaced, then space
     * and @ if the flags ask for it. Finally repeated replacements are merged, so "a//b" with "_"
     * becomes "a__b" and then "a_b".
     */
    public static String replaceSpecialCharacters(String arg, String replace, boolean specialSpace, boolean specialAt) {
        if (arg == null) {
            return null;
        }
        arg = arg.replace("\\", replace);
        // One replace pass is not enough for odd-length runs: "x...y" becomes "x..y" after the
        // first pass and "x.y" after the second.
        while (arg.indexOf("..") > -1) {
            arg = arg.replace("..", ".");
        }
        arg = arg.replace("*", replace);
        arg = arg.replace("/", replace);
        arg = arg.replace(":", replace);
        arg = arg.replace("?", replace);
        arg = arg.replace("|", replace);
        arg = arg.replace(">", replace);
        arg = arg.replace("<", replace);
        arg = arg.replace("{", replace);
        arg = arg.replace("}", replace);
        arg = arg.replace("&", replace);
        arg = arg.replace("%", replace);
        arg = arg.replace("#", replace);
        arg = arg.replace("\"", replace);
        arg = arg.replace("~", replace);
        arg = arg.replace(NEW_LINE, replace);
        arg = arg.replace("\r", replace);
        if (specialSpace) {
            arg = arg.replace(" ", replace);
        }
        if (specialAt) {
            arg = arg.replace("@", replace);
        }
        // The emptiness check is needed because indexOf of an empty string always returns 0, so
        // with replace "" this loop would never end.
        while (!replace.isEmpty() && arg.indexOf(replace + replace) > -1) {
            arg = arg.replace(replace + replace, replace);
        }
        return arg;
    }

    /**
     * Builds the string by repeated concatenation. A count of zero or less gives "".
     */
    public static String repeat(char c, int count) {
        String s = "";
        for (int i = 0; i < count; i++) {
            s = s + c;
        }
        return s;
    }

    /**
     * Joins as "label: value". The overloads below take resource ids and read them through
     * SfaPreferences.context.getText before delegating here.
     */
    public static String getLabelWithText(final CharSequence label, final CharSequence value) {
        return label + ": " + value;
    }

    public static String getLabelWithText(final CharSequence label, int valueResId) {
        return getLabelWithText(label, SfaPreferences.context.getText(valueResId));
    }

    public static String getLabelWithText(int labelResId, CharSequence value) {
        return getLabelWithText(SfaPreferences.context.getText(labelResId), value);
    }

    public static String getLabelWithText(int labelResId, int valueResId) {
        return getLabelWithText(SfaPreferences.context.getText(labelResId), SfaPreferences.context.getText(valueResId));
    }

    public static String getLabelWithText(final CharSequence label, long value) {
        return getLabelWithText(label, String.valueOf(value));
    }

    /**
     * A truncated result is exactly newLen characters long: a 10-character text with newLen 8
     * gives its first 5 characters plus "...". text must be non-null, and newLen must be at least
     * 3 whenever truncation happens.
     */
    public static String shortText(String text, int newLen) {
        return text.length() > newLen ? text.substring(0, newLen - 3) + "..." : text;
    }

    /**
     * format gets the day count first and the unit word second. The word is one of three resource
     * strings chosen by count: 1, then 2 to 4, then every other value including 0 and negatives.
     * For example, days 3 with "%d %s" uses format_days1.
     */
    public static String getDaysFormetted(Integer days, String format) {
        if (days == null) {
            return "";
        }
        if (days == 1) {
            return String.format(format, days, SfaPreferences.context.getString(R.string.format_day));
        }
        else if (days >= 2 && days <= 4) {
            return String.format(format, days, SfaPreferences.context.getString(R.string.format_days1));
        }
        else {
            return String.format(format, days, SfaPreferences.context.getString(R.string.format_days2));
        }
    }

    /**
     * A comma is turned into a dot, so "12,5" parses as 12.5. Input with a grouping comma, such as
     * "1,234.5", becomes "1.234.5", fails to parse and gives null.
     */
    public static Double getPriceValue(Editable editable) {
        if (editable == null || editable.length() == 0) {
            return null;
        }
        else {
            try {
                return Double.parseDouble(editable.toString().replace(',', '.'));
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static String formatDecimal(double value, int numberOfDecimalPlaces) {
        return formatDecimal(value, numberOfDecimalPlaces, false);
    }

    /**
     * The pattern is built from the requested places: 3 gives "#,##0.###", so 1234.5 becomes
     * "1,234.5", or "1,234.500" when withEndZeros is set. A new DecimalFormat is made on each call
     * and nothing is shared.
     */
    public static String formatDecimal(double value, int numberOfDecimalPlaces, boolean withEndZeros) {
        if (numberOfDecimalPlaces < 1) {
            throw new IllegalArgumentException("Parameter numberOfDecimalPlaces must be greater than 0");
        }
        String pattern = "#,##0." + TextUtils.repeatString('#', numberOfDecimalPlaces);
        final DecimalFormat format = new DecimalFormat(pattern);
        if (withEndZeros) {
            format.setMinimumFractionDigits(numberOfDecimalPlaces);
        }
        return format.format(value);
    }

    /**
     * Same as formatDecimal but without grouping: 1234.5 with 2 places and withEndZeros gives
     * "1234.50".
     */
    public static String formatDecimalWithoutSeparator(double value, int numberOfDecimalPlaces, boolean withEndZeros) {
        if (numberOfDecimalPlaces < 1) {
            throw new IllegalArgumentException("Parameter numberOfDecimalPlaces must be greater than 0");
        }
        String pattern = "0." + TextUtils.repeatString('#', numberOfDecimalPlaces);
        final DecimalFormat format = new DecimalFormat(pattern);
        if (withEndZeros) {
            format.setMinimumFractionDigits(numberOfDecimalPlaces);
        }
        return format.format(value);
    }

    public static String formatDecimal(Double value, int numberOfDecimalPlaces, boolean withEndZeros) {
        return formatDecimal(value, numberOfDecimalPlaces, "", withEndZeros);
    }
    /**
     * The Double overloads return defaultValue (or "" when none is given) for null, and otherwise
     * fall through to the double formatter with the same place count.
     */
    public static String formatDecimal(Double value, int numberOfDecimalPlaces, String defaultValue, boolean withEndZeros) {
        if (value == null) {
            return defaultValue;
        }
        return formatDecimal(value.doubleValue(), numberOfDecimalPlaces, withEndZeros);
    }
    public static String formatDecimal(Double value, int numberOfDecimalPlaces, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return formatDecimal(value.doubleValue(), numberOfDecimalPlaces);
    }

    public static String formatDecimal(Double value, int numberOfDecimalPlaces) {
        return formatDecimal(value, numberOfDecimalPlaces, "");
    }

    /**
     * Defaults to two places with trailing zeros dropped, so 3.10 gives "3.1".
     */
    public static String formatDecimal(double value) {
        return formatDecimal(value, 2);
    }

    public static String formatDecimal(Double value) {
        return formatDecimal(value, 2);
    }

    public static String formatDecimal(Double value, String defaultValue) {
        return formatDecimal(value, 2, defaultValue);
    }

    /**
     * This overload does not check for null, so value must be non-null. The other SfaDecimal
     * overloads check for null first.
     */
    public static String formatDecimal(SfaDecimal value, int numberOfDecimalPlaces, boolean withEndZeros) {
        if (numberOfDecimalPlaces < 1) {
            throw new IllegalArgumentException("Parameter numberOfDecimalPlaces must be greater than 0");
        }
        String pattern = "#,##0." + TextUtils.repeatString('#', numberOfDecimalPlaces);
        final DecimalFormat format = new DecimalFormat(pattern);
        if (withEndZeros) {
            format.setMinimumFractionDigits(numberOfDecimalPlaces);
        }
        return format.format(value.doubleValue());
    }

    public static String formatDecimal(SfaDecimal value, int numberOfDecimalPlaces, String defaultValue, boolean withEndZeros) {
        if (value == null) {
            return defaultValue;
        }
        return formatDecimal(value.doubleValue(), numberOfDecimalPlaces, withEndZeros);
    }
    public static String formatDecimal(SfaDecimal value, int numberOfDecimalPlaces, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return formatDecimal(value.doubleValue(), numberOfDecimalPlaces);
    }

    /**
     * Passing "" boxes the double and goes through the Double/String overload, whose null check
     * cannot fire here.
     */
    public static String formatDecimal(SfaDecimal value, int numberOfDecimalPlaces) {
        if (value == null) {
            return "";
        }
        return formatDecimal(value.doubleValue(), numberOfDecimalPlaces, "");
    }

    /**
     * Uses the value's own scale as the place count. A scale below 1 reaches the place check in
     * formatDecimal and throws IllegalArgumentException.
     */
    public static String formatDecimal(final SfaDecimal value) {
        if (value == null) {
            return "";
        }
        return formatDecimal(value.doubleValue(), value.getScale(), "");
    }

    /**
     * Uses the value's scale, has no grouping and no forced trailing zeros. A scale below 1 also
     * throws here.
     */
    public static String formatDecimalWithoutSeparator(final SfaDecimal value) {
        if (value == null) {
            return "";
        }
        return formatDecimalWithoutSeparator(value.doubleValue(), value.getScale(), false);
    }

    public static String formatDecimal(SfaDecimal value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return formatDecimal(value.doubleValue(), value.getScale(), defaultValue);
    }

    /**
     * Always shows two decimals with grouping, through the shared priceFormatter.
     */
    public static String formatPrice(final double value) {
        return priceFormatter.format(value);
    }

    public static String formatPrice(Double value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        else {
            return formatPrice(value.doubleValue());
        }
    }

    public static String formatPrice(Double value) {
        return formatPrice(value, "");
    }

    public static String formatPrice(final SfaDecimal value) {
        return formatPrice(value, "");
    }

    public static String formatPrice(final SfaDecimal value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        else {
            return formatPrice(value.doubleValue());
        }
    }

    /**
     * Appends the default currency text from SettingCore, which brings its own leading space.
     */
    public static String formatPriceWithCurrency(final double value) {
        return priceFormatter.format(value) + SettingCore.getDefaultCurrencyWithLeadingSpace();
    }

    /**
     * For null, the currency suffix is still appended after defaultValue, so the default "" gives
     * just the currency text.
     */
    public static String formatPriceWithCurrency(Double value, String defaultValue) {
        if (value == null) {
            return defaultValue + SettingCore.getDefaultCurrencyWithLeadingSpace();
        }
        else {
            return formatPriceWithCurrency(value.doubleValue());
        }
    }

    public static String formatPriceWithCurrency(Double value) {
        return formatPriceWithCurrency(value, "");
    }

    /**
     * No null check here, so value must be non-null.
     */
    public static String formatPriceWithCurrency(final SfaDecimal value) {
        return priceFormatter.format(value.doubleValue()) + SettingCore.getDefaultCurrencyWithLeadingSpace();
    }

    /**
     * Unlike the Double overload, null returns defaultValue without the currency suffix.
     */
    public static String formatPriceWithCurrency(final SfaDecimal value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        else {
            return formatPriceWithCurrency(value.doubleValue());
        }
    }

    public static String formatLitre(final double value) {
        return litreFormatter.format(value);
    }

    public static String formatLitre(Double value) {
        if (value == null) {
            return "";
        }
        else {
            return formatLitre(value.doubleValue());
        }
    }

    /**
     * Expects a fraction: 0.25 gives "25 %".
     */
    public static String formatPercent(final double value) {
        return percentFormatter.format(value);
    }

    public static String formatPercent(Double value) {
        if (value == null) {
            return "";
        }
        else {
            return formatPercent(value.doubleValue());
        }
    }

    public static String formatPercent(SfaDecimal value) {
        if (value == null) {
            return "";
        }
        else {
            return formatPercent(value.doubleValue());
        }
    }

    public static String formatPriceWoZeroDecimals(Double value) {
        if (value == null) {
            return "";
        }
        else {
            return formatPriceWoZeroDecimals(value.doubleValue());
        }
    }

    /**
     * 12.50 gives "12.5" and 12.0 gives "12", with no thousands grouping.
     */
    public static String formatPriceWoZeroDecimals(final double value) {
        return noDecimalZeroFormatter.format(value);
    }

    public static String formatDecimalPercent(Double value) {
        if (value == null) {
            return "";
        }
        else {
            return formatDecimalPercent(value.doubleValue());
        }
    }

    /**
     * Unlike formatPercent, the value is taken as an already-scaled percentage: 12.5 gives "12.5
     * %".
     */
    public static String formatDecimalPercent(double value) {
        return noDecimalZeroFormatter.format(value) + " %";
    }

    public static String formatInteger(final Integer value) {
        return formatInteger(value, "");
    }

    /**
     * getIntegerInstance uses the default locale, so 1234567 gives "1,234,567" under a US locale.
     * A new instance is made on each call.
     */
    public static String formatInteger(final Integer value, final String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        NumberFormat nf = NumberFormat.getIntegerInstance();
        return nf.format(value);
    }

    public static String formatLong(final Long value) {
        if (value == null) {
            return "";
        }
        NumberFormat nf = NumberFormat.getIntegerInstance();
        return nf.format(value);
    }

    public static boolean isEmpty(final CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * Decides from the default locale, not from the layout direction of any view.
     */
    public static boolean isRTL() {
        return android.text.TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void addWithSeparator(final StringBuilder builder, final String value, final String separator) {
        addWithSeparator(builder, value, separator, null, null);
    }

    /**
     * The separator goes in only when the builder already has text and value is non-empty, and it
     * comes before the prefix. For example, a builder holding "a" with value "b", separator ", ",
     * prefix "(" and postfix ")" becomes "a, (b)". An empty value adds nothing.
     */
    public static void addWithSeparator(final StringBuilder builder, final String value, final String separator, final String prefix,
            final String postfix) {
        boolean valueEmpty = TextUtils.isEmpty(value);

        if (builder.length() > 0 && !valueEmpty) {
            builder.append(separator);
        }

        if (!valueEmpty && !TextUtils.isEmpty(prefix)) {
            builder.append(prefix);
        }

        builder.append(value);

        if (!valueEmpty && !TextUtils.isEmpty(postfix)) {
            builder.append(postfix);
        }
    }

    public static void addWithSeparator(final StringBuilder builder, int valueResId, final String separator) {
        addWithSeparator(builder, SfaPreferences.context.getString(valueResId), separator);
    }

    /**
     * Returns true only when some element equals value exactly. Elements must be non-null, because
     * equals is called on each element.
     */
    public static boolean containsAny(final String value, final String[] array) {
        if (value == null || array == null || array.length == 0) {
            return false;
        }

        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zero gives "". A negative count throws NegativeArraySizeException.
     */
    public static String repeatString(char c, int numberOfRepeats) {
        char[] result = new char[numberOfRepeats];
        Arrays.fill(result, c);
        return new String(result);
    }

    /**
     * Gets text as string from {@link EditText} ready for use in local filtering.
     * @param et
     * @return text from {@link EditText}, if text is empty, returns null
     */
    public static String getForFilter(EditText et) {
        String text = et.getText().toString();
        return android.text.TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * regex is a regular expression, so characters such as "." or "|" must be escaped.
     * String.split already drops trailing empty pieces. With includeEmpty false, leading and inner
     * empty pieces go too: "a,,b," gives [a, , b] with includeEmpty and [a, b] without.
     */
    public static String[] split(String text, String regex, boolean includeEmpty) {
        String[] result = text.split(regex);
        if (includeEmpty) {
            return result;
        }
        else {
            List<String> actualResult = new ArrayList<>();
            for (String res: result) {
                if (!res.isEmpty()) {
                    actualResult.add(res);
                }
            }
            return actualResult.toArray(new String[actualResult.size()]);
        }
    }

    /**
     * size must be positive, or the chunk count divides by zero. Worked case: "abcdefg" with size
     * 3 gives (7+2)/3 = 3 chunks, "abc", "def" and "g". Empty text gives an empty array.
     */
    public static String[] splitEqually(String text, int size) {
        // Number of chunks, rounded up
        String[] ret = new String[(text.length() + size - 1) / size];

        int arrayIndex = 0;
        for (int start = 0; start < text.length(); start += size) {
            ret[arrayIndex++] = text.substring(start, Math.min(text.length(), start + size));
        }
        return ret;
    }

    /**
     * Accepts an optional minus sign, digits and an optional dot-fraction, so "12.5" also matches.
     * input must be non-null.
     */
    public static boolean isInteger(String input) {
        return input.matches("^-?[0-9]+(\\.[0-9]+)?$");
    }

    /**
     * "12.5" passes isInteger but parseInt throws, so defaultValue is returned. Values beyond the
     * int range, such as "99999999999", also return defaultValue.
     */
    public static int tryParseInt(String text, int defaultValue) {
        if (TextUtils.isInteger(text)) {
            try {
                return Integer.parseInt(text);
            }
            catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Non-breaking spaces keep the numbers and units on one line. 125 gives "2 h 5 min", 120 gives
     * "2 h", 45 gives "45 min" and 0 gives "0 min".
     */
    public static String formatMinutes(final int minutes) {
        int minty = minutes % 60;
        int houry = minutes / 60;
        String str;
        if (houry > 0) {
            str = houry + "\u00A0h";
            if (minty > 0) {
                str += "\u00A0" + minty + "\u00A0min";
            }
        }
        else {
            str = minty + "\u00A0min";
        }
        return str;
    }

    /**
     * Gets string from InputStream which is encoded in UTF-8
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        // The stream is closed in finally, even if reading throws.
        try {
            BufferedReader reader;
            // Both branches decode UTF-8. The StandardCharsets form is used only from API level M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            }
            else {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            }
            StringBuilder sb = new StringBuilder();
            String line = null;
            String separator = "";
            // readLine strips line breaks, so NEW_LINE is put back between the lines.
            while ((line = reader.readLine()) != null) {
                // Line breaks are normalised to NEW_LINE, and the result has no trailing line
                // break even if the input ended with one.
                sb.append(separator).append(line);
                separator = NEW_LINE;
            }
            return sb.toString();
        } finally {
            is.close();
        }
    }

    /**
     * Joins all strings inside the list with specified delimiter
     */
    public static String join(CharSequence delimiter, Iterable<?> list) {
        return android.text.TextUtils.join(delimiter, list);
    }

    /**
     * Adds colon after text parameter.
     */
    public static String addColon(String text) {
        return String.format("%s:", text);
    }

    /**
     * Returns empty string if input is null
     * @param text input
     * @return if input is null, empty string, otherwise input
     */
    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Adds colon to the text of TextView
     */
    public static void addColon(TextView textView) {
        // toString() drops any styling spans the TextView's text had.
        textView.setText(String.format("%s:", textView.getText().toString()));
    }

    /**
     * Uses the default locale's Collator for locale-aware ordering. Null is compared as "", so it
     * sorts with empty strings. A Collator is fetched on every compare call.
     */
    public static class CollatorComparator implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            Collator collator = Collator.getInstance();
            return collator.compare(TextUtils.emptyIfNull(a), TextUtils.emptyIfNull(b));
        }
    }
}
