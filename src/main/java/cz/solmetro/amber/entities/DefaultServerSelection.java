/*
 * Picks the active server from a fixed list of server instances and persists the choice as that
 * instance's id in the default shared preferences. current reads the stored id and resolves it
 * through instanceOf. change writes a new id with apply, which saves asynchronously. Both depend
 * on each instance returning a stable id.
 */
package cz.solmetro.amber.entities;

import android.content.Context;
import android.preference.PreferenceManager;

import cz.solmetro.amber.iterable.IterableOf;

import java.util.Iterator;

public class DefaultServerSelection implements ServerSelection {
  public static final String SERVER_PREFERENCE_KEY = "cz.solmetro.amber.entities.DefaultServerSelection.Server";

  private final Context context;
  private final Iterable<ServerInstance> instances;
  private final ServerInstance def;


  public DefaultServerSelection(final Context context, final ServerInstance... instances) {
    this(context, new IterableOf<>(instances));
  }

  public DefaultServerSelection(final Context context, final Iterable<ServerInstance> instances) {
    this.context = context;
    this.instances = instances;
    this.def = new EmptyServerInstance();
  }

  @Override
  public ServerInstance instanceOf(final String id) throws Exception {
    boolean hasCustom = false;
    int size = 0;
    for (final ServerInstance instance : instances) {
      if (instance.id().equals(id)) {
        return instance;
      }
      size++;
      if (instance.id().equals(new CustomServerInstance().id())) {
        hasCustom = true;
      }
    }

    // With no id match, a lone instance is returned automatically, and so is the first listed when
    // there are exactly two and one is the custom server. For example, one fixed server plus the
    // custom entry yields the first listed; three fixed servers yield the empty instance, which
    // requires a selection.
    if (size == 1 || (size == 2 && hasCustom)) {
      return instances.iterator().next();
    }

    return def;
  }

  @Override
  public ServerInstance current() throws Exception {
    return this.instanceOf(
        PreferenceManager.getDefaultSharedPreferences(this.context).getString(
            SERVER_PREFERENCE_KEY,
            ""
        )
    );
  }

  @Override
  public void change(final ServerInstance instance) throws Exception {
    PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(
        SERVER_PREFERENCE_KEY,
        instance.id()
    ).apply();
  }

  @Override
  public Iterator<ServerInstance> iterator() {
    return this.instances.iterator();
  }
}
