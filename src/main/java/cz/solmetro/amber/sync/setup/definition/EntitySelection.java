/*
 * Holds a named multi-entity setting that can be switched on or off, with rows that each carry a
 * selected flag, and derives display text, change detection and merging from those rows. Rows are
 * matched across two selections by id through EntitySelectionRow.equals, so comparing and merging
 * follow row identity, not row position. The controller callback hands this object to the
 * EntitySelection overload of changeSetting.
 */
package cz.solmetro.amber.sync.setup.definition;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.utils.ArrayUtils;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.io.Serializable;

/**
 * A setting definition class for multi-selection of entities
 * 
 */
public class EntitySelection extends SettingBase implements Serializable {

	private static final long serialVersionUID = -4273735427386883781L;

	private boolean _isMultiSelectionAllowed;
	private CollectionBase<EntitySelectionRow> _rows;

	public boolean getIsMultiSelectionAllowed() {
		return _isMultiSelectionAllowed;
	}

	public void setIsMultiSelectionAllowed(boolean value) {
		_isMultiSelectionAllowed = value;
	}

	public CollectionBase<EntitySelectionRow> getRows() {
		return _rows;
	}

	public void setRows(CollectionBase<EntitySelectionRow> value) {
		_rows = value;
	}

	@Override
	public String getInfo() {
		return String.format("%s: %s", getName(), getValueInfo());
	}

	@Override
	public String getValueInfo() {
		// The text depends on how many rows are selected: none gives the no-items string, one to
		// three give their names joined by ', ' (rows A and C selected gives 'A, C'), and four or
		// more give the plural resource formatted with the count, such as 5 for five rows.
		CollectionBase<EntitySelectionRow> selectedRows = getRows()
				.where(new CollectionQuery<EntitySelectionRow, Boolean>() {

					@Override
					public Boolean apply(EntitySelectionRow entity) {
						return entity.getIsSelected();
					}
				});

		int selectedRowsCount = selectedRows.size();
		if (selectedRowsCount == 0) {
			return Application.getInstance().getString(R.string.entity_selection_no_items);
		} else if (selectedRowsCount <= 3) {
			StringBuilderEx sb = new StringBuilderEx();
			sb.setSeparator(", ");

			for (EntitySelectionRow selectedRow : selectedRows) {
				sb.append(selectedRow.getName());
			}

			return sb.toString();
		}

		return Application.getInstance().getResources().getQuantityString(R.plurals.entity_selection_many_items,
				selectedRowsCount, selectedRowsCount);
	}

	/**
	 * A null old setting already counts as changed in the base check, and the short-circuit keeps
	 * old.getRows() from being read in that case.
	 */
	public boolean isChangedAgainst(EntitySelection old) {
		return isChangedAgainstBase(old)
				|| isRowChangedAgainst(old.getRows());
	}

	/**
	 * Copies the enabled flag first. Each row here then takes the selected flag of the source row
	 * with the same id; source rows without a match are ignored, and rows here without a match
	 * keep their flag, so the set of rows is not changed.
	 */
	public void mergeWith(EntitySelection source) {
		mergeWithBase(source);
		for (final EntitySelectionRow thisRow : getRows()) {

			final EntitySelectionRow longRow =
					source.getRows().first(new CollectionQuery<EntitySelectionRow, Boolean>() {

						@Override
						public Boolean apply(EntitySelectionRow entity) {
							return entity.equals(thisRow);
						}
					});

			if (longRow != null) {
				thisRow.setIsSelected(longRow.getIsSelected());
			}
		}
	}

	@Override
	public void onChangeRequired(ISettingBaseController controller, int userItemCode) {
		controller.changeSetting(this, userItemCode);
	}

	@Override
	public void reset() {
		// Switches the setting off and clears every row, so it no longer counts toward
		// SetupDefinition.isCustomSetupEnabled.
		this.setIsEnabled(false);

		for (EntitySelectionRow row : this.getRows()) {
			row.setIsSelected(false);
		}
	}

	/**
	 * A null old row set, or one of a different size, counts as changed. Otherwise
	 * ArrayUtils.compare runs in both argument orders, and then each row is checked against the
	 * old row with the same id, where a missing counterpart passed as null counts as changed
	 * through isChanged.
	 */
	private boolean isRowChangedAgainst(CollectionBase<EntitySelectionRow> old) {
		if (old == null || old.size() != getRows().size()) {
			return true;
		}

		if (!ArrayUtils.compare(old, getRows())) {
			return true;
		}

		if (!ArrayUtils.compare(getRows(), old)) {
			return true;
		}

		for (final EntitySelectionRow entity : getRows()) {
			if (entity.isChanged(old.first(new CollectionQuery<EntitySelectionRow, Boolean>() {

				@Override
				public Boolean apply(EntitySelectionRow objOld) {
					return objOld.equals(entity);
				}
			}))) {
				return true;
			}
		}

		return false;
	}

}
