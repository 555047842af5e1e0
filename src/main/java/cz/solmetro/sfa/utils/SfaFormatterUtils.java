/*
 * Builds DecimalFormat patterns from rounding-digit settings and writes them into the static price
 * and percent formatters of TextUtils, so every later use of those fields sees them. It also
 * composes price strings with a VAT label, optional parentheses and optional currency.
 */
package cz.solmetro.sfa.utils;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.base.SettingBase;

import java.text.DecimalFormat;

public class SfaFormatterUtils {

    public static void configureTextUtilsFormatters() {

        TextUtils.priceFormatter = getFormatter(SettingBase.getRoundingDigits_Price(), "");
        TextUtils.percentFormatter = getFormatter(SettingBase.getRoundingDigits_Discount(), " %");
    }

    public static DecimalFormat getFormatter(int digitsAfterPoint, String suffix) {

        StringBuilder formatParam = new StringBuilder();

        // Below one digit the pattern shows up to six decimals without grouping. Example: 2 digits
        // gives "#,##0.00####", always two and at most six decimals, so 1234.5 prints as 1,234.50.
        if (digitsAfterPoint < 1) {

            formatParam.append("#.######");
        } else {

            formatParam.append("#,##0.");

            for (int i = 0; i < digitsAfterPoint; i++)
                formatParam.append("0");

            // Digits of six or more skip this loop, making every decimal mandatory.
            for (int i = digitsAfterPoint; i < 6; i++)
                formatParam.append("#");
        }

        // A null suffix is skipped. Because % is the DecimalFormat percent symbol, the " %" suffix
        // also multiplies by 100: 0.15 with 2 digits prints 15.00 %.
        if (suffix != null)
            formatParam.append(suffix);

        return new DecimalFormat(formatParam.toString());
    }


    public static String getPriceWithVAT(SfaDecimal amount, Context context) {

        return getPriceWithVAT(amount, context, false);
    }

    public static String getPriceWithVAT(SfaDecimal amount, Context context, boolean withParentheses) {

        // Example with parentheses: "(" + label + " " + formatted price + ")".
        String result = (withParentheses ? "(" : "") + context.getString(R.string.include_vat_abbrev) + " ";
        result += TextUtils.formatPriceWithCurrency(amount);

        if (withParentheses)
            result += ")";

        return result;
    }

    public static String formatPrice(SfaDecimal value, boolean appendUsCurrency) {

        return appendUsCurrency ? TextUtils.formatPriceWithCurrency(value) : TextUtils.formatPrice(value);
    }
}
