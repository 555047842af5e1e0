/*
 * Holds per-mode flags for the sync screen: STANDARD shows the full-sync menu item and log footer,
 * and SYNCHRONIZATION_SETUP hides both.
 */
package cz.solmetro.sfa.ui.sync;

public enum SyncFragmentMode {
	STANDARD(true, true),
	SYNCHRONIZATION_SETUP(false, false);
	
	private final boolean _menuItemFullSyncVisible;
	private final boolean _logVisible;

	SyncFragmentMode(boolean menuItemFullSyncVisible, boolean logVisible) {
		_menuItemFullSyncVisible = menuItemFullSyncVisible;
		_logVisible = logVisible;
	}
	
	public boolean isMenuItemFullSyncVisible() {
		return _menuItemFullSyncVisible;
	}

	public boolean isLogVisible() {
		return _logVisible;
	}	
}
