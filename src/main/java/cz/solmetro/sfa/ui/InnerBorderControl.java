/*
 * Puts a control inside the border_control cover by building a GenericCoverControl and handing it
 * to ControlWrap.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.sfa.R;

public class InnerBorderControl extends ControlWrap {
   public InnerBorderControl(Value<Context> context, Control control) {
      super(new GenericCoverControl(context, control, R.layout.border_control));
   }
}
