/*
 * Describes one cash deposit or withdrawal for printing: its direction, amount, note, trailing
 * lines, an optional custom template and custom fields. receive hands the whole section to the
 * generator. The nested Type enum maps the direction onto the Pegas statement OperationType.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.printer.pegas.statement.OperationType;
import cz.solmetro.amber.printing.template.PrintTemplateBase;

public class DepositWithdrawalSection implements IPrintSection {
    private final Type _type;
    private final SfaDecimal _amount;
    private final String _note;
    /**
     * The array is kept by reference and getPostLines returns that same array, so changes the
     * caller makes after construction show through.
     */
    private final String[] _postLines;
    private final PrintTemplateBase _customPrintTemplate;
    private final CustomFields _customFields;

    public DepositWithdrawalSection(Type type, SfaDecimal amount, String note, String[] postLines,
                                    PrintTemplateBase customPrintTemplate, CustomFields customFields) {
        _type = type;
        _amount = amount;
        _note = note;
        _postLines = postLines;
        _customPrintTemplate = customPrintTemplate;
        _customFields = customFields;
    }

    public Type getType() {
        return _type;
    }

    public SfaDecimal getAmount() {
        return _amount;
    }

    public String getNote() {
        return _note;
    }

    public String[] getPostLines() {
        return _postLines;
    }

    public PrintTemplateBase getCustomPrintTemplate() {
        return _customPrintTemplate;
    }

    public CustomFields getCustomFields() {
        return _customFields;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }

    /**
     * getPegasType is abstract, so each constant must carry its own body. A new constant without
     * an OperationType mapping will not compile.
     */
    public enum Type {
        DEPOSIT {
            @Override
            public OperationType getPegasType() {
                return OperationType.DEPOSIT;
            }
        },
        WITHDRAWAL {
            @Override
            public OperationType getPegasType() {
                return OperationType.WITHDRAWAL;
            }
        };

        public abstract OperationType getPegasType();
    }
}
