/*
 * A Text that picks one of two texts according to a Boolean value.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

public class Alternative implements Text {

    private final Value<Boolean> conditon;
    private final Text succeeding;
    private final Text alternative;

    public Alternative(Value<Boolean> conditon, Text succeeding, Text alternative) {
        this.conditon = conditon;
        this.succeeding = succeeding;
        this.alternative = alternative;
    }

    @Override
    public String asString() throws Exception {
        // The condition is read again on every call, and only the chosen text is rendered. A null
        // Boolean throws NullPointerException on unboxing.
        return (conditon.value() ? succeeding : alternative).asString();
    }
}
