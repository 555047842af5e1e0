/*
 * A text in which every match of a regex is replaced, with the origin, regex and replacement all
 * rendered again on each call.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;

public final class Replaced implements Text {

    private final Text origin;
    private final Text regex;
    private final Text replacement;

    public Replaced(String origin, String regex, String replacement) {
        this(new TextOf(origin), regex, replacement);
    }

    public Replaced(Text origin, String regex, String replacement) {
        this(origin, new TextOf(regex), new TextOf(replacement));
    }

    public Replaced(Text origin, Text regex, Text replacement) {
        this.origin = origin;
        this.regex = regex;
        this.replacement = replacement;
    }

    @Override
    public String asString() throws Exception {
        // String.replaceAll treats regex as a pattern and lets $n in the replacement refer to
        // groups. An invalid pattern throws PatternSyntaxException. For example, origin "a.b" with
        // regex "." and replacement "-" gives "---", because "." matches any character.
        return origin.asString().replaceAll(regex.asString(), replacement.asString());
    }

}
