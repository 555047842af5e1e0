/*
 * Deprecated contract whose onSave takes arbitrary data and returns a boolean.
 */
package cz.solmetro.amber.ui;

@Deprecated
public interface SavableFragment {
	boolean onSave(Object data);
}
