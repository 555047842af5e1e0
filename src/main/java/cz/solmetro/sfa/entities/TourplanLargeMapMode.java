/*
 * Holds a Boolean setting persisted under a fixed key in the application context, exposed as a
 * changeable value.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

public final class TourplanLargeMapMode extends ChangeableValueWrap<Boolean> {

	public TourplanLargeMapMode(Context applicationContext) {
		super(new SimplePersistedValue<Boolean>(applicationContext, Boolean.class,
				"cz.solmetro.sfa.entities.TourplanLargeMapMode.Mode"));
	}
}
