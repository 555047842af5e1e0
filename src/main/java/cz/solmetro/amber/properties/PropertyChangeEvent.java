/*
 * Gathers property changes under one event source. Through addChange it keeps at most one entry
 * per property, folding a repeated change into the earlier entry, and createForProperty splits one
 * property's entry out into an event of its own.
 */
package cz.solmetro.amber.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

public class PropertyChangeEvent extends EventObject {
	private static final long serialVersionUID = 2149901052328010978L;
	private List<PropertyChange> _changes = new ArrayList<PropertyChange>();
	
	public PropertyChangeEvent(Object source) {
		super(source);
	}
	
	public PropertyChangeEvent(Object source, PropertyChange change) {
		this(source);
		_changes.add(change);		
	}
	
	public List<PropertyChange> getChanges(){
		return Collections.unmodifiableList(_changes);
	}

	public void clearChanges() {
		_changes.clear();
	}
	
	public void addChange(PropertyChange change) {
		PropertyChange exist = getByProperty(change.getProperty());
		// Merging keeps the oldest old value and the newest new value, so A→B followed by B→C is
		// stored as A→C.
		PropertyChange c = exist == null ? change : new PropertyChange(change.getProperty(), exist.getOldValue(), change.getNewValue());
		// The earlier entry is removed from the list, so lookups return the merged one.
		if (exist != null) {
			_changes.remove(exist);
		}
		_changes.add(c);
	}

	/**
	 * The new event's source is the property itself; if no change exists for that property, the
	 * event holds a single null entry.
	 */
	public PropertyChangeEvent createForProperty(IEntityProperty<?, ?> property) {
		PropertyChange change = getByProperty(property);
		return new PropertyChangeEvent(property, change);
	}
	
	private PropertyChange getByProperty(IEntityProperty<?, ?> property){
		for (PropertyChange change : _changes){
			if (change.getProperty().equals(property)){
				return change;
			}
		}
		return null;
	}
}
