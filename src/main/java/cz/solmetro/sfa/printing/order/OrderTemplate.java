/*
 * Chooses the print layout for an order by its type: the order is loaded only to read its type ID,
 * then a transfer or direct template is obtained from the Chest and that template's sections are
 * returned. The chosen template receives the same order ID and reloads the order itself. Any other
 * type ID, or a null result from chest.take, ends in a RuntimeException.
 */
package cz.solmetro.sfa.printing.order;

import android.content.Context;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Order;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public final class OrderTemplate implements IPrintTemplate, Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID orderId;

    /**
     * Instantiates a new order template.
     *
     * @param orderId the order id
     */
    public OrderTemplate(UUID orderId) {
        super();
        this.orderId = orderId;
    }

    /* (non-Javadoc)
     * @see cz.solmetro.amber.printing.template.IPrintTemplate#getTemplateType()
     */
    @Override
    public TemplateType getTemplateType() {
        return TemplateType.NON_FISKAL;
    }

    /* (non-Javadoc)
     * @see cz.solmetro.amber.printing.template.IPrintTemplate#getPrintSections(android.content.Context)
     */
    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        // Stays null unless one of the two known type IDs matches, which leads to the exception
        // below.
        IPrintTemplate template = null;

        Chest chest = SfaApp.getInstance();
        Order order = SfaApp.getInstance().getDao(Order.class).load(orderId);
        if (order.getTypeId().equals(CatalogContainer.OrderTypes.Transfer)) {
            // chest.take receives the ModuleSelect class, an anonymous ModuleSelect that builds
            // the concrete template from the ID, and the order ID; whatever it returns is used as
            // the template.
            template = chest.take(TransferOrderTemplate.ModuleSelect.class, new TransferOrderTemplate.ModuleSelect() {
                @Override
                public IPrintTemplate build(UUID orderId) {
                    return new TransferOrderTemplate(orderId);
                }
            }, orderId);
        } else if (order.getTypeId().equals(CatalogContainer.OrderTypes.Direct)) {
            template = chest.take(DirectOrderTemplate.ModuleSelect.class, new DirectOrderTemplate.ModuleSelect() {
                @Override
                public IPrintTemplate build(UUID orderId) {
                    return new DirectOrderTemplate(orderId);
                }
            }, orderId);
        }
        if (template == null) {
            throw new RuntimeException("Unknown order type");
        }

        return template.getPrintSections(context);

    }

}
