/*
 * Returns the sync section's menu id while the main tenant's last sync row version is 0. Otherwise
 * it returns the text of the given default, computed inside the lambda handed to TextWrap.
 */
package cz.solmetro.sfa.ui.main;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.text.TextWrap;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.sync.SyncFragment;

public final class NoDataMainInitialItem
        extends TextWrap {
    public NoDataMainInitialItem(Text def) {
        super(() -> {
            if (SettingCore.getLastSyncRowVersion(
                    SfaApp.getInstance().getSyncManager().getMainTenant()) == 0) {
                return String.valueOf(SyncFragment.MENU_ID);
            }
            return def.asString();
        });
    }
}
