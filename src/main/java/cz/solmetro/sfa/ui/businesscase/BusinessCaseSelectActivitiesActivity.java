/*
 * Opens a screen that links activities to one business case, carrying the case id in an Intent
 * extra. ActivityIntent writes the id under a key derived from a class name. feature() reads the
 * id back with the same key and passes it, along with the activity, suitcase and bag, to the
 * feature that builds the screen.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.amber.text.TextWrap;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.feature.Feature;

import java.util.UUID;

public class BusinessCaseSelectActivitiesActivity extends ControlActivityBase {

    /**
     * The extra key is this class's name plus the ".BusinessCaseId" suffix. The writer and the
     * reader each create a fresh instance, so they always produce the same string.
     */
    private static final class ExtraBusinessCaseId extends TextWrap {

        public ExtraBusinessCaseId() {
            super(new TextOf(ExtraBusinessCaseId.class.getName() + ".BusinessCaseId"));
        }

    }

    public static final class ActivityIntent implements IntentEx {

        private final Value<Context> context;
        private final Text businessCaseExtraName;
        private final Value<UUID> businessCaseId;

        public ActivityIntent(Value<Context> context, Value<UUID> businessCaseId) {
            this.context = context;
            this.businessCaseExtraName = new ExtraBusinessCaseId();
            this.businessCaseId = businessCaseId;
        }

        /**
         * The context and the id are read only when the Intent is built, not when ActivityIntent
         * is constructed.
         */
        @Override
        public Intent asIntent() throws Exception {
            Intent intent = new Intent(context.value(), BusinessCaseSelectActivitiesActivity.class);
            intent.putExtra(businessCaseExtraName.asString(), businessCaseId.value());
            return intent;
        }
    }

    @Override
    protected Feature feature() throws Exception {
        // Every dependency is passed as a supplier. The id supplier reads the extra again on each
        // call and casts it to UUID, and it yields null if the extra is absent.
        return new BusinessCaseSelectActivitiesFeature(() -> this, () -> suitcase(), () -> bag(), () -> (UUID) getIntent().getSerializableExtra(new ExtraBusinessCaseId().asString()));
    }

}
