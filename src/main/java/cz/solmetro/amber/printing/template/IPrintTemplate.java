/*
 * A printable template: it reports its type and builds its ordered sections for a given context.
 */
package cz.solmetro.amber.printing.template;

import android.content.Context;

import cz.solmetro.amber.printing.section.IPrintSection;

import java.util.List;

public interface IPrintTemplate {
    TemplateType getTemplateType();

    List<IPrintSection> getPrintSections(Context context);
}
