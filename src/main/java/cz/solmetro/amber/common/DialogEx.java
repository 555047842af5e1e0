/*
 * Declares one accessor that builds an Android Dialog, which may throw IOException.
 */
package cz.solmetro.amber.common;

import android.app.Dialog;

import java.io.IOException;

public interface DialogEx {
    Dialog asDialog() throws IOException;
}
