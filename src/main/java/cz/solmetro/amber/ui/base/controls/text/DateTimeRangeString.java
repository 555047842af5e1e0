/*
 * Builds a label for a date-time range from two nullable dates by composing Alternative,
 * RangeString, Joined, DateString and TimeString once, at construction. A side shows only its time
 * when the other side is missing or on the same day. Otherwise it shows its date and time joined
 * by a space. A missing side becomes an empty string, and RangeString then leaves out the dash.
 * The from and to functions are called several times in each apply, so they should give the same
 * value on every call for one entity.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.function.FunctionWrap;
import cz.solmetro.amber.utils.DateUtils;

import java.util.Date;

public final class DateTimeRangeString<ENTITY> extends FunctionWrap<ENTITY, String> {
    /**
     * Neither function is called here. Both are captured by the lambdas below and evaluated only
     * when apply runs.
     */
    public DateTimeRangeString(final Value<Context> context, final Function<ENTITY, Date> from,
            final Function<ENTITY, Date> to) {
        // Worked cases: both dates on one day give "time - time". Dates on different days give
        // "date time - date time". From set and to null give only from's time. Both null give an
        // empty string. DateString is built with its two-argument constructor here, so the year is
        // never shown.
        super(
                new Alternative<>(
                        entity -> from.apply(entity) == null && to.apply(entity) == null,
                        entity -> "",
                        new RangeString<>(
                                new Alternative<>(
                                        entity -> from.apply(entity) == null,
                                        entity -> "",
                                        new Alternative<>(
                                                entity -> to.apply(entity) == null || DateUtils.isSameDay(from.apply(entity), to.apply(entity)),
                                                new TimeString<>(context, from),
                                                new Joined<>(
                                                        entity -> " ",
                                                        new DateString<>(
                                                                context,
                                                                from
                                                        ),
                                                        new TimeString<>(
                                                                context,
                                                                from
                                                        )
                                                )
                                        )
                                ),
                                new Alternative<>(
                                        entity -> to.apply(entity) == null,
                                        entity -> "",
                                        new Alternative<>(
                                                entity -> from.apply(entity) == null || DateUtils.isSameDay(from.apply(entity), to.apply(entity)),
                                                new TimeString<>(context, to),
                                                new Joined<>(
                                                        entity -> " ",
                                                        new DateString<>(
                                                                context,
                                                                to
                                                        ),
                                                        new TimeString<>(
                                                                context,
                                                                to
                                                        )
                                                )
                                        )
                                )
                        )
                )
        );
    }
}
