/*
 * Keypad-style commands sent to an input: insert text, clear, backspace, step up or down by one,
 * and switch between active and inactive.
 */
package cz.solmetro.sfa.ui.skuselect;

public interface IInputReceiver {
    void insertText(String text);
    void clear();
    void back();
    void increment();
    void decrement();
    void activate();
    void deactivate();
}
