/*
 * Builds the list row for one journey log by nesting list item controls. The main row shows the
 * name and the odometer change with a " km" suffix. An info row shows the start location and the
 * journey type name, and an info text line shows the end location. The outer state control adds an
 * icon chosen by journey type and a fixed blue colour.
 */
package cz.solmetro.sfa.ui.journeylog;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.ui.base.controls.list.ActionBarPreparedListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.JourneyLog;

public final class JourneyLogItemListItemControl extends ActionBarPreparedListItemControlWrap<JourneyLog> {
    public JourneyLogItemListItemControl(Context context) {
        // Each control wraps the next one: the details block inside the entity state control,
        // inside the action bar wrapper.
        super(
                new EntityStateListItemControl<>(
                        new DetailsListItemControl<JourneyLog>(
                                new MainRowListItemControl<JourneyLog>(
                                        JourneyLog::getName,
                                        journeyLog -> TextUtils.formatDecimal(journeyLog.getChangeOdometer()) + " km"
                                ),
                                new InfoRowListItemControl<JourneyLog>(
                                        JourneyLog::getStartLocation,
                                        journeyLog -> journeyLog.getJourneyType().getName()
                                ),
                                new InfoTextListItemControl<JourneyLog>(
                                        JourneyLog::getEndLocation
                                )
                        ),
                        journeyLog -> {
                            // OFFICIAL gets the sedan icon and PRIVATE the sports car icon; any
                            // other value falls through to the sedan icon below.
                            switch(journeyLog.getJourneyType()) {
                                case OFFICIAL:
                                    return ContextCompat.getDrawable(context, R.drawable.ic_car_sedan_centered);
                                case PRIVATE:
                                    return ContextCompat.getDrawable(context, R.drawable.ic_car_sports_centered);
                            }
                            return ContextCompat.getDrawable(context, R.drawable.ic_car_sedan_centered);
                        },
                        journeyLog -> ContextCompat.getColor(context, R.color.blue01)
                )
        );
    }
}
