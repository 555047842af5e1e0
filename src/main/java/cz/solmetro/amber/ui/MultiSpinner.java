/*
 * Keeps a list of named items and a parallel array of flags, one per item, which setItems always
 * replaces together so their indexes line up. The closed spinner shows a single-entry adapter that
 * updateText rebuilds after every change. performClick copies the flags into a dialog, and only
 * the OK button copies them back, redraws the text and notifies the listener. setSelected changes
 * the flags from code and never notifies.
 */
package cz.solmetro.amber.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cz.solmetro.amber.entities.INameProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner for choosing several items: a tap opens a dialog with a check box per item, and the
 * closed spinner shows the chosen names, or the "all" text when nothing is chosen (no
 * restriction).
 */
public class MultiSpinner extends Spinner {

    public interface MultiSpinnerListener {
        /**
         * @param selected one flag per item, in item order
         * @param id       the view id of the spinner
         */
        void onItemsSelected(boolean[] selected, int id);
    }

    /**
     * Own copy of the items, so later changes to the list passed to setItems do not change the
     * spinner.
     */
    private final List<INameProvider> items = new ArrayList<>();
    /**
     * Same length as items at all times; getSelected, setSelected and updateText index both with
     * one loop counter.
     */
    private boolean[] selected = new boolean[0];
    private String allText = "";
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the items; nothing is chosen afterwards. The listener may be null.
     */
    public void setItems(List<? extends INameProvider> items, String allText, MultiSpinnerListener listener) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.selected = new boolean[this.items.size()];
        this.allText = allText;
        this.listener = listener;
        updateText();
    }

    public List<INameProvider> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    /**
     * The chosen items in item order; empty, never null, when nothing is chosen.
     */
    @SuppressWarnings("unchecked")
    public <T extends INameProvider> List<T> getSelected() {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                result.add((T) items.get(i));
            }
        }
        return result;
    }

    /**
     * Chooses the items equal to the given ones; null chooses nothing. The listener is not
     * called.
     */
    public void setSelected(List<?> values) {
        Arrays.fill(selected, false);
        if (values != null) {
            for (int i = 0; i < items.size(); i++) {
                // Matching uses the items' equals through contains, so the given list may hold
                // equal copies rather than the same objects, and its order and duplicates do not
                // matter.
                selected[i] = values.contains(items.get(i));
            }
        }
        updateText();
    }

    @Override
    public boolean performClick() {
        // With no items there is nothing to choose, so true reports the click as handled without
        // opening a dialog.
        if (items.isEmpty()) {
            return true;
        }

        // The dialog edits a copy, so Cancel or dismissing the dialog leaves the chosen items as
        // they were.
        final boolean[] checked = selected.clone();
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
        }

        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    selected = checked;
                    updateText();
                    if (listener != null) {
                        // The listener gets its own copy, so changing that array does not change
                        // what the spinner holds.
                        listener.onItemsSelected(selected.clone(), getId());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void updateText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(items.get(i).getName());
            }
        }
        // The adapter holds one string, the chosen names joined by commas; e.g. items A, B, C with
        // flags true, false, true give "A, C", and with no flag set it shows allText.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{text.length() == 0 ? allText : text.toString()}));
    }
}
