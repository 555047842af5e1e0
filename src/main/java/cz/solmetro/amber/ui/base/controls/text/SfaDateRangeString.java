/*
 * Builds a label for a date range from two nullable SfaDate values, showing the unlimited-date
 * resource text for a missing side. When both are missing, it gives a single unlimited text rather
 * than two joined by a dash. A side shows its year only when both dates are present and their
 * years differ.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.function.FunctionWrap;

public final class SfaDateRangeString<ENTITY> extends FunctionWrap<ENTITY, String> {
    public SfaDateRangeString(final Value<Context> context, final Function<ENTITY, SfaDate> from, final Function<ENTITY, SfaDate> to) {
        // Example: dates in different years show both years, and same-year dates show only day and
        // month. From set and to null give "from - unlimited". There the to != null check stops
        // getYear from being called on null, and the from != null check on the to side does the
        // same.
        super(new Alternative<>(
                (e) -> from.apply(e) == null && to.apply(e) == null,
                new UnlimitedDateString<>(context),
                new RangeString<>(
                        new Alternative<>(
                                (e) -> from.apply(e) == null,
                                new UnlimitedDateString<>(context),
                                new DateString<>(
                                        context,
                                        (e) -> from.apply(e).toDate(),
                                        (e) -> to.apply(e) != null && from.apply(e).getYear() != to.apply(e).getYear()
                                )
                        ),
                        new Alternative<>(
                                (e) -> to.apply(e) == null,
                                new UnlimitedDateString<>(context),
                                new DateString<>(
                                        context,
                                        (e) -> to.apply(e).toDate(),
                                        (e) -> from.apply(e) != null && from.apply(e).getYear() != to.apply(e).getYear()
                                )
                        )
                )
        ));
    }
}
