/*
 * Makes a single-line edit box whose IME done action hides the keyboard and clears focus, ending
 * the edit without a newline.
 */
package cz.solmetro.amber.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit box inside a list row. The "done" key ends the edit by dropping the focus, so the row's
 * focus listener can store the value, and hides the keyboard.
 */
public class InlineEditText extends AppCompatEditText {

    public InlineEditText(Context context) {
        this(context, null);
    }

    public InlineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Single-line mode lets the keyboard show the done action instead of a newline key.
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                finishEdit();
                // Returning true consumes the action; other actions return false and keep the
                // default handling.
                return true;
            }
            return false;
        });
    }

    private void finishEdit() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case only the focus is cleared.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        clearFocus();
    }
}
