/*
 * Single no-argument callback for signalling that text was cleared.
 */
package cz.solmetro.amber.ui.clearableedittext;

public interface OnTextClearedListener
{
    void onTextCleared();
}
