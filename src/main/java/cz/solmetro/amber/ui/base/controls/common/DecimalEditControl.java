/*
 * Edits a decimal number in an EditText inflated from decimal_edit_control. It sends each parsed
 * value the user types to an action, and marks text that cannot be parsed with a wrong_value
 * error. update() writes the current model value into the field. The changing flag keeps that
 * programmatic write from being reported back to the action as if the user had typed it.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.value.Cached;

public class DecimalEditControl implements Control {

    /**
     * Set by update() just before setText, and cleared by the text watcher when it sees the
     * resulting change, so exactly that one change is skipped.
     */
    private boolean changing;

    private final Value<EditText> view;
    private final Value<SfaDecimal> value;

    public DecimalEditControl(final Value<Context> context, final Value<SfaDecimal> value,
            final Procedure<SfaDecimal> action) {

        this.value = value;

        this.view = new Cached<>(() -> {

            final EditText view = (EditText) LayoutInflater.from(context.value())
                    .inflate(R.layout.decimal_edit_control, null);

            view.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // When the flag is set, the change came from update(); it is consumed here and
                    // the action does not run.
                    if (!changing) {

                        try {

                            final SfaDecimal value = new SfaDecimal(s.toString());

                            action.execute(value);

                        } catch (final NumberFormatException e) {

                            // A failure to set the error is only logged, so typing is never
                            // interrupted by it.
                            try {

                                DecimalEditControl.this.view.value().setError(context.value()
                                        .getString(R.string.wrong_value));

                            } catch (final Exception x) {

                                LogMessage.logException(x);
                            }

                        } catch (final Exception e) {

                            // Errors from the action itself are rethrown unchecked, because
                            // TextWatcher methods cannot throw checked exceptions.
                            LogMessage.logException(e);
                            throw new RuntimeException(e);
                        }

                    } else
                        changing = false;
                }
            });

            return view;
        });
    }

    @Override
    public void init() throws Exception {
    }

    @Override
    public View view() throws Exception {

        return this.view.value();
    }

    @Override
    public void update() throws Exception {

        SfaDecimal value;

        try {
            value = new SfaDecimal(this.view.value().getText().toString());
        } catch (final NumberFormatException e) {
            value = null;
        }

        // The field is rewritten when its text does not parse, when it differs from the model
        // value, or when it lacks focus. A focused field whose text already equals the model value
        // is left alone, so the user's cursor and typing are not disturbed. setError(null) removes
        // any earlier wrong_value mark.
        if (value == null || !value.equals(this.value.value()) || !this.view.value().hasFocus()) {

            this.changing = true;

            this.view.value().setError(null);
            // A null model value shows as an empty field.
            this.view.value().setText(this.value.value() == null ? "" : TextUtils.formatDecimalWithoutSeparator(this.value.value().doubleValue(), 2, true));
        }
    }

    @Override
    public void clear() throws Exception {
    }
}
