package cz.solmetro.amber.dashboard.ui;

import cz.solmetro.amber.Function;

/**
 * {@link Function} that converts {@link Double} to {@link String} based on specified numeric format.
 */
public class FormattedNumber implements Function<Double, String> {
    /**
     * The format string is passed unchanged to FormattedText, so named formats such as C or HM
     * work here as well as patterns.
     */
    private final String format;

    /**
     * {@link Function} that converts {@link Double} to {@link String} based on specified numeric format.
     * @param format numeric format
     */
    public FormattedNumber(String format) {
        this.format = format;
    }

    @Override
    public String apply(Double aDouble) throws Exception {
        // A new FormattedText is built on every call, so the currency and settings are read fresh
        // each time.
        return new FormattedText(this.format, aDouble).asString();
    }
}
