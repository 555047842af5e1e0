/*
 * Stores one selectable entity for an EntitySelection as an id, a display name and a selected
 * flag. Identity is the id alone: equals and hashCode both use only it, which is how rows are
 * matched when selections are compared or merged.
 */
package cz.solmetro.amber.sync.setup.definition;

import cz.solmetro.amber.utils.ToStringHelper;

import java.io.Serializable;
import java.util.UUID;

/**
 * Setting definition class for a row in an EntitySelection collection that can be enabled or disabled
 * 
 */
public class EntitySelectionRow implements Serializable {

	private static final long serialVersionUID = -4573852333374154136L;

	private UUID _id;
	private String _name;
	private boolean _isSelected;

	public UUID getId() {
		return _id;
	}

	public void setId(UUID value) {
		_id = value;
	}

	public String getName() {
		return _name;
	}

	public void setName(String value) {
		_name = value;
	}

	public boolean getIsSelected() {
		return _isSelected;
	}

	public void setIsSelected(boolean value) {
		_isSelected = value;
	}

	/**
	 * Only the selected flag is compared, so a renamed row with the same flag is not changed,
	 * while a null counterpart always is.
	 */
	public boolean isChanged(EntitySelectionRow old) {
		return old == null
				|| old.getIsSelected() != getIsSelected();

	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		if (!other.getClass().equals(getClass())) return false;

		return this.getId().equals(((EntitySelectionRow) other).getId());
	}

	@Override
	public int hashCode() {
		return this.getId().hashCode();
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
				.add("Id", _id)
				.add("Name", _name)
				.add("IsSelected", _isSelected)
				.toString();
	}

}
