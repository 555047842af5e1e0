/*
 * Keeps an end compound drawable in step with the text and focus, and turns a release over that
 * drawable into clearing the text. Visibility is recomputed in three places, on every text change,
 * on every focus change and once at construction, and all of them go through updateClearIcon,
 * which swaps only the end slot. A touch counts as a tap on the icon when it ends inside the icon
 * width plus the drawable padding at the end edge. Clearing then re-enters updateClearIcon through
 * the text watcher, which hides the icon again.
 */
package cz.solmetro.amber.ui.clearableedittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Edit box with a clear button at its end, shown while the box has text and focus; tapping it
 * empties the box and tells the OnTextClearedListener.
 */
public class ClearableEditText extends AppCompatEditText {

    /**
     * Created once and shared by every show and hide. When the system drawable cannot be loaded it
     * is null, and the end slot is then always set to null.
     */
    private Drawable clearIcon;
    private OnTextClearedListener onTextClearedListener;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearIcon != null) {
            // 24 dp in pixels, e.g. density 2.0 gives 48 px. The bounds must be set here because
            // setCompoundDrawablesRelative draws with the drawable's own bounds and does not size
            // it.
            int size = Math.round(24 * getResources().getDisplayMetrics().density);
            clearIcon.setBounds(0, 0, size, size);
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state, so the icon appears only once the box has both focus and text.
        updateClearIcon();
    }

    public void setOnTextClearedListener(OnTextClearedListener listener) {
        this.onTextClearedListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the end slot of the relative drawables, the slot updateClearIcon fills.
        Drawable end = getCompoundDrawablesRelative()[2];
        // Only the release is tested, so the down and move events before it still reach the base
        // class. Returning true consumes the up.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP && isOnClearIcon(event, end)) {
            setText("");
            if (onTextClearedListener != null) {
                onTextClearedListener.onTextCleared();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnClearIcon(MotionEvent event, Drawable icon) {
        // Hit width, e.g. a 48 px icon with 8 px drawable padding gives 56 px. In a 300 px wide
        // left-to-right box with 16 px right padding, the hit area then starts at x = 228.
        int width = icon.getBounds().width() + getCompoundDrawablePadding();
        // In right-to-left layouts the end slot is on the left, so the area is measured from the
        // left padding instead.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            return event.getX() <= getPaddingLeft() + width;
        }
        return event.getX() >= getWidth() - getPaddingRight() - width;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Shown only when the box is enabled, focused and not empty. The start, top and bottom
        // drawables are passed back unchanged so they survive the swap.
        boolean visible = isEnabled() && hasFocus() && getText() != null && getText().length() > 0;
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }
}
