/*
 * Chooses between the icon and bar renderings of an entity's state while the app runs. The public
 * constructors reduce their arguments to an action-bar-prepared control plus drawable and colour
 * functions. They then build both renderings over that one control, keyed by a type string read
 * from organisation-unit settings. Every view, update and margin call asks the private control()
 * helper for the rendering, so view() and update() must resolve to the same key for update to find
 * the views it expects.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.filters.OrgUnitSettingFilter;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.value.Cached;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;

public final class EntityStateListItemControl<ENTITY> extends ActionBarPreparedListItemControlWrap<ENTITY> {
    public EntityStateListItemControl(final ListItemControl<ENTITY> origin
        , final Value<Context> context
        , @DrawableRes final int drawable
        , final Function<ENTITY, Integer> color) {
        // The drawable is fetched only when the Value is read, and requireNonNull turns a missing
        // resource into a NullPointerException at that point.
        this(origin, () -> Objects.requireNonNull(ContextCompat.getDrawable(context.value(), drawable)), color);
    }

    public EntityStateListItemControl(final ListItemControl<ENTITY> origin, final Value<Drawable> drawable, final Function<ENTITY, Integer> color) {
        this(origin, e -> drawable.value(), color);
    }

    public EntityStateListItemControl(final ListItemControl<ENTITY> origin, final Function<ENTITY, Drawable> drawable, final Function<ENTITY, Integer> color) {
        this(new DefaultActionBarPreparedListItemControl<>(origin), drawable, color);
    }

    public EntityStateListItemControl(final ActionBarPreparedListItemControl<ENTITY> origin, final Function<ENTITY, Drawable> drawable, final Function<ENTITY, Integer> color) {
        // Queries active settings of one fixed type with the filter's orgUnitId left null, and
        // uses the string value of only the first result; no result or a null value yields an
        // empty string.
        this(new Cached<>(() -> {
            OrgUnitSettingFilter filter = new OrgUnitSettingFilter();
            filter.state = EntityState.Active;
            filter.settingTypeId = UUID.fromString("A4DA4CB4-DD59-4105-AD7D-A73F0ED4DAC1");
            filter.orgUnitId = null;
            List<OrgUnitSetting> settings = Application
                .getInstance()
                .getDao(OrgUnitSetting.class)
                .getByFilter(filter);

            if (settings.size() > 0) {
                OrgUnitSetting setting = settings.get(0);
                if (setting.getValueString() != null) {
                    return setting.getValueString();
                }
            }

            return "";
        }), new MapOf<>(new MapEntry<>("icon", new EntityStateAsIconListItemControl<>(origin, drawable, color)), new MapEntry<>("bar", new EntityStateAsBarListItemControl<>(origin, color))));
    }

    private EntityStateListItemControl(final Value<String> type
        , final Map<String, ActionBarPreparedListItemControl<ENTITY>> controls) {
        super(new ActionBarPreparedListItemControl<ENTITY>() {
            @Override
            public View view(ViewGroup parent) throws Exception {
                return control().view(parent);
            }

            @Override
            public void update(View view, ENTITY entity, int index) throws Exception {
                control().update(view, entity, index);
            }

            @Override
            public int leftMargin(Context context) throws Exception {
                return control().leftMargin(context);
            }

            @Override
            public int rightMargin(Context context) throws Exception {
                return control().rightMargin(context);
            }

            private ActionBarPreparedListItemControl<ENTITY> control() throws Exception {
                // Example: a setting value of "BAR" becomes "bar" and picks the bar rendering; an
                // empty or unrecognised value falls through to "icon", which the public
                // constructors always put in the map.
                String t = type.value().toLowerCase();

                if (controls.containsKey(t)) {
                    return Objects.requireNonNull(controls.get(t));
                } else if (controls.containsKey("icon")) {
                    return Objects.requireNonNull(controls.get("icon"));
                } else if (controls.size() > 0) {
                    // Reached only for maps without an "icon" key; the first value the map's
                    // iterator returns is used.
                    return controls.values().iterator().next();
                } else {
                    throw new NoSuchElementException("Map must contain at least one element");
                }
            }
        });
    }
}
