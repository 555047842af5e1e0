/*
 * Hosts a screen whose content comes from a Feature supplied by the subclass, and gives it two
 * keyed stores with observers. The suitcase holds Serializable values keyed by class name.
 * onSaveInstanceState copies it into the saved-state bundle, and onCreate reads it back. The bag
 * is a retained PreservedFragment whose map holds any object across recreation without
 * serialization. onCreate first adds that fragment and restores the suitcase, then applies the
 * feature, so both stores are ready when the feature runs. Registered procedures fill and prepare
 * the options menu.
 */
package cz.solmetro.amber.ui.base;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.feature.Feature;
import cz.solmetro.amber.utils.EnvironmentUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Cached;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ControlActivityBase extends AppCompatActivity implements Suitcase {

	/**
	 * Tag under which onCreate registers the retained fragment and bag() finds it again.
	 */
	private static final String PRESERVED_FRAGMENT_TAG = "cz.solmetro.amber.ui.base.ControlActivityBase.Bag";
	/**
	 * Key of the nested bundle that carries all suitcase entries through saved state.
	 */
	private static final String PERMANENT_DATA_KEY = "cz.solmetro.amber.ui.base.ControlActivityBase.PermanentData";

	/**
	 * onCreate applies the feature reached through this value, and PreservedFragment.onDestroy
	 * clears it.
	 */
	private final Value<Feature> feature = new Cached<>(this::feature);

	/**
	 * Suitcase entries are keyed by the name of the class passed in. ConcurrentHashMap rejects
	 * null values, so putting a null item throws.
	 */
	private final Map<String, Serializable> suitcase = new ConcurrentHashMap<>();
	/**
	 * Suitcase observers per class name. They are not saved, so after recreation they must be
	 * registered again.
	 */
	private final Map<String, List<Procedure<Void>>> targets = new ConcurrentHashMap<>();

	/**
	 * Each procedure runs in the order added, every time the menu is created or prepared.
	 */
	private final List<Procedure<Menu>> onCreateOptionsMenuProcs = new ArrayList<>();
	private final List<Procedure<Menu>> onPrepareOptionsMenuProcs = new ArrayList<>();

	/**
	 * Any exception thrown here, or by apply, is caught in onCreate, which then replaces the
	 * screen with an error text.
	 */
	protected abstract Feature feature() throws Exception;

	public void addOnCreateOptionsMenuProcs(Procedure<Menu> value) {
		onCreateOptionsMenuProcs.add(value);
	}

	public void addOnPrepareOptionsMenuProcs(Procedure<Menu> value) {
		onPrepareOptionsMenuProcs.add(value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A retained fragment survives recreation, so it is added only when missing. commitNow
		// makes it findable at once, so bag() already works while the feature is applied below.
		if (getSupportFragmentManager().findFragmentByTag(PRESERVED_FRAGMENT_TAG) == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.add(new PreservedFragment(), PRESERVED_FRAGMENT_TAG)
				.commitNow();
		}

		if (savedInstanceState != null) {
			Bundle permanentDataAsBundle = savedInstanceState.getBundle(PERMANENT_DATA_KEY);
			if (permanentDataAsBundle != null) {
				// Each saved key is a class name. The value cannot be null, because the map it was
				// copied from holds no nulls.
				for (String fragmentType : permanentDataAsBundle.keySet()) {
					suitcase.put(fragmentType, Objects.requireNonNull(permanentDataAsBundle.getSerializable(fragmentType)));
				}
			}
		}

		EnvironmentUtils.disableOrientationChange(this);
		EnvironmentUtils.refreshLocale(this);

		// Runs after the suitcase is restored, so the feature sees values saved before recreation.
		try {
			feature.value().apply();
		} catch (Exception e) {
			LogMessage.logException(e);
			TextView tv = new TextView(this);
			tv.setText(R.string.unknown_error);
			setContentView(tv);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Bundle permanentDataAsBundle = new Bundle();

		for (Map.Entry<String, Serializable> entry : suitcase.entrySet()) {
			permanentDataAsBundle.putSerializable(entry.getKey(), entry.getValue());
		}
		outState.putBundle(PERMANENT_DATA_KEY, permanentDataAsBundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// The first failing procedure stops the rest. The half-built menu is then cleared and
			// a toast is shown instead.
			for (Procedure<Menu> proc : onCreateOptionsMenuProcs) {
				proc.execute(menu);
			}
		} catch (Exception ex) {
			LogMessage.logException(ex);
			menu.clear();
			ScreenUtils.showToast(this, R.string.unknown_error);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			for (Procedure<Menu> proc : onPrepareOptionsMenuProcs) {
				proc.execute(menu);
			}
		} catch (Exception ex) {
			LogMessage.logException(ex);
			menu.clear();
			ScreenUtils.showToast(this, R.string.unknown_error);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public <VALUE> VALUE value(Class<VALUE> typeKey, cz.solmetro.amber.Value<Serializable> item) throws Exception {
		String localTypeKey = typeKey.getName();
		synchronized (localTypeKey.intern()) {
			if (!suitcase.containsKey(localTypeKey)) {
				suitcase.put(localTypeKey, item.value());
			}
		}
		return Objects.requireNonNull(typeKey.cast(suitcase.get(typeKey.getName())));
	}

	@Override
	public <VALUE> void put(Class<VALUE> typeKey, Serializable item) throws Exception {
		String localTypeKey = typeKey.getName();
		synchronized (localTypeKey.intern()) {
			suitcase.put(localTypeKey, item);
			announceInternal(localTypeKey);
		}
	}

	@Override
	public <VALUE> void putIfNotExists(Class<VALUE> typeKey, cz.solmetro.amber.Value<Serializable> item) throws Exception {
		String localTypeKey = typeKey.getName();
		synchronized (localTypeKey.intern()) {
			if (!suitcase.containsKey(localTypeKey)) {
				suitcase.put(localTypeKey, item.value());
			}
			announceInternal(localTypeKey);
		}
	}

	@Override
	public <VALUE> void observe(Class<VALUE> typeKey, Procedure<Void> target, boolean notifyIfExists) throws Exception {
		String localTypeKey = typeKey.getName();
		synchronized (localTypeKey.intern()) {
			if (!targets.containsKey(localTypeKey)) {
				targets.put(localTypeKey, new ArrayList<>());
			}
			Objects.requireNonNull(targets.get(localTypeKey)).add(target);
			if (notifyIfExists && suitcase.containsKey(localTypeKey)) {
				target.execute(null);
			}
		}
	}

	@Override
	public <VALUE> void announce(Class<VALUE> typeKey) throws Exception {
		String localTypeKey = typeKey.getName();
		synchronized (localTypeKey.intern()) {
			announceInternal(localTypeKey);
		}
	}

	/**
	 * Calls observers in registration order. An exception from one skips the rest and reaches the
	 * caller.
	 */
	private void announceInternal(String typeName) throws Exception {
		if (targets.containsKey(typeName)) {
			for (Procedure<Void> target : Objects.requireNonNull(targets.get(typeName))) {
				target.execute(null);
			}
		}
	}

	/**
	 * Throws if called before onCreate has added the fragment.
	 */
	protected final Bag bag() {
		return (PreservedFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(PRESERVED_FRAGMENT_TAG));
	}

	protected final Suitcase suitcase() {
		return this;
	}

	/**
	 * setRetainInstance keeps this instance, and so its content, across activity recreation.
	 * Unlike suitcase values, these need not be serializable, but they are not written to saved
	 * state.
	 */
	public static final class PreservedFragment extends Fragment implements Bag {

		private final Map<String, Object> content = new ConcurrentHashMap<>();
		private final Map<String, List<Procedure<Void>>> targets = new ConcurrentHashMap<>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setRetainInstance(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			try {
				((ControlActivityBase) Objects.requireNonNull(getActivity())).feature.value().clear();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// Detach happens with every activity recreation, so observers tied to the old activity
			// are dropped and must be registered again.
			targets.clear();
		}

		@Override
		public <VALUE> VALUE value(Text typeKey, Class<VALUE> typeType, cz.solmetro.amber.Value<VALUE> item) throws Exception {
			String key = typeKey.asString();
			synchronized (key.intern()) {
				if (!content.containsKey(key)) {
					content.put(key, item.value());
				}
			}
			return Objects.requireNonNull(typeType.cast(content.get(typeKey.asString())));
		}

		@Override
		public <VALUE> void put(Text typeKey, Class<VALUE> typeType, VALUE item) throws Exception {
			String key = typeKey.asString();
			synchronized (key.intern()) {
				content.put(key, item);
				announceInternal(key);
			}
		}

		@Override
		public <VALUE> void putIfNotExists(Text typeKey, Class<VALUE> typeType,
										   cz.solmetro.amber.Value<VALUE> item) throws Exception {
			String key = typeKey.asString();
			synchronized (key.intern()) {
				if (!content.containsKey(key)) {
					content.put(key, item.value());
				}
				announceInternal(key);
			}
		}

		@Override
		public void observe(Text typeKey, Procedure<Void> target, boolean notifyIfExists) throws Exception {
			String key = typeKey.asString();
			synchronized (key.intern()) {
				if (!targets.containsKey(key)) {
					targets.put(key, new ArrayList<>());
				}
				targets(key).add(target);
				if (notifyIfExists && content.containsKey(key)) {
					target.execute(null);
				}
			}
		}

		@Override
		public void announce(final Text typeKey) throws Exception {
			String key = typeKey.asString();
			synchronized (key.intern()) {
				announceInternal(key);
			}
		}

		private void announceInternal(String key) throws Exception {
			// Each observer is posted with runOnUiThread, which runs it at once when already on
			// the UI thread. An exception is logged and rethrown on that thread.
			if (targets.containsKey(key)) {
				for (final Procedure<Void> target : targets(key)) {
					getActivity().runOnUiThread(() -> {
						try {
							target.execute(null);
						} catch (Exception e) {
							LogMessage.logException(e);
							throw new RuntimeException(e);
						}
					});
				}
			}
		}

		/**
		 * Called only where the key is known to exist, after a containsKey check or after an empty
		 * list was put.
		 */
		private List<Procedure<Void>> targets(String key) throws Exception {
			return Objects.requireNonNull(targets.get(key));
		}
	}
}
