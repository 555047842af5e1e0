/*
 * Shows a caption with a trailing colon through the caption layout, so "Name" displays as "Name:".
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;

public class CaptionControl extends ControlWrap
{
    public CaptionControl(Value<Context> context, int captionResId)
    {
        this(context, new ResourceText(context, captionResId));
    }

    public CaptionControl(Value<Context> context, Text caption)
    {
        super(new TextControl(context, () -> caption.asString() + ":", R.layout.caption_control));
    }
}
