/*
 * Exposes a text setting, found by its server id, as a Text that Controlled combines with a
 * default Text. Every convenience constructor funnels into the last one. On the way, string ids
 * and plain default strings are wrapped in lambdas.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.text.Controlled;
import cz.solmetro.amber.text.TextWrap;

import java.util.UUID;

public final class ControlledTextSetting extends TextWrap {
  public ControlledTextSetting(final String serverId) {
    this(serverId, "");
  }
  public ControlledTextSetting(final String serverId, final String def) {
    // UUID.fromString sits inside the lambda, so a malformed id string fails only when the id
    // value is evaluated, not here.
    this(() -> UUID.fromString(serverId), () -> def);
  }
  public ControlledTextSetting(final UUID serverId) {
    this(serverId, "");
  }
  public ControlledTextSetting(final UUID serverId, final String def) {
    this(serverId, () -> def);
  }
  public ControlledTextSetting(final UUID serverId, final Text def) {
    this(() -> serverId, def);
  }
  public ControlledTextSetting(final Value<UUID> serverId, final Text def) {
    super(
        new Controlled(
            new TextSetting(serverId),
            def
        )
    );
  }
}
