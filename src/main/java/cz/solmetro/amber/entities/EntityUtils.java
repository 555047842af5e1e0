/*
 * Null-tolerant helpers that return an entity's id or server type, or null when the entity itself
 * is null.
 */
package cz.solmetro.amber.entities;

import java.util.UUID;

public final class EntityUtils {
  private EntityUtils() {
    /// de facto static class
  }

  public static UUID getNullableId(final SfaEntity entity) {
    return entity == null
        ? null
        : entity.getId();
  }

  public static String getNullableServerType(final SfaEntity entity) {
    return entity == null
        ? null
        : entity.getServerType();
  }
}
