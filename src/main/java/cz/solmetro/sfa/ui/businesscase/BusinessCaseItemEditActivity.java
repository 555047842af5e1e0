/*
 * Opens the business case item editor. The activity hands its feature itself, its suitcase and
 * bag, and the ids read from the intent that launched it. ActivityIntent both builds that intent
 * and reads its extras back.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.feature.Feature;

import java.util.UUID;

public class BusinessCaseItemEditActivity extends ControlActivityBase {

	@Override
	protected Feature feature() throws Exception {
		// The suppliers defer reading the intent until the feature asks for the ids.
		return new BusinessCaseItemEditFeature(
				() -> this
				, () -> this.suitcase()
				, () -> this.bag()
				, () -> new ActivityIntent(this.getIntent()).businessCaseId()
				, () -> new ActivityIntent(this.getIntent()).defaultSkuId());
	}

	public static final class ActivityIntent implements IntentEx {

		/**
		 * Extra keys are prefixed with the class name.
		 */
		private static final String EXTRA_BUSINESS_CASE_ID = ActivityIntent.class.getName() + ".BusinessCaseId";
		private static final String EXTRA_DEFAULT_SKU_ID = ActivityIntent.class.getName() + ".DefaultSkuId";

		private final Intent intent;

		public ActivityIntent(Context context, UUID businessCaseId) {
			this(context, businessCaseId, null);
		}

		/**
		 * The SKU extra is added only when one is given, so defaultSkuId returns null when it was
		 * omitted.
		 */
		public ActivityIntent(Context context, UUID businessCaseId, UUID defaultSkuId) {
			this(new Intent(context, BusinessCaseItemEditActivity.class));
			this.intent.putExtra(EXTRA_BUSINESS_CASE_ID, businessCaseId);
			if (defaultSkuId != null) {
				this.intent.putExtra(EXTRA_DEFAULT_SKU_ID, defaultSkuId);
			}
		}

		private ActivityIntent(Intent intent) {
			this.intent = intent;
		}

		public UUID businessCaseId() {
			return (UUID) this.intent.getSerializableExtra(EXTRA_BUSINESS_CASE_ID);
		}

		public UUID defaultSkuId() {
			return (UUID) this.intent.getSerializableExtra(EXTRA_DEFAULT_SKU_ID);
		}

		@Override
		public Intent asIntent() {
			return this.intent;
		}
	}
}
