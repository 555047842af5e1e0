/*
 * Produces the initial main-screen item text by asking the chest in the Value for the entry keyed
 * by the ModuleSelect interface, passing a default source and a null argument.
 */
package cz.solmetro.sfa.ui.main;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

public final class ChestMainInitialItem
        implements Text {
    public interface ModuleSelect extends Chest.Source<String, Void> {
    }
    private final Value<Chest> chest;
    private final Chest.Source<String, Void> def;

    public ChestMainInitialItem(Value<Chest> chest, Text def) {
        // Wraps the default Text as a source that ignores its Void argument and rethrows any
        // failure of asString as a RuntimeException.
        this(chest, (Chest.Source<String, Void>) v -> {
            try {
                return def.asString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public ChestMainInitialItem(Value<Chest> chest, Chest.Source<String, Void> def) {
        this.chest = chest;
        this.def = def;
    }

    @Override
    public String asString() throws Exception {
        return chest.value().take(ModuleSelect.class, def, null);
    }
}
