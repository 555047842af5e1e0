package cz.solmetro.amber.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Radio group built from value/text pairs. The buttons get the ids 0, 1, 2... in list order, so a
 * plain RadioGroup listener sees the index as the checked id. Checking a button, by the user or
 * by setSelectedValue, calls the group listener with the button's value.
 */
public class SfaRadioButtonGroup extends RadioGroup {

    /**
     * One choice: the value it stands for (may be null) and its text.
     */
    public static class SfaRadioButton {
        private final Object value;
        private final String text;

        public SfaRadioButton(Object value, String text) {
            this.value = value;
            this.text = text;
        }

        public Object getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }

    public interface SfaRadioButtonGroupListener {
        void onValueSelected(SfaRadioButtonGroup group, SfaRadioButton button, Object value);
    }

    private final List<SfaRadioButton> buttons = new ArrayList<>();
    private SfaRadioButtonGroupListener groupListener;
    private OnCheckedChangeListener checkedChangeListener;

    public SfaRadioButtonGroup(Context context) {
        this(context, null);
    }

    public SfaRadioButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(group, checkedId);
            }
            if (checkedId >= 0 && checkedId < buttons.size() && groupListener != null) {
                SfaRadioButton button = buttons.get(checkedId);
                groupListener.onValueSelected(this, button, button.getValue());
            }
        });
    }

    public void loadRadioButtons(Context context, List<SfaRadioButton> buttons, Object selectedValue) {
        loadRadioButtons(context, buttons, selectedValue, null);
    }

    /**
     * Replaces the buttons and checks the one with the selected value without calling the
     * listeners. The parent (the view holding the group) is not needed to build the buttons and
     * may be null.
     */
    public void loadRadioButtons(Context context, List<SfaRadioButton> buttons, Object selectedValue, ViewGroup parent) {
        removeAllViews();
        this.buttons.clear();
        this.buttons.addAll(buttons);

        for (int i = 0; i < buttons.size(); i++) {
            RadioButton radio = new RadioButton(context);
            radio.setId(i);
            radio.setText(buttons.get(i).getText());
            // Several groups on one screen share these ids, so their buttons must not save state.
            radio.setSaveEnabled(false);
            addView(radio, new LayoutParams(getOrientation() == HORIZONTAL ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }

        int index = indexOf(selectedValue);
        SfaRadioButtonGroupListener listener = groupListener;
        OnCheckedChangeListener changeListener = checkedChangeListener;
        groupListener = null;
        checkedChangeListener = null;
        try {
            // The group still holds the old buttons' checked id, which the new buttons reuse.
            clearCheck();
            if (index >= 0) {
                check(index);
            }
        } finally {
            groupListener = listener;
            checkedChangeListener = changeListener;
        }
    }

    /**
     * The value of the checked button; null when none is checked.
     */
    public Object getSelectedValue() {
        int id = getCheckedRadioButtonId();
        return id >= 0 && id < buttons.size() ? buttons.get(id).getValue() : null;
    }

    /**
     * Checks the button with an equal value (null matches the null button); the listeners are
     * called when the checked button changes. A value no button has changes nothing.
     */
    public void setSelectedValue(Object value) {
        int index = indexOf(value);
        if (index >= 0) {
            check(index);
        }
    }

    public void setSfaRadioButtonGroupListener(SfaRadioButtonGroupListener listener) {
        this.groupListener = listener;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    private int indexOf(Object value) {
        for (int i = 0; i < buttons.size(); i++) {
            if (Objects.equals(buttons.get(i).getValue(), value)) {
                return i;
            }
        }
        return -1;
    }
}
