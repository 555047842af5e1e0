/*
 * Formats an entity's date with Android DateUtils as abbreviated month and day. The year is added
 * only when the per-entity predicate returns true.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;
import android.text.format.DateUtils;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;

import java.util.Date;

public final class DateString<ENTITY> implements Function<ENTITY, String> {
    private final Value<Context> context;
    private final Function<ENTITY, Date> value;
    private final Function<ENTITY, Boolean> isDiffYearInRange;

    public DateString(final Value<Context> context, final Function<ENTITY, Date> value) {
        this(context, value, entity -> false);
    }

    /**
     * This constructor is package-private so range formatters here can decide per entity whether
     * to show the year. The public constructor never shows it.
     */
    DateString(final Value<Context> context, final Function<ENTITY, Date> value,
            final Function<ENTITY, Boolean> isDiffYearInRange) {
        this.context = context;
        this.value = value;
        this.isDiffYearInRange = isDiffYearInRange;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        // A true predicate adds FORMAT_SHOW_YEAR to the same abbreviated-month and date flags, so
        // the output differs only by the year.
        final int flags = this.isDiffYearInRange.apply(entity)
                ? DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE
                : DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
        // The date function must not return null, because getTime is called on its result.
        return DateUtils.formatDateTime(this.context.value(), this.value.apply(entity).getTime(), flags);
    }
}
