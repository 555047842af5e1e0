/*
 * Binds an EditText to a String Value in both directions. update pushes the value into the field,
 * and a TextWatcher sends the user's edits to the action procedure. The changing flag keeps the
 * program's own setText from being reported back as a user edit.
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

public class TextEditControl implements Control {

    private final Value<String> value;
    private final Value<EditText> view;
    /**
     * Shared between update and the watcher: update sets it before calling setText, and the next
     * afterTextChanged clears it instead of calling the action.
     */
    private boolean changing;

    public TextEditControl(Value<Context> context, Value<String> value, Procedure<String> action) {
        this.value = value;
        this.view = new Cached<>(() -> {
            EditText view = (EditText) LayoutInflater.from(context.value()).inflate(R.layout.text_edit_control, null);
            view.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (!changing) {
                        try {
                            // The action receives the full current text after each change.
                            action.execute(editable.toString());
                        } catch (Exception e) {
                            LogMessage.logException(e);
                            // TextWatcher cannot throw checked exceptions, so the failure is
                            // logged and rethrown as a RuntimeException.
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

    }

    @Override
    public View view() throws Exception {
        return this.view.value();
    }

    @Override
    public void update() throws Exception {
        // A focused field whose text already matches the value is left alone, so the user's typing
        // and cursor are not disturbed. For example, with value "abc" and the field showing "abc"
        // while focused, nothing happens. If the field is not focused it is rewritten even when
        // the text is equal.
        if (!this.view.value().getText().toString().equals(this.value.value()) || !this.view.value().hasFocus()) {
            // Set before setText so the afterTextChanged that the write causes is absorbed and
            // does not call the action.
            changing = true;
            this.view.value().setText(this.value.value());
        }
    }

    @Override
    public void clear() throws Exception {

    }
}
