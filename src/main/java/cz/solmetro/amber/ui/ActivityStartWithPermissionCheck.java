/*
 * Builds a permission-gated activity launch by wrapping an ActivityStart for the intent in a
 * GrantPermission, together with the permission name and callback id; that composite is what this
 * ProcedureWrap delegates to.
 */
package cz.solmetro.amber.ui;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.procedure.ProcedureWrap;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ActivityStartWithPermissionCheck<ARG> extends ProcedureWrap<ARG> {

    public ActivityStartWithPermissionCheck(FragmentOrActivity self, IntentEx intent, String permission, int permissionCallbackID) {
        // Passes -1 as the result code, which ActivityStart treats as a plain start.
        this(self, intent, -1, permission, permissionCallbackID);
    }

    public ActivityStartWithPermissionCheck(FragmentOrActivity fragmentOrActivity, IntentEx intent, int resultCode, String permission, int permissionCallbackID) {
        super(new GrantPermission<>(fragmentOrActivity, permission, permissionCallbackID, new ActivityStart<>(fragmentOrActivity, intent, resultCode)));
    }
}
