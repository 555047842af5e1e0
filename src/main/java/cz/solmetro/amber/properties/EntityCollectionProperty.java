/*
 * Entity property that binds a collection of named entities to a multi-select spinner. There is no
 * default formatter, so every constructor requires one.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.ui.MultiSpinner;

public class EntityCollectionProperty<VALUE extends SfaEntity & INameProvider>
		extends EntityProperty<MultiSpinner, EntityCollection<VALUE>>
{
	public EntityCollectionProperty(IFormatter<EntityCollection<VALUE>> formatter)
	{
		super(formatter);
	}

	public EntityCollectionProperty(String caption, IFormatter<EntityCollection<VALUE>> formatter)
	{
		super(caption, formatter);
	}

	public EntityCollectionProperty(int captionResId, IFormatter<EntityCollection<VALUE>> formatter)
	{
		super(captionResId, formatter);
	}

	@Override
	public void updateControl(MultiSpinner view, EntityCollection<VALUE> value)
	{
		// A missing view or adapter returns without any change, so a value applied before the
		// adapter is attached is not kept.
		if (view == null)
		{
			return;
		}
		if (view.getAdapter() == null)
		{
			return;
		}
		view.setSelected(value);
	}
}
