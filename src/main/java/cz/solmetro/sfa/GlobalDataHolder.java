/*
 * Keeps one process-wide map of keyed objects behind a static instance. Each value is stored
 * either directly or through a weak reference, so that the garbage collector may drop it. All
 * access is synchronized on the holder.
 */
package cz.solmetro.sfa;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

// Singleton simple holder for static data
public class GlobalDataHolder {
	private static final GlobalDataHolder holder = new GlobalDataHolder();

	public static final String GDH_STORECHECKQUESTIONNAIRES = "StoreCheckQuestionnaires";
	public static final String GDH_ACTIVITYQUESTIONNAIRE = "ActivityQuestionnaire";
	
	public enum ReferenceType { WEAK, STRONG };
	
	Map<String, Object> data = new HashMap<>();
	
	/**
	 * With WEAK, the map keeps only a WeakReference, and the object can vanish once no other code
	 * holds it. Any other type, including null, stores a strong reference. An existing key is
	 * overwritten.
	 */
	public synchronized void put(String key, Object obj, ReferenceType rType) {
		if (ReferenceType.WEAK.equals(rType)) {
			data.put(key, new WeakReference<>(obj));
		} else {
			data.put(key, obj);
		}		
	}
	
	/**
	 * Unwraps weak entries, so a collected object reads as null, just like a missing key.
	 */
	public synchronized Object get(String key) {
		Object obj = data.get(key);
		
		if (obj == null) {
			return null;
		}
		
		if (obj instanceof WeakReference<?>) {
			return ((WeakReference<?>) obj).get();
		} 
		
		return obj;
	}
	
	/**
	 * Reads through get before removing, so a collected weak entry is still removed and returns
	 * null.
	 */
	public synchronized Object pop(String key) {
		Object obj = this.get(key);
		data.remove(key);
		return obj;
	}
	
	public static GlobalDataHolder getInstance() {
		return holder;
	}
}
