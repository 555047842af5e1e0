/*
 * Edits free text in a field, sending every change to the action and writing the held value back
 * on update. The changing flag makes the watcher skip the one change caused by update's own
 * setText, so the value is not sent back to its source.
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

public class LongTextEditControl implements Control {

    private final Value<String> value;
    private final Value<EditText> view;
    /**
     * Set just before update's setText and cleared by the afterTextChanged call that follows it.
     */
    private boolean changing;

    public LongTextEditControl(Value<Context> context, Value<String> value,
                               final Procedure<String> action) {
        this.value = value;
        this.view = new Cached<>(() -> {
            EditText view = (EditText) LayoutInflater.from(context.value()).inflate(R.layout.long_text_edit_control, null);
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
                            String text = s.toString();
                            // Every edit is passed on as is, including an empty field. Failures
                            // are logged and rethrown unchecked.
                            action.execute(text);

                        } catch (Exception e) {
                            LogMessage.logException(e);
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
        // Text is kept while the field has focus and matches the value, so typing is not
        // interrupted. Otherwise it is replaced; an unfocused field is rewritten even when its
        // text already equals the value.
        if (!this.view.value().getText().toString().equals(value.value()) || !view.value().hasFocus()) {
            this.changing = true;
            this.view.value().setText(value.value());
        }
    }

    @Override
    public void clear() throws Exception {
        // do nothing
    }

}
