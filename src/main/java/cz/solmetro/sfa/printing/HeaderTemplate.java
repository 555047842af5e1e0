/*
 * Wraps a header Text, given directly or built from a plain string, and turns it into text print
 * sections when the template is printed. The text is resolved again on every getPrintSections
 * call.
 */
package cz.solmetro.sfa.printing;

import android.content.Context;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.text.TextOf;

import java.util.ArrayList;
import java.util.List;

/**
 * Header template printing each '|'-separated part of the header on its own line,
 * followed by an empty line.
 */

public class HeaderTemplate extends PrintTemplateBase {

    private final Text header;

    public HeaderTemplate(String header) {
        this(new TextOf(header));
    }

    public HeaderTemplate(Text headerText) {
        header = headerText;
    }

    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        List<IPrintSection> sections = new ArrayList<IPrintSection>();

        try {

            // Resolving the text can throw; any exception is logged and the sections collected so
            // far are returned, so printing continues without a complete header.
            final String headerStr = header.asString();

            // An empty header yields no sections at all, not even the blank trailing line.
            if (headerStr.length() > 0) {
                // The bar is escaped because split takes a regular expression, and split drops
                // trailing empty parts, so "A||B|" gives A, an empty line, then B.
                for (String line : headerStr.split("\\|")) {
                    sections.add(new TextPrintSection(line));
                }
                sections.add(new TextPrintSection());
            }
        } catch (Exception e) {
            LogMessage.logException(e);
        }

        return sections;
    }
}
