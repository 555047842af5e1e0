/*
 * Edits a money amount by delegating entirely to DecimalEditControl with the same context, value
 * and action.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDecimal;

public class MoneyEditControl extends ControlWrap {

    public MoneyEditControl(Value<Context> context, Value<SfaDecimal> value,
                            Procedure<SfaDecimal> action) {
        super(new DecimalEditControl(context, value, action));
    }

}
