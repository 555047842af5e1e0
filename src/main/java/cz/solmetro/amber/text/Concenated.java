/*
 * Joins texts through Joined with an empty separator, so the components are concatenated in order.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.iterable.IterableOf;

public final class Concenated extends TextWrap {

    public Concenated(Text... components) {
        this(new IterableOf(components));
    }

    public Concenated(Iterable<Text> components) {
        super(new Joined("", components));
    }
}
