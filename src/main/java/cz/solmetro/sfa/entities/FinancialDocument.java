/*
 * Abstract generic base for financial documents whose items are FinancialDocumentItem subclasses.
 * Each constructor forwards its arguments unchanged to FinancialDocumentBase. There are three
 * creation paths: a fresh document for a cash register, uid and customer; a copy of an existing
 * document flagged as a return or not; and one built from a cash register and an order amount. All
 * three take a sequence generator, user name and new-number listener.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SequenceGenerator;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.base.CashRegisterBase;
import cz.solmetro.sfa.entities.base.FinancialDocumentBase;

import java.util.UUID;

public abstract class FinancialDocument<T extends FinancialDocumentItem> extends FinancialDocumentBase<T> {
    private static final long serialVersionUID = 1L;

    /**
     * Creates an instance without running any of the base initialising constructors.
     */
    protected FinancialDocument() { }

    public FinancialDocument(
            CashRegister cashRegister,
            UUID uid,
            Customer customer,
            SequenceGenerator sequenceGenerator,
            String userName,
            CashRegisterBase.INewNumberListener newNumberListener) throws Exception {
        super(cashRegister, uid, customer, sequenceGenerator, userName, newNumberListener);
    }

    /**
     * The source is typed FinancialDocument<?>, so a document with any item type can be copied.
     */
    public FinancialDocument(
            FinancialDocument<?> sourceDocument,
            boolean isReturn,
            SequenceGenerator sequenceGenerator,
            String userName,
            CashRegisterBase.INewNumberListener newNumberListener) throws Exception {
        super(sourceDocument, isReturn, sequenceGenerator, userName, newNumberListener);
    }

    public FinancialDocument(
            CashRegister cashRegister,
            SfaDecimal orderAmount,
            SequenceGenerator sequenceGenerator,
            String userName,
            CashRegisterBase.INewNumberListener newNumberListener) throws Exception {
        super(cashRegister, orderAmount, sequenceGenerator, userName, newNumberListener);
    }
}
