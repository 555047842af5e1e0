/*
 * Joins the strings of several entity functions with a separator computed per entity. It adapts
 * each function to Text and delegates to the Joined in cz.solmetro.amber.text. Nothing runs until
 * apply, and then every function receives the same entity.
 */
package cz.solmetro.amber.ui.base.controls.text;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Mapped;

public final class Joined<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, String> separator;
    private final Iterable<Function<ENTITY, String>> texts;

    @SafeVarargs
    public Joined(final String separator, final Function<ENTITY, String>... texts) {
        // The fixed separator is lifted into a function that ignores the entity.
        this(entity -> separator, texts);
    }

    @SafeVarargs
    public Joined(final Function<ENTITY, String> separator, final Function<ENTITY, String>... texts) {
        // The varargs are wrapped in IterableOf, so every constructor ends in the Iterable form.
        this(separator, new IterableOf<>(texts));
    }

    public Joined(final Function<ENTITY, String> separator, final Iterable<Function<ENTITY, String>> texts) {
        this.separator = separator;
        this.texts = texts;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        // The separator and, through Mapped, each function become Text objects bound to this
        // entity. Each one runs only when the text Joined asks for its string, and the stored
        // iterable is walked again on each apply.
        return new cz.solmetro.amber.text.Joined(
                new Text() {
                    @Override
                    public String asString() throws Exception {
                        return Joined.this.separator.apply(entity);
                    }
                },
                new Mapped<>(
                        new Function<Function<ENTITY, String>, Text>() {
                            @Override
                            public Text apply(final Function<ENTITY, String> value) throws Exception {
                                return new Text() {
                                    @Override
                                    public String asString() throws Exception {
                                        return value.apply(entity);
                                    }
                                };
                            }
                        },
                        this.texts
                )
        ).asString();
    }
}
