/*
 * Base for templates that are also sections, so one template can be nested inside another.
 * Receiving it fetches its sections with the generator's context and passes each non-null one on
 * in order. The type defaults to non-fiscal.
 */
package cz.solmetro.amber.printing.template;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.section.IPrintSection;

public abstract class PrintTemplateBase implements IPrintTemplate, IPrintSection
{
    public PrintTemplateBase()
    {

    }

    @Override
    public TemplateType getTemplateType()
    {
        return TemplateType.NON_FISKAL;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> printGenerator, PARAM param)
    {
        for (IPrintSection pc : getPrintSections(printGenerator.getContext()))
        {
            if(pc != null){
                pc.receive(printGenerator, param);
            }
        }
    }
}
