/*
 * Breaks a line of text into rows of at most max characters for printing. Words are split on
 * spaces and kept whole where they fit. A word longer than max is cut into max-length pieces, and
 * any partly filled row is flushed before the cut.
 */
package cz.solmetro.amber.printing.printer.seiko;

import cz.solmetro.amber.utils.StringBuilderEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

@SuppressWarnings({"ClassExplicitlyExtendsObject", "ImplicitNullAnnotation", "DoubleNegation"})
public final class SplitRow implements Iterable<String> {

    private final String text;
    private final int max;
    public SplitRow(String text, int max){
        this.text = text;
        this.max = max;
    }

    @Override
    public Iterator<String> iterator() {
        List<String> out = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(this.text," ");
        StringBuilderEx sb = new StringBuilderEx();
        sb.setSeparator(" ");
        while(st.hasMoreTokens()){
            String token = st.nextToken();
            while(token.length() > this.max){
                if(sb.length() > 0) {
                    out.add(sb.toString());
                    sb.setLength(0);
                }
                out.add(token.substring(0, this.max));
                token = token.substring(this.max);
            }
            // The check counts the separator the builder adds between words, so a row never exceeds
            // max.
            if(sb.length() > 0 && sb.length() + 1 + token.length() > this.max){
                out.add(sb.toString());
                sb.setLength(0);
            }
            sb.append(token);
        }
        if(sb.length() > 0) {
            out.add(sb.toString());
            sb.setLength(0);
        }
        return out.iterator();
    }


}
