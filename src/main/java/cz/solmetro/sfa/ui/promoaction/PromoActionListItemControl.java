/*
 * Builds the list row for a promo-action tuple by composing reusable list-item controls. A name
 * text picks one of two layouts from a map. The "default" layout shows the action name, its type
 * with the action date range, and the promotion mode with the validity range. The
 * "promotion_mode_products" layout puts the promotion mode and action dates on one line and lists
 * the action's SKU or category names below. The whole row is wrapped in a state control that
 * supplies a percent icon and a colour derived from the tuple's check state.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Joined;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionTuple;
import cz.solmetro.sfa.ui.controls.list.LabeledQuestionnaireIndicatorListItemControl;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

public class PromoActionListItemControl extends ListItemControlWrap<PromoActionTuple> {

    /**
     * The activity is supplied lazily through Value for formatting dates, loading drawables and
     * resolving colours. The name selects the layout. activitySfa is dereferenced only when a
     * tuple has no instance but can be checked, to get the realization date.
     */
    public PromoActionListItemControl(Value<Activity> activity, Text name, ActivitySfa activitySfa) {
        super(
                new EntityStateListItemControl<>(
                        new ListItemControlByText<>(
                                name,
                                new MapOf<>(
                                        new MapEntry<>("default",
                                                new LabeledQuestionnaireIndicatorListItemControl<>(
                                                        activity::value,
                                                        tuple -> tuple.getPromoAction().getName(),
                                                                new InfoRowListItemControl<>(
                                                                        tuple -> tuple.getPromoAction().getActionType().getName(),
                                                                        new SfaDateRangeString<>(
                                                                                activity::value,
                                                                                tuple -> tuple.getPromoAction().getActionFrom(),
                                                                                tuple -> tuple.getPromoAction().getActionTo()
                                                                        )
                                                                ),
                                                                new InfoRowListItemControl<>(
                                                                        new EmptyIfNull<>(
                                                                                tuple -> tuple.getPromoAction().getPromotionModeUid(),
                                                                                tuple -> tuple.getPromoAction().getPromotionMode().getName()
                                                                        ),
                                                                        new SfaDateRangeString<>(
                                                                                activity::value,
                                                                                tuple -> tuple.getPromoAction().getValidFrom(),
                                                                                tuple -> tuple.getPromoAction().getValidTo()
                                                                        )
                                                                )
                                                )
                                        ),
                                        new MapEntry<>("promotion_mode_products",
                                                new LabeledQuestionnaireIndicatorListItemControl<>(
                                                        activity::value,
                                                        new Joined<>(
                                                                " ",
                                                                new EmptyIfNull<>(
                                                                        tuple -> tuple.getPromoAction().getPromotionModeUid(),
                                                                        tuple -> tuple.getPromoAction().getPromotionMode().getName()
                                                                ),
                                                                new SfaDateRangeString<>(
                                                                        activity::value,
                                                                        tuple -> tuple.getPromoAction().getActionFrom(),
                                                                        tuple -> tuple.getPromoAction().getActionTo()
                                                                )
                                                        ),
                                                        new LongTextListItemControl<>(
                                                                tuple -> {
                                                                    // Each appended name is separated by a newline,
                                                                    // giving one name per line.
                                                                    StringBuilderEx sb = new StringBuilderEx();
                                                                    sb.setSeparator("\n");

                                                                    for (PromoActionSku promoActionSku :
                                                                            tuple.getPromoAction().getPromoActionSkus(PromoActionSku.class)) {
                                                                        // A SKU takes precedence over a category, and
                                                                        // entries with neither are skipped; for example SKU
                                                                        // "A", category "B" and an empty entry give "A\nB".
                                                                        if (promoActionSku.getSkuId() != null) {
                                                                            sb.append(promoActionSku.getSku().getName());
                                                                        } else if (promoActionSku.getSkuCategoryId() != null) {
                                                                            sb.append(promoActionSku.getSkuCategory().getName());
                                                                        }
                                                                    }

                                                                    return sb.toString();
                                                                }
                                                        )
                                                )
                                        )
                                )
                        ),
                        tuple -> ContextCompat.getDrawable(activity.value(), R.drawable.ic_symbol_percent),
                        tuple -> {
                            // If an instance exists, the colour is green when isCheckedAndValid is
                            // TRUE and orange when it is false or null. Without an instance, a
                            // checkable tuple is red when the check is mandatory and the action is
                            // valid for the activity's realization date, and blue otherwise; a
                            // tuple that cannot be checked is teal.
                            PromoActionInstance promoActionInstance = tuple.getPromoActionInstance();
                            if (promoActionInstance != null) {
                                return ContextCompat.getColor(activity.value(),
                                        promoActionInstance.isCheckedAndValid() != null && promoActionInstance.isCheckedAndValid()
                                        ? R.color.green02
                                        : R.color.orange01);
                            } else {
                                if (tuple.canBeCheck()) {
                                    return ContextCompat.getColor(activity.value(),
                                            tuple.getPromoAction().getIsCheckMandatory() && tuple.getPromoAction().isValidForCheck(activitySfa.getRealizationDate())
                                                    ? R.color.red01
                                                    : R.color.blue01);
                                } else {
                                    return ContextCompat.getColor(activity.value(), R.color.teal01);
                                }
                            }
                        }
                )
        );
    }

    /**
     * Delegates each view and update call to one control from the map, chosen by the lower-cased
     * name. It falls back to "default", then to the map's first value, and throws when the map is
     * empty. For example, the name "Promotion_Mode_Products" matches its key, while "other" falls
     * back to "default".
     */
    private static final class ListItemControlByText<ENTITY> extends ListItemControlWrap<ENTITY> {

        public ListItemControlByText(
                Text name,
                Map<String, ListItemControl<ENTITY>> controls) {
            super(
                    new ListItemControl<ENTITY>() {
                        @Override
                        public View view(ViewGroup parent) throws Exception {
                            return control().view(parent);
                        }

                        @Override
                        public void update(View view, ENTITY entity, int position) throws Exception {
                            control().update(view, entity, position);
                        }

                        private ListItemControl<ENTITY> control() throws Exception {
                            // The name is evaluated on every view and update call, so map keys
                            // have to be lower-case to match.
                            final String sName = name.asString().toLowerCase();
                            if (controls.containsKey(sName)) {
                                // requireNonNull rejects a key that maps to null.
                                return Objects.requireNonNull(controls.get(sName));
                            } else if (controls.containsKey("default")) {
                                return Objects.requireNonNull(controls.get("default"));
                            } else if (controls.size() > 0) {
                                // This is the first value in the map's iteration order, which
                                // depends on the map implementation.
                                return controls.values().iterator().next();
                            } else {
                                // With an empty map, this throws on every view and update call.
                                throw new NoSuchElementException("Map must contain at least one element");
                            }
                        }
                    }
            );
        }
    }
}
