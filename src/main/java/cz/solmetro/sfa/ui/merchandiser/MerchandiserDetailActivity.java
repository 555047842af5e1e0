/*
 * Shows one merchandiser's details. Callers build its intent with IntentBuilder, which stores the
 * merchandiser id as a string extra; onCreate parses it back and, only on first creation, places
 * the detail fragment in the container. The activity acts as the merchandiser provider for its
 * fragments, loading the entity from its DAO on each getMerchandiser call.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Merchandiser;
import cz.solmetro.sfa.ui.listeners.IMerchandiserProvider;

import java.util.UUID;

public class MerchandiserDetailActivity
	extends FragmentActivityBase
	implements View.OnClickListener, IMerchandiserProvider {

	public static final String EXTRA_MERCHANDISER_ID = "cz.solmetro.sfa.ui.merchandiser.MerchandiserDetailActivity.MerchandiserId";

	public static class IntentBuilder {
		private Context _context;
		private UUID _merchandiserId;

		public IntentBuilder setContext(Context context) {
			this._context = context;
			return this;
		}

		public IntentBuilder setMerchandiser(UUID merchandiserId) {
			this._merchandiserId = merchandiserId;
			return this;
		}

		public Intent build() {
			Intent intent = new Intent(this._context, MerchandiserDetailActivity.class);
			// Context and id must both be set before build; a null id throws NullPointerException
			// here.
			intent.putExtra(EXTRA_MERCHANDISER_ID, this._merchandiserId.toString());
			return intent;
		}
	}

	private UUID _merchandiserId;

	@IView
	View itemBack;

	public MerchandiserDetailActivity() {
		super();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandiser_detail_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// get merchandiser id from intent
		Intent intent = getIntent();
		// A missing extra or a non-UUID string makes fromString throw, so this screen needs an
		// intent made by IntentBuilder.
		_merchandiserId = UUID.fromString(intent.getStringExtra(EXTRA_MERCHANDISER_ID));

		// set content
		if (savedInstanceState == null) {
			// After recreation the fragment manager restores the detail fragment itself; replacing
			// it again would drop the restored instance and its state.
			initializeLayout();
		}
		itemBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.itemBack) {
			// close
			finish();
		}
	}

	/**
	 * Initialize layout.
	 */
	private void initializeLayout() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		MerchandiserDetailFragment detailFragment = MerchandiserDetailFragment.newInstance();
		transaction.replace(R.id.pnlContainer, detailFragment);
		transaction.commit();
	}

	/**
	 * Get merchandiser.
	 */
	@Override
	public Merchandiser getMerchandiser() {
		// Nothing is cached here; every call loads the merchandiser by id through the DAO.
		return getDao(Merchandiser.class).load(_merchandiserId);
	}

}
