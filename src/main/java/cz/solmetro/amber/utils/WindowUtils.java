/*
 * Static helpers that resize a DialogFragment's window and show or hide the soft keyboard for an
 * activity. Both dialog methods flush pending fragment transactions, copy the dialog window's
 * current attributes, set width and height, and write them back. The keyboard helpers go through
 * the system InputMethodManager.
 */
package cz.solmetro.amber.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Class with utils for manipulating with android windows.
 */
public final class WindowUtils {

    /**
     * Private constructor prevents instances, since every member is static.
     */
    private WindowUtils () {
    }

    public static void extendDialogToFullWidth (FragmentManager fm, DialogFragment dialog) {
		// Running pending transactions lets a dialog that was just shown create its Dialog and
		// window before they are read below.
		fm.executePendingTransactions();

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window dialogWindow = dialog.getDialog().getWindow();

		// Copying first keeps all other window attributes and changes only the size.
		params.copyFrom(dialogWindow.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(params);
    }

    /**
     * Same steps as extendDialogToFullWidth, except the width is the given value, either pixels or
     * a LayoutParams constant.
     */
    public static void setDialogWidth (FragmentManager fm, DialogFragment dialog, int width) {
        fm.executePendingTransactions();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window dialogWindow = dialog.getDialog().getWindow();

        params.copyFrom(dialogWindow.getAttributes());
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(params);
    }

    public static void hideSoftKeyboard(Activity activity) {
		// With no focused view there is no window token to pass, so the call does nothing.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

    public static void showSoftKeyboard(Activity activity, View focusView) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus is requested first because showSoftInput targets the view that has focus.
        focusView.requestFocus();
        imm.showSoftInput(focusView, 0);
    }
}
