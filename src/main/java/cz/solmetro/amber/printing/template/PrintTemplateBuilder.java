/*
 * Builds a template by appending sections in order, with each call returning the builder for
 * chaining. getPrintSections ignores the context and returns the builder's own list. Sections
 * appended after that call therefore appear in the same list.
 */
package cz.solmetro.amber.printing.template;

import android.content.Context;

import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Slouzi pro dynamochu kompilaci tisku
 */
public class PrintTemplateBuilder implements IPrintTemplate {
    private final List<IPrintSection> _templates;

    public PrintTemplateBuilder() {
        _templates = new ArrayList<>();
    }

    @Override
    public TemplateType getTemplateType() {
        return TemplateType.NON_FISKAL;
    }

    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        return _templates;
    }

    public PrintTemplateBuilder appendLine(TextPrintSection printSection) {
        _templates.add(printSection);
        return this;
    }

    /**
     * Wraps the text in a TextPrintSection; appendLine() delegates here with an empty string.
     */
    public PrintTemplateBuilder appendLine(CharSequence text) {
        _templates.add(new TextPrintSection(text));
        return this;
    }

    public PrintTemplateBuilder appendLine() {
        return appendLine("");
    }

    /**
     * The overloads differ only in parameter type; each adds the given section unchanged.
     */
    public PrintTemplateBuilder append(TablePrintSection printSection) {
        _templates.add(printSection);
        return this;
    }


    public PrintTemplateBuilder append(IPrintSection printSection) {
        _templates.add(printSection);
        return this;
    }
}
