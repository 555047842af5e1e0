/*
 * Registry of Source factories keyed by their own class. put stores a source; take builds an item
 * from the stored source with a parameter, or from a default source when none is stored. Default
 * wraps a Chest and adds shortcuts: take throws UnsupportedOperationException when nothing is
 * stored, and takeDef returns a fixed value instead. Its Void overloads pass a null parameter for
 * sources that need none.
 */
package cz.solmetro.amber;

public interface Chest {

    public interface Source<ITEM, PARAM> {
        ITEM build(final PARAM param);
    }

    public <SRC extends Source<ITEM, PARAM>, ITEM, PARAM> void put(final Class<SRC> type,
                                                                   final SRC source);

    public <SRC extends Source<ITEM, PARAM>, ITEM, PARAM> ITEM take(final Class<SRC> type,
                                                                    final Source<ITEM, PARAM> def,
                                                                    final PARAM param);

    public static final class Default {

        private final Chest chest;

        public Default(final Chest chest) {
            this.chest = chest;
        }

        /**
         * For sources with a Void parameter; forwards null as the parameter.
         */
        public <SRC extends Source<ITEM, Void>, ITEM> ITEM take(
                final Class<SRC> type) {
            return take(type, (Void)null);
        }

        public <SRC extends Source<ITEM, PARAM>, ITEM, PARAM> ITEM take(
                final Class<SRC> type,
                final PARAM param) {
            // This fallback throws, so a missing source shows up only when take is called, not
            // when the chest is built.
            return chest.take(type, new Source<ITEM, PARAM>() {
                @Override
                public ITEM build(PARAM ignored) {
                    throw new UnsupportedOperationException(
                        "Chest does not contains item " + type
                    );
                }
            }, param);
        }

        public <SRC extends Source<ITEM, Void>, ITEM> ITEM takeDef(
                final Class<SRC> type,
                final ITEM def) {
            return takeDef(type, def, (Void)null);
        }

        public <SRC extends Source<ITEM, PARAM>, ITEM, PARAM> ITEM takeDef(
                final Class<SRC> type,
                final ITEM def,
                final PARAM param
        ) {
            // This fallback ignores the parameter and returns def as given, which may be null.
            return chest.take(type, new Source<ITEM, PARAM>() {
                @Override
                public ITEM build(PARAM p) {
                    return def;
                }
            }, param);
        }
    }
}
