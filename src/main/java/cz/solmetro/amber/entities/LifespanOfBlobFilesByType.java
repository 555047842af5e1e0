/*
 * Binds the org-unit setting-by-type lookup to one fixed setting id for the given org unit,
 * reusing the wrapper's behaviour.
 */
package cz.solmetro.amber.entities;

import java.util.UUID;

public class LifespanOfBlobFilesByType extends OrgUnitSettingByTypeWrap {
  public LifespanOfBlobFilesByType(final UUID orgUnitId) {
    super(
        new OrgUnitSettingByType(
            UUID.fromString("dfd7f6ed-d614-4567-a13c-4c316d772e21"),
            orgUnitId
        )
    );
  }
}
