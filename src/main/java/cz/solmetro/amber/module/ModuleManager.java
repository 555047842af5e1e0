/*
 * Loads modules once, at construction, through ModuleLoader, and on init calls init on each in the
 * dependency-sorted order the loader returned.
 */
package cz.solmetro.amber.module;

public final class ModuleManager {
	private Module[] _modules;
	
	public ModuleManager(ModuleLoader loader) {
		_modules = loader.loadModules();
	}
	
	public Module[] getModules() {
		return _modules;
	}
	
	public void init() {
		for (Module module : _modules) {
			module.init();
		}
	}
}
