/*
 * Shows the items of one SKU catalogue. The activity reads the catalogue id from its launch intent
 * and loads that catalogue so its name becomes the title. It then hosts a list fragment that
 * receives the same id through its arguments. Callers build the launch intent with ActivityIntent,
 * and onCreate reads the id back through the same wrapper.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuCatalogue;

import java.util.UUID;

public class SkuCatalogueItemListActivity extends FragmentActivityBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.sku_catalogue_item_list_activity);

		setSupportActionBar((Toolbar) findViewById(cz.solmetro.amber.R.id.toolbar));
		setTitle(getDao(SkuCatalogue.class).load(new ActivityIntent(getIntent()).skuCatalogueId()).getName());

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation; otherwise a fresh fragment would replace the restored one.
        if (getSupportFragmentManager().findFragmentById(R.id.pnlContainer) == null)
        {
			SkuCatalogueItemListFragment fragment = new SkuCatalogueItemListFragment();
			fragment.setArguments(new SkuCatalogueItemListFragment.Args(new ActivityIntent(getIntent()).skuCatalogueId()).asBundle());
			getSupportFragmentManager().beginTransaction().replace(R.id.pnlContainer, fragment).commit();
        }
    }

	/**
	 * Typed wrapper around an Intent: the id is stored as a Serializable extra and read back by a
	 * cast, giving null when the extra is absent.
	 */
	public final static class ActivityIntent implements IntentEx
	{
		private final String EXTRA_SKU_CATALOGUE_ID = "cz.solmetro.sfa.ui.products.SkuCatalogueItemListActivity.ActivityIntent.SkuCatalogueId";

		private final Intent intent;

		public ActivityIntent(Intent intent)
		{
			this.intent = intent;
		}

		public ActivityIntent(Context context, UUID skuCatalogueId)
		{
			this(new Intent(context, SkuCatalogueItemListActivity.class));

			intent.putExtra(EXTRA_SKU_CATALOGUE_ID, skuCatalogueId);
		}

		public UUID skuCatalogueId()
		{
			return (UUID) intent.getSerializableExtra(EXTRA_SKU_CATALOGUE_ID);
		}

		@Override
		public Intent asIntent()
		{
			return intent;
		}
	}
}
