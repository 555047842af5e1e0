/*
 * Entity property that binds a Boolean to a CheckBox. Captions, formatting and validation come
 * from EntityProperty; the constructors only choose the caption kind and the formatter.
 */
package cz.solmetro.amber.properties;

import android.widget.CheckBox;

import cz.solmetro.amber.formatters.BooleanFormatter;

public class BooleanProperty extends EntityProperty<CheckBox, Boolean>
{
    /**
     * Shared by every instance that is built without an explicit formatter.
     */
    private static final BooleanFormatter DEFAULT_FORMATTER = new BooleanFormatter();

    public BooleanProperty()
    {
        super(DEFAULT_FORMATTER);
    }

    public BooleanProperty(String caption)
    {
        super(caption, DEFAULT_FORMATTER);
    }

    public BooleanProperty(int captionResId)
    {
        super(captionResId, DEFAULT_FORMATTER);
    }

    public BooleanProperty(BooleanFormatter formatter)
    {
        super(formatter);
    }

    public BooleanProperty(String caption, BooleanFormatter formatter)
    {
        super(caption, formatter);
    }

    public BooleanProperty(int captionResId, BooleanFormatter formatter)
    {
        super(captionResId, formatter);
    }

    @Override
    public void updateControl(CheckBox view, Boolean value)
    {
        // A null value leaves the box unchecked instead of failing on unboxing.
        view.setChecked(value != null ? value : false);
    }
}
