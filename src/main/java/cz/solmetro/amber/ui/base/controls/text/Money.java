/*
 * Formats an entity's SfaDecimal amount as a price with currency by passing it to
 * TextUtils.formatPriceWithCurrency.
 */
package cz.solmetro.amber.ui.base.controls.text;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;

public final class Money<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, SfaDecimal> value;

    public Money(final Function<ENTITY, SfaDecimal> value) {
        this.value = value;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        // All formatting rules belong to TextUtils. This class only pulls the amount out of each
        // entity.
        return TextUtils.formatPriceWithCurrency(this.value.apply(entity));
    }
}
