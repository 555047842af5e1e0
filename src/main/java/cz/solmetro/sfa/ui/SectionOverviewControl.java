/*
 * Wraps a control tree in ControlWrap, with every public constructor chaining down to the private
 * one. The two dashboard constructors pass a DashboardControl to the varargs constructor, so they
 * too end up as an OutfitControl around a DetailsControl around the tab controls. The array form
 * is adapted to an Iterable first.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dashboard.ui.DashboardControl;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;

import java.util.UUID;

public class SectionOverviewControl extends ControlWrap
{
  public SectionOverviewControl(final Value<Context> contextValue, final Value<Bag> bagValue, final UUID id, final Text header)
  {
    this(contextValue, new DashboardControl(contextValue, bagValue, id, header));
  }

  public SectionOverviewControl(final Value<Context> contextValue, final Value<Bag> bagValue, final UUID id, final Watchdog watchdog, final Text header)
  {
    this(contextValue, new DashboardControl(contextValue, bagValue, id, watchdog, header));
  }

  public SectionOverviewControl(final Value<Context> contextValue, final Control... tabControls)
  {
    this(contextValue, new IterableOf<Control>(tabControls));
  }

  public SectionOverviewControl(final Value<Context> contextValue, final Iterable<Control> tabControls)
  {
    this(new OutfitControl(contextValue, new DetailsControl(contextValue, tabControls)));
  }

  /**
   * Private, so the tab chain above is the only way in.
   */
  private SectionOverviewControl(final Control control)
  {
    super(control);
  }
}
