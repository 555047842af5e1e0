/*
 * Finds modules in the application's manifest metadata, creates each by reflection and returns
 * them ordered so each follows the Module classes it lists as dependencies. Every metadata key
 * starting with module. must hold a class name whose class has a public constructor taking
 * Application. Any failure during discovery or construction is rethrown as one RuntimeException.
 */
package cz.solmetro.amber.module;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cz.solmetro.amber.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public final class ModuleLoader {
	private static final String MANIFEST_MODULE_PREFIX = "module.";
	
	private final Application _application;
	
	public ModuleLoader(Application app) {
		_application = app;
	}
	
	public Module[] loadModules() {
		// Every exception from loading, checked or not, is wrapped in one RuntimeException, so
		// callers need not declare the reflective exceptions.
		try {
			return loadModulesSafe();
		} catch (Exception ex) {
			throw new RuntimeException("Loading modules failed", ex);
		}
	}
	
	private Module[] loadModulesSafe() throws PackageManager.NameNotFoundException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Bundle metaData = getApplicationMetaData();
		List<String> modulesKeys = new ArrayList<>(); 
		
		//Get all modules from manifest
		for (String key : metaData.keySet()) {
			// Only the key prefix is checked; the part after module. is not used, and Bundle key
			// order is unspecified, so the dependency sort alone sets the final order.
			if (key.startsWith(MANIFEST_MODULE_PREFIX)) {
				modulesKeys.add(key);
			}
		}
		
		List<Module> modules = new ArrayList<>();
		
		for (String moduleKey : modulesKeys) {
			// The value must be a fully qualified class name; a missing or non-string value makes
			// getString return null, which Class.forName rejects.
			Class<?> clazz = Class.forName(metaData.getString(moduleKey));
			Constructor<?> constructor = clazz.getConstructor(Application.class);
			// A class that is not a Module subclass fails this cast with a ClassCastException,
			// which is also wrapped by loadModules.
			modules.add((Module) constructor.newInstance(_application));
		}
		
		List<Module> sorted = sort(modules);
		Module[] result = new Module[sorted.size()];
		return sorted.toArray(result);
	}
	
	private Bundle getApplicationMetaData() throws PackageManager.NameNotFoundException {
		PackageManager packageManager = _application.getPackageManager();
		ApplicationInfo appInfo = packageManager.getApplicationInfo(_application.getPackageName(), PackageManager.GET_META_DATA);
		// Android leaves metaData null when the application declares no meta-data entries.
		return appInfo.metaData;
	}
	
	/**
	 * Makes repeated passes, adding each module whose Module-type dependencies are all already in
	 * result. Example: with B depending on A and the list [A, B], one pass adds A and then B; with
	 * [B, A], the first pass skips B and adds A, and the second pass adds B.
	 */
	private List<Module> sort(final List<Module> items) {
		List<Module> result = new ArrayList<>();
		
		while (result.size() < items.size()) {
			for (Module module : items) {
				if (result.contains(module)) {
					continue;
				}
				
				boolean add = true;
				
				for (Class<?> dependency : module.dependencies()) {
					// Dependencies that are not Module classes never block a module here.
					if (Module.class.isAssignableFrom(dependency)) {
						boolean found = false;
						
						for (Module resultModule : result) {
							// Exact class match, so an instance of a subclass of the dependency
							// does not satisfy it.
							if (resultModule.getClass().equals(dependency)) {
								found = true;
							}
						}
						
						if (!found) {
							add = false;
						}
					}
				}
				
				if (add) {
					result.add(module);
				}
			}
		}
		
		return result;
	}
}
