/*
 * Edits an integer in a text field, sending each valid entry to the action and writing the held
 * value back on update. The changing flag links the two directions: update sets it before calling
 * setText. The text watcher then consumes it to ignore the change that update itself made.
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
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public class IntegerEditControl implements Control {

    private final Value<Integer> value;
    private final Value<EditText> view;
    /**
     * Set by update just before it rewrites the text and cleared by the next afterTextChanged, so
     * that one programmatic change is not echoed to the action.
     */
    private boolean changing;

    public IntegerEditControl(Value<Context> context, Value<Integer> value,
                              final Procedure<Integer> action) {
        this.value = value;
        this.view = new Cached<>(() -> {
            EditText view = (EditText) LayoutInflater.from(context.value()).inflate(R.layout.integer_edit_control, null);
            view.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!changing) {
                        try {
                            // Text that is not a whole int is not passed to the action and shows
                            // the wrong_value error instead. Examples are "", "1.5" or a number
                            // beyond int range.
                            Integer number = Integer.parseInt(s.toString());
                            action.execute(number);

                        } catch (NumberFormatException e) {

                            try {
                                ((EditText) view()).setError(context.value().getString(R.string.wrong_value));
                            } catch (Exception ex) {
                                LogMessage.logException(ex);
                            }

                        } catch (Exception e) {
                            LogMessage.logException(e);
                            // Other failures from the action are logged and rethrown unchecked,
                            // since the watcher cannot throw checked exceptions.
                            throw new RuntimeException(e);
                        }

                    } else {
                        changing = false;
                    }

                }
            });

            return view;
        });
    }

    @Override
    public void init() throws Exception {
        // do nothing
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        Integer parsed;
        boolean error = false;
        try {
            parsed = Integer.parseInt(this.view.value().getText().toString());
        } catch (NumberFormatException e) {
            parsed = null;
            error = true;
        }

        // Text is left alone only while the field has focus and already parses to the held value.
        // Typing "42" when the value is already 42 keeps the cursor in place, while "abc" or an
        // unfocused field is overwritten.
        if (error || !parsed.equals(value.value()) || !view.value().hasFocus()) {
            this.changing = true;
            this.view.value().setError(null);
            // Plain decimal text without grouping separators, so Integer.parseInt can read it
            // back.
            this.view.value().setText(String.valueOf(value.value()));
        }
    }

    @Override
    public void clear() throws Exception {
        // do nothing
    }

}
