/*
 * Checks that RepeatedText repeats a string or a char the given number of times, and gives an
 * empty string for a zero or negative count.
 */
package cz.solmetro.amber.common.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RepeatedTextTest {

    @Test
    public void repeatsTheOriginAndGivesEmptyForNonPositiveCounts() throws Exception {
        assertEquals("ababab", new RepeatedText("ab", 3).asString());
        assertEquals("", new RepeatedText('x', 0).asString());
        assertEquals("", new RepeatedText('x', -2).asString());
    }
}
