/*
 * Guards a Procedure behind one runtime permission, checked anew on every execute against the
 * context of the FragmentOrActivity.
 */
package cz.solmetro.amber.ui;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Procedure;

/**
 * Runs the procedure when the permission is granted; otherwise asks for it, and the caller's
 * onRequestPermissionsResult gets the answer under the callback id (the procedure does not run
 * then).
 */
public final class GrantPermission<ARG> implements Procedure<ARG> {

    private final FragmentOrActivity parent;
    private final String permission;
    private final int permissionCallbackID;
    private final Procedure<ARG> origin;

    public GrantPermission(FragmentOrActivity parent, String permission, int permissionCallbackID, Procedure<ARG> origin) {
        this.parent = parent;
        this.permission = permission;
        this.permissionCallbackID = permissionCallbackID;
        this.origin = origin;
    }

    @Override
    public void execute(ARG arg) throws Exception {
        if (ContextCompat.checkSelfPermission(parent.context(), permission) == PackageManager.PERMISSION_GRANTED) {
            // Runs synchronously, so exceptions from the procedure reach the caller.
            origin.execute(arg);
        } else {
            // The caller has to run the procedure again after its result handler sees the grant;
            // this object keeps no pending argument.
            parent.requestPermissions(new String[]{permission}, permissionCallbackID);
        }
    }
}
