package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * Wraps a TextControl that renders a Text with R.layout.text_value_control.
 */
public class TextValueControl extends ControlWrap {

    public TextValueControl(Value<Context> context, Text textValue) {
        super(new TextControl(context, textValue, R.layout.text_value_control));
    }
}
