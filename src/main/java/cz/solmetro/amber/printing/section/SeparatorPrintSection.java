/*
 * Describes a separator line in a printout, thin or thick. The section itself goes to the
 * generator's section overload. Each enum constant can route to the generator's matching thin or
 * thick separator method.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.utils.ToStringHelper;

public class SeparatorPrintSection implements IPrintSection {
    /**
     * Each constant overrides generateSeparator, so a caller holding only the type reaches the
     * right generator method without a switch. A new constant must implement it too.
     */
    public enum Type {
        THIN{
            @Override
            public <PARAM> void generateSeparator(IPrintGenerator<PARAM> printGenerator, SeparatorPrintSection section, PARAM param) {
                printGenerator.generateThinSeparator(section, param);
            }
        },
        THICK{
            @Override
            public <PARAM> void generateSeparator(IPrintGenerator<PARAM> printGenerator, SeparatorPrintSection section, PARAM param) {
                printGenerator.generateThickSeparator(section, param);
            }
        };

        public abstract <PARAM> void generateSeparator(IPrintGenerator<PARAM> printGenerator, SeparatorPrintSection section, PARAM param);
    }

    private final Type _type;

    public SeparatorPrintSection(Type type) {
        _type = type;
    }

    public Type getType() {
        return _type;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> printGenerator, PARAM param) {
        printGenerator.generateSection(this, param);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
            .add("Type", getType().name())
            .toString();
    }
}
