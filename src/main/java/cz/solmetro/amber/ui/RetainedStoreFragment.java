/*
 * Keeps one object per fragment class in a fragment that is retained across configuration changes,
 * so the map outlives the activity that owns it.
 */
package cz.solmetro.amber.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class RetainedStoreFragment extends Fragment {
	
	public static RetainedStoreFragment newInstance() {
		return new RetainedStoreFragment();
	}
	
	/**
	 * The map is only created in onCreate, so getObject and setObject must not be called before
	 * the fragment is created. setObject replaces any earlier object stored for the same class.
	 */
	private HashMap<Class<? extends Fragment>, Object> fragmentObjects;
	
	public RetainedStoreFragment() { }
	
	public Object getObject(Class<? extends Fragment> clazz) {
		return fragmentObjects.get(clazz);
	}
	
	public void setObject(Class<? extends Fragment> clazz, Object o) {
		fragmentObjects.put(clazz, o);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		fragmentObjects = new HashMap<>();
	}

}
