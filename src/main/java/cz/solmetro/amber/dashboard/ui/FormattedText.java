package cz.solmetro.amber.dashboard.ui;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.map.Joined;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.map.MapWrap;
import cz.solmetro.amber.text.TextWrap;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * {@link Text} derivative that reformats text based on specified numeric or date format.
 */
public final class FormattedText extends TextWrap {
    /**
     * {@link Text} derivative that formats number based on specified numeric format.
     * @param format numeric format
     * @param dbl number to format
     */
    public FormattedText(final String format, final Double dbl) {
        this(format, new Joined<>(new NumericFormatEntries(() -> dbl), new MapOf<>(new MapEntry<>("", new Text() {
            @Override
            public String asString() throws Exception {
                // The ¤ sign in the pattern is replaced by the default currency before
                // DecimalFormat sees it, so the currency comes from settings rather than from the
                // locale.
                return new DecimalFormat(format.replace("¤", SettingCore.getDefaultCurrency())).format(dbl);
            }
        }))));
    }

    /**
     * {@link Text} derivative that reformats text based on specified numeric or date format.
     * @param format numeric or date format
     * @param text text representing date or decimal
     */
    public FormattedText(final String format, final String text) {
        this(format, new Joined<>(
                new NumericFormatEntries(() -> Double.parseDouble(text)),
                new MapOf<>(
                        new MapEntry<>("D", new Text() {
                            @Override
                            public String asString() throws Exception {
                                // An eight-character text is read as an integer and converted
                                // through SfaDate. Any other length must match the yyyy-MM-dd
                                // HH:mm:ss.SSSSSS pattern, or parse throws ParseException.
                                return java.text.DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                                        text.length() == 8
                                                ? new SfaDate(Integer.parseInt(text)).toDate()
                                                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault()).parse(text));
                            }
                        }),
                        new MapEntry<>("DT", new Text() {
                            @Override
                            public String asString() throws Exception {
                                return java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault()).parse(text));
                            }
                        }),
                        new MapEntry<>("", new Text() {
                            @Override
                            public String asString() throws Exception {
                                // This is the fallback for unknown formats: numeric text is
                                // reformatted using the format as a pattern, and any other text is
                                // returned unchanged.
                                return isNumeric(text) ? new DecimalFormat(format.replace("¤", SettingCore.getDefaultCurrency())).format(Double.parseDouble(text)) : text;
                            }

                            private boolean isNumeric(String str) throws Exception {
                                try {
                                    Double.parseDouble(str);
                                    return true;
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                            }
                        })
                )
        ));
    }

    private FormattedText(String format, final Map<String, Text> map) {
        // Lookup and rendering both happen when the text is requested, and requireNonNull makes an
        // absent entry fail here with NullPointerException.
        super(() -> Objects.requireNonNull(map.get(map.containsKey(format) ? format : "")).asString());
    }

    private static final class NumericFormatEntries extends MapWrap<String, Text> {
        public NumericFormatEntries(final Value<Double> item) {
            super(new MapOf<>(
                    new MapEntry<>("C", (Text) () -> {
                        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                        symbols.setCurrencySymbol(SettingCore.getDefaultCurrency());
                        final DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.getDefault());
                        format.setDecimalFormatSymbols(symbols);
                        // The minimum number of fraction digits comes from a setting loaded by its
                        // fixed id, and at most six are kept. With a minimum of 2, 3.5 renders
                        // with two decimals and 3.14159 with five.
                        format.setMinimumFractionDigits(Application.getInstance().getDao(SettingCore.class).load(UUID.fromString("6E857443-04A0-46D3-A239-4FD326F5DC34")).getValueDecimal().intValue());
                        format.setMaximumFractionDigits(6);
                        return format.format(item.value());
                    }),
                    new MapEntry<>("C0", (Text) () -> {
                        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                        symbols.setCurrencySymbol(SettingCore.getDefaultCurrency());
                        final DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.getDefault());
                        format.setDecimalFormatSymbols(symbols);
                        // C0 drops all fraction digits, rounding to a whole currency amount.
                        format.setMaximumFractionDigits(0);
                        return format.format(item.value());
                    }),
                    new MapEntry<>("I", (Text) () -> NumberFormat.getIntegerInstance().format(item.value())),
                    new MapEntry<>("HM", (Text) () -> {
                        final double val = item.value();
                        // HM reads the value as minutes and passes whole hours and remaining
                        // minutes to the resource pattern, so 135 gives 2 and 15. The int cast
                        // truncates any fraction first.
                        return String.format(Locale.getDefault(), Application.getInstance().getString(R.string.dashboard_hm_format), (int)val / 60, (int)val % 60);
                    })
            ));
        }
    }
}
