/*
 * Shows an overview section of the active trip templates that belong to the user's owned areas.
 * The filter is built once when the control is created. SectionOverviewControl gets the section id
 * and a supplier that turns the filter into an OrmLite SELECT string, so the query text is
 * produced only when the control asks for it. setFilter ignores whatever filter is passed in.
 */
package cz.solmetro.sfa.ui.triptemplate;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.dao.queryclauses.OrmLiteSelectBuilder;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.entities.OwnedAreas;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.filters.TripTemplateFilter;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class TripTemplateOverviewFragment extends FragmentBase implements IOverview {
  @Override
  protected Control control() throws Exception {
    TripTemplateFilter filter = new TripTemplateFilter();
    filter.state = EntityState.Active;
    // Maps every owned area to its id and collects the ids into a list, which limits templates by
    // org unit.
    filter.OrgUnitIds = new IterableAsList<>(new Mapped<>(SfaEntity::getId, new OwnedAreas()));

    return new SectionOverviewControl(this::requireContext,
        () -> this.bag(),
        UUID.fromString("d73f1de7-55f1-489e-973a-eaa60fdeb55e"),
        () -> new OrmLiteSelectBuilder<TripTemplate>(
            getDao(TripTemplate.class).getDbDao())
            .getSelect(filter.getFilter())
            .prepareStatementString());
  }

  @Override
  public Fragment getFragment() {
    return this;
  }

  @Override
  public void setFilter(Object filter) {
  }


}
