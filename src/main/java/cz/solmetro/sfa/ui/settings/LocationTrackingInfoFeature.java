/*
 * Builds the location-tracking info screen as a nested control tree over one
 * LocationTrackingInfoContent snapshot, kept in the activity's bag under the key
 * LocationTrackingInfoData. The public constructor creates that bag entry with the content's
 * no-argument constructor. The private constructor builds the layout and hands it to FeatureWrap.
 * Inside an app bar, a progress control keyed by a fixed identifier string is given the bag item
 * and wraps a details control with two groups, service status and last position. Each field reads
 * content.value() through a lambda, so its text comes from the snapshot the bag item holds when
 * the lambda runs.
 */
package cz.solmetro.sfa.ui.settings;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.AppBarControl;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.Field;
import cz.solmetro.amber.ui.base.controls.common.GroupControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.WideFieldsControl;
import cz.solmetro.amber.ui.base.controls.text.BooleanAsText;
import cz.solmetro.amber.ui.base.controls.text.YesNo;
import cz.solmetro.amber.ui.base.feature.FeatureWrap;
import cz.solmetro.amber.ui.base.feature.LayoutFeature;
import cz.solmetro.sfa.R;

import java.text.DateFormat;

/**
 * Delegates all feature behaviour to the LayoutFeature built in createLayout; the class itself
 * only assembles it.
 */
public class LocationTrackingInfoFeature extends FeatureWrap {
    /**
     * Activity and bag arrive as Value suppliers, not instances. The same bag supplier is shared
     * by the content bag item and the progress control.
     */
    public LocationTrackingInfoFeature(
            Value<ControlActivityBase> activity,
            Value<Bag> bag
    ) {
        // Creates the content bag item from the bag, a fixed key, the content class and its
        // constructor, then passes it on with the same activity and bag.
        this(
                activity,
                bag,
                new BagItem<>(
                        bag,
                        () -> "LocationTrackingInfoData",
                        LocationTrackingInfoContent.class,
                        LocationTrackingInfoContent::new
                )
        );
    }

    /**
     * Kept separate from the public constructor so the bag item is built once and shared by every
     * field lambda in the layout.
     */
    private LocationTrackingInfoFeature(
            Value<ControlActivityBase> activity,
            Value<Bag> bag,
            BagItem<LocationTrackingInfoContent> content
    ) {
        super(createLayout(activity, bag, content));
    }

    /**
     * Returns the whole screen as a LayoutFeature. Every control receives the activity through
     * activity::value, except the app bar, which receives the Value itself.
     */
    private static LayoutFeature createLayout(
            Value<ControlActivityBase> activity,
            Value<Bag> bag,
            BagItem<LocationTrackingInfoContent> content
    ) {
        // The nesting order sets the screen structure. The app bar wraps the progress control,
        // which wraps a details control with two groups: a status group holding enabled, started,
        // running state and interval, and a position group holding date, latitude and longitude.
        // Yes/no and running/stopped texts come from booleans on the content. The interval is the
        // number followed by the short seconds unit, and the date uses the default date-time
        // format. When there is no stored position, these fields show the zero coordinates and
        // current date that the content's load sets.
        return new LayoutFeature(
                activity::value,
                new AppBarControl(
                        activity,
                        R.string.location_info_title,
                        new ProgressControl(
                                activity::value,
                                bag,
                                () -> "3516465f-bbc5-44c2-a941-d418dbcaccfb",
                                content,
                                new DetailsControl(
                                        activity::value,
                                        new GroupControl(
                                                activity::value,
                                                R.string.location_info_service_status,
                                                new SegmentControl(
                                                        activity::value,
                                                        new WideFieldsControl(
                                                                activity::value,
                                                                new StandardField(
                                                                        activity::value,
                                                                        R.string.location_info_is_enabled,
                                                                        new YesNo(activity::value, () -> content.value().isEnabled())
                                                                ),
                                                                new StandardField(
                                                                        activity::value,
                                                                        R.string.location_info_is_started,
                                                                        new YesNo(activity::value, () -> content.value().isStarted())
                                                                ),
                                                                new StandardField(
                                                                        activity::value,
                                                                        R.string.location_info_actual_status,
                                                                        new BooleanAsText(
                                                                                activity::value,
                                                                                () -> content.value().status(),
                                                                                R.string.location_info_state_running,
                                                                                R.string.location_info_state_stopped
                                                                        )
                                                                ),
                                                                new StandardField(
                                                                        activity::value,
                                                                        R.string.location_info_interval,
                                                                        () -> content.value().interval() + " " + activity.value().getString(R.string.second_short)
                                                                )
                                                        )
                                                )
                                        ),
                                        new GroupControl(
                                                activity::value,
                                                R.string.location_info_last_position,
                                                new SegmentControl(
                                                        activity::value,
                                                        new WideFieldsControl(
                                                                activity::value,
                                                                new StandardField(
                                                                        activity::value,
                                                                        R.string.date,
                                                                        () -> DateFormat.getDateTimeInstance().format(content.value().date())
                                                                ),
                                                                new StandardField(
                                                                        activity::value,
                                                                        R.string.latitude,
                                                                        () -> content.value().latitude().toString()
                                                                ),
                                                                new StandardField(
                                                                        activity::value,
                                                                        R.string.longitude,
                                                                        () -> content.value().longitude().toString()
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                )
        );

    }
}
