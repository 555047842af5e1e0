/*
 * Holds a code-table entry for a sale payment type, with a receipt-required flag and a position.
 * updateFromJson reads both after the inherited code-table fields and stores them through
 * updateProperties. getDefaultPaymentModeId derives the payment mode from the type id alone.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.CatalogContainer;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SalePaymentTypeBase extends CodeTableBase {

    // #region Static and Public Interface

    private static final long serialVersionUID = 1L;

    // #region Static Members

    public static class Fields extends CodeTableBase.Fields {
        public static final String TABLE_NAME = "tblSalePaymentType";
        public static final String IS_RECEIPT_REQUIRED = "is_receipt_required";
        public static final String POSITION = "position";
    }

    // #endregion

    // #region Public Members

    public boolean getIsReceiptRequired() {
        // SaleCancellationBase combines this flag with the cash register's mandatory-printing
        // setting to choose the fiscal cancellation path.
        return _isReceiptRequired;
    }

    public int getPosition() {
        return _position;
    }

    public UUID getDefaultPaymentModeId() {
        // Only the invoice payment type maps to the invoice payment mode. Every other id,
        // including unknown ones, falls back to cash.
        return getId().equals(CatalogContainer.SalePaymentTypes.INVOICE) ? CatalogContainer.PaymentModes.Invoice
                : CatalogContainer.PaymentModes.Cash;
    }

    // #endregion

    @Override
    public void updateFromJson(JSONObject value_) throws JSONException, SQLException, SfaException {
        // The inherited code-table fields are updated first. Position is then read as non-nullable
        // and stored in a primitive int.
        super.updateFromJson(value_);

        updateProperties(
                JsonUtility.GetBoolean(value_, "IsReceiptRequired", false),
                JsonUtility.GetInteger(value_, "Position", false));
    }

    /**
     * Assigns both values without saving them.
     */
    public void updateProperties(boolean isReceiptRequired_, int position_) {
        _isReceiptRequired = isReceiptRequired_;
        _position = position_;
    }

    // #endregion

    // #region Private Interface

    // #region Data Members

    @DatabaseField(canBeNull = false, columnName = Fields.IS_RECEIPT_REQUIRED)
    private boolean _isReceiptRequired;

    @DatabaseField(canBeNull = false, columnName = Fields.POSITION)
    private int _position;

    // #endregion

    // #endregion
}
