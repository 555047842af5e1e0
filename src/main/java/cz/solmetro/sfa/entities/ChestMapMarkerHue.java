package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Chest;

import java.util.UUID;

/**
 * Delegates hue() call to a MapMarkerHue found in given Chest. In case of absence of MapMarkerHue in
 * Chest, default MapMarkerHue passed to constructor is used.
 */
public final class ChestMapMarkerHue implements MapMarkerHue {
    /**
     * Key under which a module can register its own MapMarkerHue in the Chest.
     */
    public interface ModuleSelect extends Chest.Source<MapMarkerHue, Void> {}
    private final Chest chest;
    private final Chest.Source<MapMarkerHue, Void> def;

    /**
     * Wraps a fixed fallback hue in a Source that ignores its argument.
     */
    public ChestMapMarkerHue(final Chest chest, final MapMarkerHue def) {
        this(chest, new ChestMapMarkerHue.ModuleSelect() {
            @Override public MapMarkerHue build(final Void ignored) {
                return def;
            }
        });
    }

    public ChestMapMarkerHue(final Chest chest, final Chest.Source<MapMarkerHue, Void> def) {
        this.chest = chest;
        this.def = def;
    }

    /**
     * Looks the hue source up in the Chest on every call, so a change in the Chest is picked up;
     * the fallback is used when nothing is registered.
     */
    @Override public float hue(final UUID customerId) {
        return chest.take(ModuleSelect.class, def, null).hue(customerId);
    }
}
