/*
 * Callback that receives a PropertyChangeEvent carrying the collected property changes.
 */
package cz.solmetro.amber.properties;

import java.util.EventListener;

public interface PropertyChangeListener extends EventListener {
	public void propertyChange(PropertyChangeEvent event);
}
